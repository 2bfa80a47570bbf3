/*
 * Prompts a player who is low on power dice to buy or skip, and marks the prompt seen through
 * setLowPDShown. The optional next extra picks where Skip goes: duel opens the duel lobby and
 * overview the single-game overview. Any other value, or no extra, just closes.
 */
package viral.farkle.farklemobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import viral.farkle.farklemobile.components.BaseActivity;
import viral.farkle.farklemobile.managers.StateManager;

public class LowOnPd extends BaseActivity {

	private String next = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.low_on_pd_view);		
		
		// Both checks avoid a crash when the intent has no extras, and an absent key leaves next
		// null.
		if(getIntent().getExtras() != null) {			
			if(getIntent().getExtras().getString("next") != null) {
				next = getIntent().getExtras().getString("next");
			}
		}

		StateManager.getInstance().setLowPDShown(true);
	}
	
	public void onSkip(View v) {
		
		if((next != null) && (next.equals("duel"))) {
			Intent intent = new Intent(this, MultiGameLobby.class);
			startActivity(intent);
		}
		else if((next != null) && (next.equals("overview"))) {
			Intent intent = new Intent(this, SingleGameOverview.class);
			startActivity(intent);
		}
		
		finish();
	}
	
	public void onBuy(View v) {
		
		startActivity(new Intent(this, Shop.class));
		finish();		
	}
}
