/*
 * Sells chips and power dice through PayPal checkout. Each buy handler starts a checkout activity
 * under its own request code. On RESULT_OK, onActivityResult matches that code and credits the
 * purchase through StateManager. The chip tier picked before checkout is kept in selectedChips, so
 * the result handler knows what to credit.
 */
package viral.farkle.farklemobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;

import viral.farkle.farklemobile.components.BaseActivity;
import viral.farkle.farklemobile.managers.StateManager;
import viral.farkle.farklemobile.utils.ScoreFormatter;

public class Buy extends BaseActivity {

	private final static int BUY_POWER_DICE = 1;
	private final static int BUY_CHIPS = 2;
	
	/**
	 * values, usd and labels are parallel arrays indexed 0 to 2, so index 1 means 50,000 chips for
	 * 30 dollars.
	 */
	private int[] values = new int[] { 10000, 50000, 100000 };
	private int[] usd = new int[] { 10, 30, 50 };
	private String[] labels = new String[] { "Buy 10,000 for $10.00", "Buy 50,000 for $30.00", "Buy 100,000 for $50.00" };
	
	private Spinner chipsSpinner;
	private LinearLayout chipsLayout;
	private CheckoutButton chipsButton;
	private LinearLayout powerDiceLayout;
	/**
	 * Kept from buyChips until the checkout result returns, so crediting uses the tier chosen at
	 * checkout time.
	 */
	private int selectedChips = 0;
	private PayPal pp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_view);
		
		StateManager sm = StateManager.getInstance();
		// initPaypal runs before getPayPal so that pp refers to a set-up instance, which both
		// checkout methods use.
		sm.initPaypal(this);
		pp = sm.getPayPal();
	}
	
	public void onBuy10k(View v) {
		selectChips(0);
	}
	
	public void onBuy50k(View v) {
		selectChips(1);
	}
	
	public void onBuy100k(View v) {
		selectChips(2);
	}
	
	public void onBuyPowerDice(View v) {
		buyPowerDice();	
	}
	
	private void selectChips(int pos) {
		
		selectedChips = pos;

		buyChips();
	}
	
	protected void buyChips() {

		PayPalPayment p = new PayPalPayment();
		p.setSubtotal(new BigDecimal(usd[selectedChips]));
		p.setMerchantName("Farkle");
		p.setDescription(labels[selectedChips]);
		p.setCurrencyType("USD");
		p.setRecipient("merchant@shop.example");
		p.setPaymentType(PayPal.PAYMENT_TYPE_SERVICE);			

		Intent intent = pp.checkout(p, this);
		startActivityForResult(intent, BUY_CHIPS);
	}
	
	protected void buyPowerDice() {

		PayPalPayment p = new PayPalPayment();
		p.setSubtotal(new BigDecimal(10));
		p.setMerchantName("Farkle");
		p.setDescription("Farkle Power Dice");
		p.setCurrencyType("USD");
		p.setRecipient("merchant@shop.example");
		p.setPaymentType(PayPal.PAYMENT_TYPE_SERVICE);
		
		Intent intent = pp.checkout(p, this);
		startActivityForResult(intent, BUY_POWER_DICE);		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled or failed checkout credits nothing, and the result still reaches super
		// either way.
		if(resultCode == Activity.RESULT_OK) {
			
			switch(requestCode) {
			
			case BUY_POWER_DICE:
				// Power dice do not depend on selectedChips; a fixed 30 is passed to setPowerDice.
				StateManager.getInstance().setPowerDice(30);
				Toast.makeText(this, "POWER DICE REFILLED", Toast.LENGTH_LONG).show();
				break;
				
			case BUY_CHIPS:
				// Example: after onBuy100k, selectedChips is 2, so 100000 chips are added and the
				// toast shows that amount formatted.
				StateManager.getInstance().addChips(values[selectedChips]);
				Toast.makeText(this, ScoreFormatter.format(values[selectedChips]) + " chips added", Toast.LENGTH_LONG).show();
				break;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}	
}
