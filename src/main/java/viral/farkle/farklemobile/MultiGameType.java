/*
 * Lets an already connected player start a random match with or without powers. The activity
 * registers as the connection listener on resume and finishes if the connection is missing then or
 * is lost later.
 */
package viral.farkle.farklemobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import viral.farkle.farklemobile.components.BaseHeaderActivity;
import viral.farkle.farklemobile.components.IConnectionListener;
import viral.farkle.farklemobile.managers.FoxManager;

public class MultiGameType extends BaseHeaderActivity implements IConnectionListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_game_type_view);
		setHeader("Choose game type");
	}

	@Override
	protected void onResume() {
		// The listener is registered before the connection check, so a later connection error
		// closes this screen.
		FoxManager.getInstance().setListener(this);
		super.onResume();
		
		if (!FoxManager.getInstance().isConnected())
			finish();
	}
	
	@Override
	protected boolean checkInitUpdate () {
		return false;
	}
	
	/**
	 * Nothing is done here, because this screen requires an existing connection.
	 */
	@Override
	public void onFoxConnected() {

	}

	@Override
	public void onFoxConnectionError() {
		Toast.makeText(this, "You have been disconnected", Toast.LENGTH_LONG).show();
		finish();
	}
	
	public void onRandom(View view) {
		// The powers setting goes into FoxManager before MultiGame starts.
		FoxManager.getInstance().setPowers(true);
		Intent intent = new Intent(this, MultiGame.class);
		intent.putExtra("mode", MultiGame.MODE_RANDOM);
		startActivity(intent);
	}

	public void onRandomWithoutPD(View view) {
		// Both options start MODE_RANDOM. They differ only in the powers flag set beforehand.
		FoxManager.getInstance().setPowers(false);
		Intent intent = new Intent(this, MultiGame.class);
		intent.putExtra("mode", MultiGame.MODE_RANDOM);
		startActivity(intent);
	}
}
