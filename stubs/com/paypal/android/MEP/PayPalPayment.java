/*
 * Stand-in for PayPal MEP's PayPalPayment, written from this project's calls: the payment's fields.
 */
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class PayPalPayment {
	private BigDecimal subtotal;
	private String merchantName;
	private String description;
	private String currencyType;
	private String recipient;
	private int paymentType;

	public void setSubtotal(BigDecimal subtotal) {
		this.subtotal = subtotal;
	}

	public BigDecimal getSubtotal() {
		return subtotal;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}
}
