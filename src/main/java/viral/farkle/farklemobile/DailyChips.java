/*
 * Shows how many free power dice the daily wheel granted, read from StateManager. It also records
 * an analytics event that carries that count as both label and value, and Continue simply closes
 * the screen.
 */
package viral.farkle.farklemobile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import viral.farkle.farklemobile.components.BaseActivity;
import viral.farkle.farklemobile.managers.StateManager;

public class DailyChips extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_chips_view);
		
		int received = StateManager.getInstance().getWheelPDAdded();
		TextView tv = (TextView) this.findViewById(R.id.received_tv);
		tv.setText("You've received " + Integer.toString(received) + " FREE POWER DICE");
		StateManager.getInstance().trackEvent("DailyPD", Integer.toString(received), received);
	}
	
	public void onContinue(View v) {
		
		finish();
	}
}
