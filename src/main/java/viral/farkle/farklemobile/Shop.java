/*
 * Sells chip packs and a power-dice pack through the Play in-app billing service (API version 3).
 * onCreate binds the service. Once it connects, SkuListTask loads details for seven product ids,
 * keeping "pd_30" in pd and the rest in chips, and then starts ConsumeTask. ConsumeTask consumes
 * every owned purchase and hands its data and signature to DataManager.packageBuy. The first
 * ConsumeTask to finish reveals the shop, and further tasks chain on while tasksInRow stays small
 * and the activity is not paused; a purchase runs BuySkuTask to open the Play buy flow, and its
 * result schedules another ConsumeTask one second later.
 */
package viral.farkle.farklemobile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import viral.farkle.farklemobile.components.BaseHeaderActivity;
import viral.farkle.farklemobile.components.IDataReceiver;
import viral.farkle.farklemobile.managers.DataManager;
import viral.farkle.farklemobile.managers.StateManager;
import viral.farkle.farklemobile.utils.Dialogs;

public class Shop extends BaseHeaderActivity {
	/**
	 * Remote billing interface, null until onServiceConnected sets it and again after a
	 * disconnect; the product-details and consume chain starts from that callback, so its first
	 * billing calls run only once this is set.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@SuppressLint("NewApi")
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the binder as the billing interface and then starts loading product details;
			// the whole load, consume and show sequence hangs off this callback.
			mService = IInAppBillingService.Stub.asInterface(service);

			SkuListTask t = new SkuListTask();
			// On Honeycomb and later, executeOnExecutor runs the task on the thread pool; older
			// releases use plain execute. Every task launch in this class follows the same
			// pattern.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				t.execute();
			}
		}
	};
	private LinearLayout shop_ll;

	/**
	 * Details JSON for the "pd_30" product, filled by SkuListTask; showShop reads its title and
	 * price.
	 */
	private JSONObject pd;
	/**
	 * Details JSON for every other returned product, in the order the service lists them;
	 * getChipsItem searches it by productId.
	 */
	private ArrayList<JSONObject> chips = new ArrayList<JSONObject>();

	private TextView chips_tv;
	private ImageView chips_iv;
	private TextView chipsPrice_tv;
	/**
	 * The six chip product ids, smallest to largest; index i here matches chipsImages index i and
	 * the act position.
	 */
	private ArrayList<String> chipsSkus = new ArrayList<String>();
	/**
	 * Product ids sent in the details request: the six chip ids followed by "pd_30".
	 */
	private ArrayList<String> skus = new ArrayList<String>();
	private ArrayList<Integer> chipsImages = new ArrayList<Integer>();
	/**
	 * Index of the chip pack currently shown, moved by onPlus and onMinus and read by onBuyChips.
	 */
	private int act = 0;
	private ImageButton plus_btn;
	private ImageButton minus_btn;
	private Dialog dialog;
	private Handler handler;
	/**
	 * Counts ConsumeTask completions since the last reset; 0 means the shop has not yet been shown
	 * in this chain. onDataReceived resets it after a "PackageBuy" result.
	 */
	private int tasksInRow = 0;
	/**
	 * Set in onPause and cleared in onResume; while true, a finishing ConsumeTask neither shows
	 * the shop nor starts another task.
	 */
	private boolean paused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Called before super.onCreate so the setting is already in place when the base class's
		// creation code runs.
		this.setAutoPayload(false);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_view);
		this.setHeader("Shop");
		plus_btn = (ImageButton) this.findViewById(R.id.PlusButton);
		minus_btn = (ImageButton) this.findViewById(R.id.MinusButton);
		chips_tv = (TextView) this.findViewById(R.id.chipsTitle_tv);
		chipsPrice_tv = (TextView) this.findViewById(R.id.chipsPrice_tv);
		chips_iv = (ImageView) this.findViewById(R.id.chips_iv);

		shop_ll = (LinearLayout) this.findViewById(R.id.shop_ll);
		// Hidden until showShop has product details to display; the progress bar shows meanwhile.
		shop_ll.setVisibility(View.GONE);

		chipsSkus.add("chips_1000");
		chipsSkus.add("chips_5000");
		chipsSkus.add("chips_10000");
		chipsSkus.add("chips_25000");
		chipsSkus.add("chips_50000");
		chipsSkus.add("chips_100000");
		// Copies the chip ids, so adding "pd_30" leaves chipsSkus with only the six chip entries.
		skus = new ArrayList<String>(chipsSkus);
		skus.add("pd_30");
		chipsImages.add(R.drawable.bc_1);
		chipsImages.add(R.drawable.bc_3);
		chipsImages.add(R.drawable.bc_5);
		chipsImages.add(R.drawable.bc_7);
		chipsImages.add(R.drawable.bc_9);
		chipsImages.add(R.drawable.bc_11);

		handler = new Handler();

		// Binds to the Play Store billing service by action and package; the work carries on in
		// mServiceConn once the connection is up.
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, this.mServiceConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Fills the power-dice row from pd, opens the chip selector at index 2 (the third pack,
	 * "chips_10000"), and swaps the progress bar for the shop layout. A JSONException stops it
	 * partway and leaves the shop hidden.
	 */
	public void showShop() {
		try {
			TextView pd_tv = (TextView) this.findViewById(R.id.pd_tv);
			pd_tv.setText(this.getName(this.pd.getString("title")));
			TextView pdPrice_tv = (TextView) this.findViewById(R.id.pdPrice_tv);
			pdPrice_tv.setText(this.pd.getString("price"));
			this.showChips(2);
			shop_ll.setVisibility(View.VISIBLE);
			this.findViewById(R.id.progress_pb).setVisibility(View.GONE);
		} catch (JSONException e) {
		}
	}

	/**
	 * Shows the chip pack at index i, taking title and price from the details JSON for skus[i] and
	 * the image from chipsImages[i]. Minus is disabled at index 0 and plus at the last index, so i
	 * = 5 gives minus on and plus off.
	 */
	private void showChips(int i) {
		try {
			this.act = i;
			JSONObject obj = this.getChipsItem(i);
			this.chips_tv.setText(this.getName(obj.getString("title")));
			this.chipsPrice_tv.setText(obj.getString("price"));
			this.chips_iv.setImageResource(this.chipsImages.get(i));
			this.minus_btn.setEnabled(i == 0 ? false : true);
			this.plus_btn.setEnabled(i < this.chipsImages.size() - 1 ? true
					: false);
		} catch (JSONException e) {

		}
	}

	/**
	 * Keeps the text before the first " (F" in a product title, so "Big Pack (Fx)" becomes "Big
	 * Pack"; a title without it comes back whole.
	 */
	private String getName(String title) {
		return title.split(" \\(F")[0];
	}

	public void onPlus(View v) {
		if (act >= 0 && act <= chipsSkus.size() - 1) {
			act++;
			this.showChips(act);
		}
	}

	public void onMinus(View v) {
		if (act != 0 && act <= this.chipsSkus.size() - 1) {
			act--;
			this.showChips(act);
		}
	}

	/**
	 * Finds the details JSON whose productId equals skus[i] by a linear search through chips, and
	 * returns null when the service did not return that product.
	 */
	private JSONObject getChipsItem(int i) throws JSONException {
		String s = skus.get(i);
		for (int j = 0; j < this.chips.size(); j++) {
			String productId = this.chips.get(j).getString("productId");
			if (productId.equals(s)) {
				return this.chips.get(j);
			}
		}
		return null;
	}

	@SuppressLint("NewApi")
	private class SkuListTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Request bundle for getSkuDetails; "ITEM_ID_LIST" carries all seven product ids.
		 */
		private Bundle skuList = new Bundle();

		public SkuListTask() {
			this.skuList.putStringArrayList("ITEM_ID_LIST", skus);
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				Bundle skuDetails = mService.getSkuDetails(3, getPackageName(),
						"inapp", skuList);
				// A response code of 0 means success; any other code leaves pd and chips unfilled.
				int response = skuDetails.getInt("RESPONSE_CODE");

				if (response == 0) {
					ArrayList<String> responseList = skuDetails
							.getStringArrayList("DETAILS_LIST");
					// Entries that fail to parse are skipped one at a time, so one bad entry does
					// not drop the rest.
					for (String thisResponse : responseList) {
						try {
							JSONObject object = new JSONObject(thisResponse);
							if (object.getString("productId").equals("pd_30")) {
								pd = object;
							} else {
								chips.add(object);
							}
						} catch (JSONException e) {
						}
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			return null;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void result) {
			// Consumption starts only after product details have loaded, so showShop, reached from
			// ConsumeTask, can read pd and chips.
			ConsumeTask t = new ConsumeTask(Shop.this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				t.execute();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Fetches owned in-app purchases, consumes each one through the billing service, and reports
	 * each to DataManager.packageBuy with its purchase data and signature; receiver is passed
	 * along as the target for those results.
	 */
	public class ConsumeTask extends AsyncTask<Void, Void, Void> {
		private final IDataReceiver receiver;

		public ConsumeTask(IDataReceiver _receiver) {
			receiver = _receiver;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Bundle ownedItems;
			try {
				// A null continuation token asks for the first page of owned purchases.
				ownedItems = mService.getPurchases(3, getPackageName(), "inapp",
						null);
				int response = ownedItems.getInt("RESPONSE_CODE");
				Log.d("consume", "response " + response);
				if (response == 0) {
					Log.d("som", "dnu");

					ArrayList<String> ownedSkus = ownedItems
							.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String> purchaseDataList = ownedItems
							.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatureList = ownedItems
							.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					String continuationToken = ownedItems
							.getString("INAPP_CONTINUATION_TOKEN");

					Log.d("som", "owned " + purchaseDataList.size());
					// Index i reads purchaseDataList and signatureList together, so the two lists
					// must line up entry for entry.
					for (int i = 0; i < purchaseDataList.size(); ++i) {
						String purchaseData = purchaseDataList.get(i);
						Log.d("som", "data " + i);
						JSONObject obj = new JSONObject(purchaseData);
						// Consumes the purchase using the purchaseToken from its JSON, then passes
						// the raw purchase string and its matching signature on; the consume
						// result is only logged.
						int consumeState = mService.consumePurchase(3,
								getPackageName(),
								obj.getString("purchaseToken"));
						DataManager.getInstance().packageBuy(receiver, purchaseData, signatureList.get(i));
						
						Log.d("consume", "consumeState " + consumeState);

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			return null;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void result) {
			// Only the first completion since a reset shows the shop. Starting from tasksInRow =
			// 0: run 1 shows the shop, moves the count to 1 and starts run 2; run 2 moves it to 2
			// and starts run 3; run 3 moves it to 3 and the chain stops, giving three consume
			// passes.
			if(Shop.this.tasksInRow == 0 && !Shop.this.paused){
				Shop.this.showShop();
			}
			Shop.this.tasksInRow++;
			if(Shop.this.tasksInRow <= 2){
				if(!Shop.this.paused){
					ConsumeTask t = new ConsumeTask(Shop.this);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						t.execute();
					}			
				}		
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onBack(View v) {
		this.finish();
	}

	@Override
	protected void onResume() {
		this.paused = false;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the billing binding made in onCreate.
		if (mServiceConn != null) {
			unbindService(mServiceConn);
		}
		super.onDestroy();
	}

	/**
	 * A "PackageBuy" result resets tasksInRow, so the next ConsumeTask to finish shows the shop
	 * again and starts a new chain; it also asks DataManager for the payload. "Payload" and all
	 * other sources go straight to the base class.
	 */
	@Override
	public void onDataReceived(String source, String data) {
		if (!source.equals("Payload")) {
			if (source.equals("PackageBuy")) {
				this.tasksInRow = 0;
				DataManager.getInstance().getPayload(this);
				
			}
		}
		super.onDataReceived(source, data);
	}

	public void onBuyPD(View v) {
		// A count of 30 is treated as full: at 30 a dialog is shown instead of starting a
		// purchase.
		if (StateManager.getInstance().getPowerDice() == 30) {
			this.dialog = Dialogs.getPdFullDialog(this);
			this.dialog.show();
		} else {
			this.buy("pd_30");
		}

	}

	/**
	 * Closes the dialog opened by onBuyPD.
	 */
	public void onClosePdFull(View v) {
		this.dialog.dismiss();
		this.dialog = null;
	}

	/**
	 * Buys the product id of the pack at act, read from that pack's details JSON.
	 */
	public void onBuyChips(View v) {
		try {
			this.buy(this.getChipsItem(this.act).getString("productId"));
		} catch (JSONException e) {
		}
	}

	@SuppressLint("NewApi")
	private void buy(String productID) {

		BuySkuTask t = new BuySkuTask(productID);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			t.execute();
		}
	}

	/**
	 * Requests a buy intent for sku with an empty developer payload and, on success, opens the
	 * Play purchase screen with request code 1001; the outcome arrives in onActivityResult.
	 */
	private class BuySkuTask extends AsyncTask<Void, Void, Void> {
		private final String sku;

		public BuySkuTask(String _sku) {
			sku = _sku;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				Bundle buyIntentBundle = mService.getBuyIntent(3,
						getPackageName(), sku, "inapp", "");

				int response = buyIntentBundle.getInt("RESPONSE_CODE");
				if (response == 0) {
					PendingIntent pendingIntent = buyIntentBundle
							.getParcelable("BUY_INTENT");

					Shop.this.startIntentSenderForResult(
							pendingIntent.getIntentSender(), 1001,
							new Intent(), Integer.valueOf(0),
							Integer.valueOf(0), Integer.valueOf(0));
				}

			} catch (RemoteException e) {
			} catch (IntentSender.SendIntentException e) {
			}
			return null;
		}
	}

	/**
	 * Whatever the request or result code, waits 1000 ms on the main-thread handler and then runs
	 * a ConsumeTask to pick up and consume the new purchase.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ConsumeTask t = new ConsumeTask(Shop.this);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					t.execute();
				}
			}
		}, 1000);
	}

	@Override
	protected void onPause() {
		this.paused = true;
		super.onPause();
	}
}
