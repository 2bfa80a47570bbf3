/*
 * Lets the user type feedback and send it through the shared DataManager, which reports back to
 * this activity as its data receiver. The screen moves through three states: the input field with
 * its send button, a sending panel with a preloader animation, and a sent panel. Sending hides the
 * input and shows the sending panel. A data callback for the "MessageSend" action then swaps in
 * the sent panel, while an I/O error for that action brings the input back so the user can try
 * again.
 */
package viral.farkle.farklemobile;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import viral.farkle.farklemobile.components.BaseHeaderActivity;
import viral.farkle.farklemobile.components.IDataReceiver;
import viral.farkle.farklemobile.components.StyledButton;
import viral.farkle.farklemobile.managers.DataManager;
import viral.farkle.farklemobile.utils.Animations;

public class SendFeedback extends BaseHeaderActivity implements IDataReceiver {

	private View panel;
	private StyledButton send_btn;
	private EditText feedback_et;
	
	private LinearLayout sending_ll;
	private LinearLayout sent_ll;
	
	private Boolean animationFinished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_feedback_view);
		
		feedback_et = (EditText)findViewById(R.id.FeedbackEditText);
		feedback_et.setBackgroundColor(Color.TRANSPARENT);
		feedback_et.setHintTextColor(getResources().getColor(R.color.white));
		
		sending_ll = (LinearLayout)findViewById(R.id.SendingLinearLayout);
		// Both status panels start hidden, so only the input shows until a send begins.
		sending_ll.setVisibility(View.GONE);
		
		sent_ll = (LinearLayout)findViewById(R.id.SentLinearLayout);
		sent_ll.setVisibility(View.GONE);
		
		ImageView preloader = (ImageView) findViewById(R.id.PreloaderImageView);
		Animations.preloader(preloader);
		
		send_btn = (StyledButton)findViewById(R.id.SendFeedbackButton);
		
		setHeader("Send Feedback");
		
		panel = findViewById(R.id.SendFeedbackPanel);
	}
	
	public void onSendFeedback(View target) {
		// Passes this activity as the receiver, so the outcome arrives through onDataReceived or
		// onIOError; the text is passed exactly as typed, with no check for empty input.
		DataManager.getInstance().sendFeedback(this, feedback_et.getText().toString());
		
		feedback_et.setVisibility(View.GONE);
		// Disabling the button stops further taps from sending again while the request is pending;
		// onIOError turns it back on.
		send_btn.setEnabled(false);
		
		sending_ll.setVisibility(View.VISIBLE);
	}

	
	@Override
	public void onDataError(String data, int code, String message, String action) {
	}

	@Override
	public void onDataReceived(String action, String data) {
		// Callbacks for other actions are ignored, and the input stays hidden once the sent panel
		// appears.
		if (action.equals("MessageSend")) {
			sending_ll.setVisibility(View.GONE);
			sent_ll.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onIOError(String action) {
		if (action.equals("MessageSend")) {
			Toast.makeText(this, "Error sending message, please try again", Toast.LENGTH_LONG).show();
			sending_ll.setVisibility(View.GONE);
			feedback_et.setVisibility(View.VISIBLE);
			send_btn.setVisibility(View.VISIBLE);
			send_btn.setEnabled(true);
		}
	}
	

}
