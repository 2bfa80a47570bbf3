/*
 * Stand-in for the store app's billing service: the binder it would serve for
 * "com.android.vending.billing.InAppBillingService.BIND". It knows its own catalogue, holds no
 * purchases and buys nothing, so every answer is unpaid.
 */
package standin;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class StoreBilling extends IInAppBillingService.Stub {
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	private static final String[][] CATALOGUE = {
		{ "chips_1000", "1000 Chips (Farkle)", "$0.99" },
		{ "chips_5000", "5000 Chips (Farkle)", "$3.99" },
		{ "chips_10000", "10000 Chips (Farkle)", "$6.99" },
		{ "chips_25000", "25000 Chips (Farkle)", "$14.99" },
		{ "chips_50000", "50000 Chips (Farkle)", "$24.99" },
		{ "chips_100000", "100000 Chips (Farkle)", "$39.99" },
		{ "pd_30", "30 Power Dice (Farkle)", "$1.99" } };

	/** Purchase data JSON and signature of each purchase held; none unless paid for. */
	protected final ArrayList<String> purchaseData = new ArrayList<String>();
	protected final ArrayList<String> signatures = new ArrayList<String>();
	public final ArrayList<String> buyRequests = new ArrayList<String>();

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
		ArrayList<String> details = new ArrayList<String>();
		for (String[] item : CATALOGUE) {
			if (asked != null && asked.contains(item[0]))
				details.add("{\"productId\":\"" + item[0] + "\",\"type\":\"inapp\",\"title\":\""
						+ item[1] + "\",\"price\":\"" + item[2] + "\"}");
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		// The real Play billing service returns RESPONSE_CODE 0 with a BUY_INTENT for an item on
		// sale. This stub only records the sku and always answers RESULT_USER_CANCELED with no
		// intent, so a purchase can never start.
		buyRequests.add(sku);
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		for (String data : purchaseData)
			skus.add(data.replaceAll(".*\"productId\":\"([^\"]*)\".*", "$1"));
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchaseData));
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
		answer.putString("INAPP_CONTINUATION_TOKEN", null);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (int i = 0; i < purchaseData.size(); i++) {
			if (purchaseData.get(i).contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
				purchaseData.remove(i);
				signatures.remove(i);
				return RESULT_OK;
			}
		}
		return RESULT_ITEM_NOT_OWNED;
	}
}
