/*
 * Drives the Shop and Buy activities under Robolectric against a GameApiServer on a free port and
 * a StoreBilling binder that TestApp.storeServes answers the billing bind with. Shop tests wait
 * through TestApp.until, which idles the main looper and polls for up to 15 seconds; the PayPal
 * test instead feeds Buy its checkout results by hand.
 */
package viral.farkle.farklemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.paypal.android.MEP.PayPalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GameApiServer;
import standin.StoreBilling;
import viral.farkle.farklemobile.managers.StateManager;

/** Jobs 24 and 25: the shop against the store's billing stand-in, and PayPal's checkout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StoreTest {
	private GameApiServer server;

	@Before
	public void setUp() throws Exception {
		// Runs first so each manager singleton is rebuilt and no state carries over from an
		// earlier test.
		TestApp.freshApp();
		// Port 0 lets the system pick; serveApi points the farkle.server property at the actual
		// port.
		server = TestApp.serveApi(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Shop openShop() {
		Shop shop = Robolectric.buildActivity(Shop.class).setup().get();
		TestApp.until("the shop", () -> shop.findViewById(R.id.shop_ll).getVisibility() == View.VISIBLE);
		return shop;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void shopShowsTheStoresPacksAndBuysNothingUnpaid() {
		StoreBilling billing = new StoreBilling();
		TestApp.storeServes(billing);
		Shop shop = openShop();
		assertEquals("30 Power Dice", text(shop, R.id.pd_tv));
		assertEquals("$1.99", text(shop, R.id.pdPrice_tv));
		assertEquals("10000 Chips", text(shop, R.id.chipsTitle_tv));
		// 10000 steps up to 25000, and three steps down from there end at 1000, so one pack lies
		// between 1000 and 10000; Minus is disabled at the first pack.
		shop.findViewById(R.id.PlusButton).performClick();
		assertEquals("25000 Chips", text(shop, R.id.chipsTitle_tv));
		for (int i = 0; i < 3; i++)
			shop.findViewById(R.id.MinusButton).performClick();
		assertEquals("1000 Chips", text(shop, R.id.chipsTitle_tv));
		assertFalse(shop.findViewById(R.id.MinusButton).isEnabled());

		// Searching only the chips row picks its BUY, not the power dice one.
		Screens.tap((View) shop.findViewById(R.id.chipsTitle_tv).getParent(), "BUY");
		TestApp.until("the buy request", () -> billing.buyRequests.contains("chips_1000"));
		// Nothing answers the buy, so the server gets no messages and Lena keeps 10000 chips.
		assertTrue(server.getMessages().isEmpty() && server.getAccount("lena@farkle.example").chips == 10000);

		// Holding 30 power dice, a BUY tap must raise a dialog instead, which OK closes.
		StateManager.getInstance().setPowerDice(30);
		Screens.tap(shop.getWindow().getDecorView(), "BUY");
		Dialog full = ShadowDialog.getLatestDialog();
		assertTrue(full.isShowing());
		Screens.tap(full.getWindow().getDecorView(), "OK");
		assertFalse(full.isShowing());
	}

	@Test
	public void anOwnedPurchaseIsConsumedAndSentToTheServer() {
		GameApiServer.Account lena = server.getAccount("lena@farkle.example");
		TestApp.savedLogin(lena);
		// Paid for outside the app: set by this test alone.
		StoreBilling billing = new StoreBilling() {
			{
				// Owned before the bind, so the shop must find it through getPurchases rather than
				// a buy.
				purchaseData.add("{\"productId\":\"chips_5000\",\"purchaseToken\":\"p1\"}");
				signatures.add("s1");
			}
		};
		TestApp.storeServes(billing);
		openShop();
		// 10000 chips plus the 5000 pack give 15000, in the app and on the server.
		TestApp.until("PackageBuy and the payload", () -> StateManager.getInstance().getChips() == 15000);
		assertEquals(15000, lena.chips);
		// An empty list shows the purchase was consumed as well as delivered.
		assertTrue(billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
	}

	@Test
	public void payPalCheckoutAnswersUnpaidAndAPaidResultAddsChips() {
		Buy buy = Robolectric.buildActivity(Buy.class).setup().get();
		int chips = StateManager.getInstance().getChips();
		Screens.tap(buy.getWindow().getDecorView(), "Buy 50,000 for $30.00");
		Intent checkout = shadowOf(buy).getNextStartedActivityForResult().intent;
		assertEquals(PayPalActivity.class.getName(), checkout.getComponent().getClassName());

		// PayPalActivity finishes in onCreate with RESULT_CANCELED; passing that back must add no
		// chips.
		PayPalActivity payPal = Robolectric.buildActivity(PayPalActivity.class, checkout).setup().get();
		ShadowActivity paid = shadowOf(payPal);
		assertTrue(payPal.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, paid.getResultCode());
		shadowOf(buy).receiveResult(checkout, paid.getResultCode(), null);
		assertEquals(chips, StateManager.getInstance().getChips());

		// Paid: set by this test alone.
		shadowOf(buy).receiveResult(checkout, Activity.RESULT_OK, null);
		assertEquals(chips + 50000, StateManager.getInstance().getChips());
		assertEquals("50,000 chips added", ShadowToast.getTextOfLatestToast());

		Screens.tap(buy.getWindow().getDecorView(), "Refill power dice for $10.00");
		// A paid refill must leave 30 power dice.
		shadowOf(buy).receiveResult(shadowOf(buy).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals(30, StateManager.getInstance().getPowerDice());
	}
}
