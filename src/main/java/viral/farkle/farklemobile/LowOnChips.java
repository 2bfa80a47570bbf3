/*
 * Prompts a player who is low on chips to buy or skip, and setLowChipsShown marks the prompt as
 * seen. An optional next extra of duel makes Skip continue into the duel lobby; otherwise Skip
 * just returns.
 */
package viral.farkle.farklemobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import viral.farkle.farklemobile.managers.StateManager;

public class LowOnChips extends Activity {

	private String next = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.low_on_chips_view);
		
		if(getIntent().getExtras() != null) {			
			if(getIntent().getExtras().getString("next") != null) {
				next = getIntent().getExtras().getString("next");
			}
		}

		StateManager.getInstance().setLowChipsShown(true);
	}
	
	public void onSkip(View v) {
		
		if((next != null) && next.equals("duel")) {
			Intent intent = new Intent(this, MultiGameLobby.class);
			startActivity(intent);
		}		
		
		finish();
	}

	public void onBuy(View v) {

		startActivity(new Intent(this, Shop.class));
		// Finishing here means that backing out of the shop skips this prompt.
		finish();		
	}	
}
