/*
 * Stand-in for PayPal MEP's PayPal, written from this project's calls: checkout hands the payment
 * to the stand-in PayPalActivity, which answers unpaid.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

public class PayPal {
	public static final int PAYMENT_TYPE_SERVICE = 2;
	private static PayPal instance;
	private final String appId;
	private final int server;

	private PayPal(String appId, int server) {
		this.appId = appId;
		this.server = server;
	}

	public static PayPal initWithAppID(Context ctx, String appId, int server) {
		instance = new PayPal(appId, server);
		return instance;
	}

	public Intent checkout(PayPalPayment payment, Context ctx) {
		Intent intent = new Intent(ctx, PayPalActivity.class);
		intent.putExtra("description", payment.getDescription());
		intent.putExtra("subtotal", payment.getSubtotal().toPlainString());
		return intent;
	}
}
