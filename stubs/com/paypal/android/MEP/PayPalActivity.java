/*
 * Stand-in for PayPal MEP's checkout screen: no payment can be made here, so it finishes at once,
 * unpaid (RESULT_CANCELED).
 */
package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

public class PayPalActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
