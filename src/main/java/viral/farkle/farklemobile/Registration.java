/*
 * Shows the registration screen under a "Registration" header, with a button handler that chains
 * two inherited handlers.
 */
package viral.farkle.farklemobile;

import android.os.Bundle;
import android.view.View;

import viral.farkle.farklemobile.components.BaseHeaderActivity;

public class Registration extends BaseHeaderActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.registration_view);
		setHeader("Registration");
	}
	
	public void onRegister(View target) {
		// Runs the inherited login handler and then the signup handler, in that order, with the
		// same tapped view.
		onLogin(target);
		onSignup(target);
	}
	
}
