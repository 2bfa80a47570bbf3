/*
 * Stand-in for PayPal MEP's CheckoutButton, written from this project's calls: Buy only declares a
 * field of this type and never creates one.
 */
package com.paypal.android.MEP;

public class CheckoutButton {
}
