/*
 * A single shared object that sends every game-server request as a background form POST and turns
 * each XML reply into app state before notifying an IDataReceiver. Public request methods build a
 * parameter list and pass it to call, which starts an AsyncCall. The AsyncCall adds the stored
 * token, sorts the parameters, appends a hash, session id and action name, posts the form and
 * captures the PHPSESSID cookie. Its result then reaches onCallComplete, which reads the root
 * error code, runs the parser for that action and reports success, a server error or an I/O
 * failure to the receiver. init must run before logout or a login reply, since both read the
 * Context it stores. The token, session and lastGameSig fields carry state from one call to the
 * next.
 */
package viral.farkle.farklemobile.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import sfs2x.client.util.Base64;

import viral.farkle.farklemobile.components.IDataReceiver;
import viral.farkle.farklemobile.models.UserModel;

public class DataManager {
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static DataManager instance = null;
	
	/**
	 * Auth token, loaded from preferences in init, set by parseLogin and cleared by logout and
	 * clearSession. While it is non-null it is sent with every request, and getPayload only posts
	 * while it is set.
	 */
	private String token;

	/**
	 * Copied from the PHPSESSID cookie after each successful post and sent back as "sesid". It is
	 * volatile because AsyncTask worker threads write it and later requests read it.
	 */
	public volatile String session;

	/**
	 * Preference key for the token; the same "prefs" file also holds "nick" and "uid".
	 */
	public static final String PREF_TOKEN = "token2";

	/**
	 * Stored once by init and used only to open the "prefs" file.
	 */
	private Context ctx;
	
	/**
	 * Time in milliseconds of the last successful payload reply; checkPayloadUpdate throttles
	 * against it.
	 */
	private long lastUpdated = 0;

	/**
	 * Action names are sent as the "a" parameter and handed back to receivers, so onCallComplete
	 * can pick a parser by comparing them.
	 */
	public static final String ACTION_PACKAGE_BUY = "PackageBuy";

	public static final String ACTION_BONUS_ROUNDS = "RoundsBuy";

	public static final String ACTION_FORGOT_PASSWORD = "passwordReset";

	public static final String ACTION_RESET_PASSWORD = "passwordChange";

	public static final String ACTION_WHEEL_GAME = "WheelSpin";

	public static final String ACTION_USER_PANEL = "UserPanel";

	public static final String ACTION_SAVE_SCORE = "ScoreSave";

	public static final String ACTION_PAYLOAD = "Payload";

	public static final String ACTION_LOGIN = "login";

	public static final String ACTION_SIGNUP = "signup";

	public static final String ACTION_USE_PD = "PdUse";

	public static final String ACTION_MP_END = "MpEnd";

	public static final String ACTION_MP_START = "MpStart";

	/**
	 * Leaderboard filters, sent as "filter" and reused as the extra that picks which StateManager
	 * list a reply fills.
	 */
	public static final String MONTH = "month";

	public static final String WEEK = "week";

	public static final String ALL_TIME = "alltime";

	public static final String ACTION_SEND_FEEDBACK = "MessageSend";

	public static final String ACTION_PING = "ping";

	public static final String ACTION_MP_END_2 = "MpEnd2";

	/**
	 * Signature read from the latest MpStart reply and sent as "sig" by endMP; null until a
	 * multiplayer start has succeeded.
	 */
	private String lastGameSig;
	
	protected DataManager(){
	}
	
	public static DataManager getInstance(){
		if(instance == null){
			instance = new DataManager();
		}
		return instance;
	}

	/**
	 * Only the first call has an effect, because later calls find ctx already set. A stored token
	 * marks the user as logged in and restores the saved nick and uid into StateManager.
	 */
	public void init(Context context) {
		if(ctx == null){
			ctx = context;
			SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
			token = prefs.getString(PREF_TOKEN, null);
			StateManager.getInstance().setLoggedIn(token != null);
			if(token != null){
				StateManager.getInstance().setName(prefs.getString("nick", null));
				StateManager.getInstance().setId(prefs.getString("uid", null));
			}
		}
	}

	public void login(IDataReceiver receiver, String u, String p) {
		ArrayList<NameValuePair> data = new ArrayList<>();
		data.add(new BasicNameValuePair("email",u));
		data.add(new BasicNameValuePair("password",p));		
		call(ACTION_LOGIN, receiver, data,null);
	}

	// Salted MD5 over the Base64-encoded values of the sorted parameters
	private String getHash(ArrayList<NameValuePair> data) {
		String s = "HASH_SALT_PLACEHOLDER";
		// Callers sort the list first, so the digest depends only on names and values. Values are
		// joined without separators; for example, values "a" then "b" add "YQ==" and "Yg==".
		for(int x = 0; x < data.size(); x++){
			s += Base64.encodeBytes(data.get(x).getValue().getBytes());
		}
		s += "HASH_SALT_PLACEHOLDER";
		return getMD5(s);
	}

	/**
	 * Clears credentials both in memory and in preferences, then resets StateManager to guest
	 * defaults, with chips set to -1 and the cached leaderboards dropped. ctx must already be set
	 * by init.
	 */
	public void logout() {
		StateManager.getInstance().setLoggedIn(false);
		SharedPreferences prefs = ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove(PREF_TOKEN).remove("nick").remove("uid");
		edit.commit();
		token = null;
		session = null;
		StateManager.getInstance().setId(null);
		StateManager.getInstance().setChips(-1);
		StateManager.getInstance().setPowerDice(0);
		StateManager.getInstance().setName("Guest");
		StateManager.getInstance().setWeek(null);
		StateManager.getInstance().setMonth(null);
		StateManager.getInstance().setAllTime(null);
	}

	public void register(IDataReceiver receiver, String nick, String email,
			String pass) {
		ArrayList<NameValuePair> data = new ArrayList<>();
		data.add(new BasicNameValuePair("email",email));
		data.add(new BasicNameValuePair("nick",nick));
		data.add(new BasicNameValuePair("password",pass));
		call(ACTION_SIGNUP, receiver, data, null);
	}

	public void forgotPassword(IDataReceiver receiver, String email) {
		ArrayList<NameValuePair> data = new ArrayList<>();
		data.add(new BasicNameValuePair("email",email));
		call(ACTION_FORGOT_PASSWORD, receiver, data, null);
	}

	public void resetPassword(IDataReceiver receiver, String pass,
			String token) {
		ArrayList<NameValuePair> data = new ArrayList<>();
		data.add(new BasicNameValuePair("password",pass));
		data.add(new BasicNameValuePair("token",token));
		call(ACTION_RESET_PASSWORD, receiver, data, null);
	}

	public void getBonusRounds(IDataReceiver receiver, int rounds) {
		ArrayList<NameValuePair> data = new ArrayList<>();
		data.add(new BasicNameValuePair("rounds",Integer.toString(rounds)));
		call(ACTION_BONUS_ROUNDS, receiver, data, null);
	}

	/**
	 * The "start" extra makes parseWheelGameData read the winner list and spin data.
	 */
	public void startWheelOfFortune(IDataReceiver receiver) {
		ArrayList<NameValuePair> data = new ArrayList<>();
		call(ACTION_WHEEL_GAME, receiver, data, "start");
	}

	public void usePD(IDataReceiver receiver) {
		ArrayList<NameValuePair> data = new ArrayList<>();
		call(ACTION_USE_PD, receiver, data, null);
	}

	/**
	 * A cached list for the filter is answered at once on the calling thread, with the filter name
	 * as the result instead of XML. Otherwise a request is sent, with the filter as extra so the
	 * reply fills the matching list. An unknown filter always goes to the network.
	 */
	public void getUserPanel(IDataReceiver receiver, String filter) {
		StateManager sm = StateManager.getInstance();
		if(filter.equals(WEEK) && sm.getWeek() != null){
			receiver.onDataReceived(ACTION_USER_PANEL, WEEK);
		}else if(filter.equals(MONTH) && sm.getMonth() != null){
			receiver.onDataReceived(ACTION_USER_PANEL, MONTH);
		}else if(filter.equals(ALL_TIME) && sm.getAllTime() != null){
			receiver.onDataReceived(ACTION_USER_PANEL, ALL_TIME);
		}else{
			ArrayList<NameValuePair> data = new ArrayList<>();
			data.add(new BasicNameValuePair("filter",filter));
			call(ACTION_USER_PANEL, receiver, data, filter);
		}
	}

	public void writeScore(IDataReceiver receiver, int score) {
		ArrayList<NameValuePair> data = new ArrayList<>();	
		// The power-dice count is always sent as zero here.
		data.add(new BasicNameValuePair("pd",Integer.toString(0)));
		data.add(new BasicNameValuePair("score",Integer.toString(score)));
		call(ACTION_SAVE_SCORE, receiver, data, null);
	}

	public void packageBuy(IDataReceiver receiver,String payData, String sig) {
		ArrayList<NameValuePair> data = new ArrayList<>();
		// payData is Base64-encoded before it goes into the hash, while sig is sent exactly as
		// given.
		data.add(new BasicNameValuePair("payData",Base64.encodeBytes(payData.getBytes())));
		data.add(new BasicNameValuePair("sig",sig));
		call(ACTION_PACKAGE_BUY, receiver, data, null);
	}

	public void checkPayloadUpdate(IDataReceiver receiver) {
		// Skips the request if the last successful payload came less than 2000 ms ago; for
		// example, lastUpdated 10000 and now 11500 gives 1500, so no call is made. The initial
		// value of 0 lets the first check through.
		if(System.currentTimeMillis() - lastUpdated > 2000){
			getPayload(receiver);
		}
	}
	
	public void getPayload(IDataReceiver receiver) {
		// Without a token this returns quietly, and the receiver is never called.
		if(token != null){
			ArrayList<NameValuePair> data = new ArrayList<>();
			call(ACTION_PAYLOAD, receiver, data, null);
		}
	}

	public void startMP(IDataReceiver receiver, int chips) {
		ArrayList<NameValuePair> data = new ArrayList<>();
		data.add(new BasicNameValuePair("chips",Integer.toString(chips)));
		call(ACTION_MP_START, receiver, data, null);
	}

	public void endMP(IDataReceiver receiver, int chips, String oid) {
		ArrayList<NameValuePair> data = new ArrayList<>();
		data.add(new BasicNameValuePair("chips",Integer.toString(chips)));
		data.add(new BasicNameValuePair("opponentId",oid));
		// Uses the sig from the most recent MpStart reply and posts it under the MpEnd2 action.
		data.add(new BasicNameValuePair("sig", lastGameSig));
		call(ACTION_MP_END_2, receiver, data, null);
	}

	public void sendFeedback(IDataReceiver receiver, String msg) {
		ArrayList<NameValuePair> data = new ArrayList<>();
		data.add(new BasicNameValuePair("message",msg));
		call(ACTION_SEND_FEEDBACK, receiver, data, null);
	}

	/**
	 * Returns "" for null input or when MD5 is unavailable; otherwise 32 lowercase hex characters.
	 */
	private String getMD5(String txt) {
	    String md5 = "";
	    if(null == txt) return "";
	    try {
	        MessageDigest digest = MessageDigest.getInstance("MD5");
	        digest.update(txt.getBytes());
	        byte[] messageDigest = digest.digest();
	        StringBuffer hexString = new StringBuffer();
	        for (int i=0; i<messageDigest.length; i++) {
	            String h = Integer.toHexString(0xFF & messageDigest[i]);
	            // Pads each byte to two digits; for example, byte 0x0A gives "a", which becomes
	            // "0a", keeping every byte at a fixed width.
	            while (h.length() < 2)
	                h = "0" + h;
	            hexString.append(h);
	        }
	        md5 = hexString.toString();

	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return md5;
	}
	
	@SuppressLint("NewApi")
	private void call(String action, IDataReceiver receiver,ArrayList<NameValuePair> data, String extra){
		AsyncCall call = new AsyncCall(action,receiver, data, extra);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		  call.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			call.execute();
		}
	}
	
	private class AsyncCall extends AsyncTask<Void, Void, String> {
		/**
		 * Stays null when the url-taking constructor is used, so only the added fields are sent.
		 */
		private ArrayList<NameValuePair> data;
		private final IDataReceiver receiver;
		private final String action;
		private final String extra;
		
		/**
		 * Server address, taken from the "farkle.server" system property with a fallback, unless
		 * the constructor overrides it.
		 */
		private String url = System.getProperty("farkle.server", "http://game-api.example/");
		
		private Comparator<NameValuePair> comparator = new Comparator<NameValuePair>() {

			@Override
			public int compare(NameValuePair lhs, NameValuePair rhs) {
				// Orders parameters by name only, so the hashed order does not depend on the order
				// callers add them.
				return lhs.getName().compareTo(rhs.getName());
			}
		};

		/**
		 * Used by ping to post to its own URL without request data.
		 */
		public AsyncCall(String action,String url, IDataReceiver receiver, String extra) {
			this.action = action;
			this.url = url;
			this.receiver = receiver;
			this.extra = extra;
		}

		public AsyncCall(String action, IDataReceiver receiver,
				ArrayList<NameValuePair> data, String extra) {
			this.action = action;
			this.receiver = receiver;
			this.data = data;
			this.extra = extra;
		}

		@Override
		protected String doInBackground(Void... params) {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			try {
			    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			    // The token is added before sorting, so it is included in the hash.
			    if(token != null){
			    	nameValuePairs.add(new BasicNameValuePair("token",token));
			    }
			    
			    if(data != null){
			    	nameValuePairs.addAll(data);
			    }
			    
			    Collections.sort(nameValuePairs, comparator);
			    
			    // The hash covers only the token and request data; sesid, c and a are appended
			    // afterwards and are not part of it.
			    nameValuePairs.add(new BasicNameValuePair("hash",getHash(nameValuePairs)));

			    if(session != null){
			    	nameValuePairs.add(new BasicNameValuePair("sesid",session));
			    }

			    nameValuePairs.add(new BasicNameValuePair("c",new String("flash")));
			    nameValuePairs.add(new BasicNameValuePair("a",action));
			    
			    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			    // Execute HTTP Post Request
			    ResponseHandler<String> responseHandler = new BasicResponseHandler();
			    String response = httpclient.execute(httppost, responseHandler);
			    // Scans every cookie the client holds; if PHPSESSID appears more than once, the
			    // last one wins.
			    List<Cookie> cookies = (httpclient.getCookieStore().getCookies());
			    for(int x = 0; x < cookies.size(); x++){
			    	Cookie c = cookies.get(x);
			    	if(c.getName().equals("PHPSESSID")){
			    		session = c.getValue();
			    	}
			    }
			    httpclient.getConnectionManager().shutdown();
			    return response;
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			// BasicResponseHandler throws HttpResponseException, a ClientProtocolException, for
			// non-2xx statuses. Those failures and I/O errors both end here with null, which
			// onCallComplete reports as onIOError.
			httpclient.getConnectionManager().shutdown();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// AsyncTask runs this on the UI thread, so the parsers and receiver callbacks run
			// there too.
			onCallComplete(action,result, receiver,extra);
			super.onPostExecute(result);
		}
		
	}

	public void onCallComplete(String action, String result,
			IDataReceiver receiver, String extra) {
		if(result != null){
			// Login and signup responses carry the auth token
			if(!action.equals(ACTION_LOGIN) && !action.equals(ACTION_SIGNUP)){
				Log.d("RESULT", "RES " + result);
			}
			int code = 0;
			// Ping replies are not checked for an error code, so they always count as success.
			if(!action.equals(ACTION_PING)){
				code = getCode(result);
			}
			// The parsers update StateManager before the receiver is told, so receivers can read
			// the new state. Actions without a branch here, such as PdUse or MessageSend, are
			// passed through unparsed.
			if(code == 0){
				StateManager.getInstance().setInvalid(false);
				if(action.equals(ACTION_PAYLOAD)){
					parseUserData(result);
					lastUpdated = System.currentTimeMillis();
				}else if(action.equals(ACTION_USER_PANEL)){
					parseUserPanelData(result, extra);
				}else if(action.equals(ACTION_WHEEL_GAME)){
					parseUserData(result);
					parseWheelGameData(result, extra);
				}else if(action.equals(ACTION_BONUS_ROUNDS)){
					parseUserData(result);
				}else if(action.equals(ACTION_SAVE_SCORE)){
					parseUserData(result);
				}else if(action.equals(ACTION_MP_START)){
					parseUserData(result);
					parseMpStart(result);
				}else if(action.equals(ACTION_MP_END) || action.equals(ACTION_MP_END_2)){
					parseUserData(result);
				}else if(action.equals(ACTION_LOGIN) || action.equals(ACTION_SIGNUP)){
					parseLogin(result);
				}
				receiver.onDataReceived(action, result);
			}else{
				// getMessage reads the "message" attribute from the reply root; the receiver gets
				// the raw reply, the code, that message and the action.
				String msg = getMessage(result);
				receiver.onDataError(result,code,msg,action);
			}
		}else{
			receiver.onIOError(action);
		}
	}

	/**
	 * Reads the sig from the first child of the first "users" element and keeps it for endMP.
	 */
	private int parseMpStart(String result) {
		int error = 0;
		Element root = getRoot(result);
		if(root != null){
			error = Integer.parseInt(root.getAttribute("error"));
			Element user = (Element) root.getElementsByTagName("users").item(0);
			Element first = (Element) user.getFirstChild();
			lastGameSig = first.getAttribute("sig");
		}
		return error;
	}

	/**
	 * Copies the first user's id, chips, power dice, scores and won and lost points from the first
	 * "users" element into StateManager.
	 */
	private int parseUserData(String result) {
		int error = 0;
		Element root = getRoot(result);
		if(root != null){
			error = Integer.parseInt(root.getAttribute("error"));
			Element user = (Element) root.getElementsByTagName("users").item(0);
			Element first = (Element) user.getFirstChild();
			StateManager sm = StateManager.getInstance();
			sm.setId(first.getAttribute("userId"));
			sm.setChips(Integer.parseInt(first.getAttribute("chips")));
			sm.setPowerDice(Integer.parseInt(first.getAttribute("pd")));
			sm.setWeeklyScore(Integer.parseInt(first.getAttribute("weeklyScore")));
			sm.setMonthlyScore(Integer.parseInt(first.getAttribute("monthlyScore")));
			sm.setAlltimeScore(Integer.parseInt(first.getAttribute("alltimeScore")));
			sm.setWonPoints(Integer.parseInt(first.getAttribute("wonPoints")));
			sm.setLostPoints(Integer.parseInt(first.getAttribute("lostPoints")));
			try{
				// wheelStart is optional. A missing attribute reads as "", which fails to parse;
				// the exception is swallowed and the earlier wheel value is kept.
				sm.setWheelGame(Integer.parseInt(first.getAttribute("wheelStart")));
			}catch(Exception e){
			}
		}
		return error;
	}

	/**
	 * Takes nick, token and id from the first child of the first "users" element, marks the user
	 * logged in, and saves all three to "prefs" so init can restore them.
	 */
	private int parseLogin(String result) {
		int error = 0;
		Element root = getRoot(result);
		if(root != null){
			error = Integer.parseInt(root.getAttribute("error"));
			NodeList nodes = root.getElementsByTagName("users").item(0).getChildNodes();
			Element first = (Element) nodes.item(0);
			String nick = first.getAttribute("nick");
			String token = first.getAttribute("token");
			String uid = first.getAttribute("id");
			StateManager.getInstance().setName(nick);
			StateManager.getInstance().setLoggedIn(true);
			StateManager.getInstance().setId(uid);
			Log.d("LOGGED", "IN IS OK");
			this.token = token;

			SharedPreferences prefs = ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(PREF_TOKEN, token);
			edit.putString("nick", nick);
			edit.putString("uid", uid);
			edit.commit();
		}
		return error;
	}

	private String getMessage(String result) {
		Element root = getRoot(result);
		return root.getAttribute("message");
	}

	/**
	 * Returns 0 when the reply cannot be parsed, as well as when the error attribute is 0.
	 */
	private int getCode(String result) {
		int error = 0;
		Element root = getRoot(result);
		if(root != null){
			error = Integer.parseInt(root.getAttribute("error"));
		}
		return error;
	}

	/**
	 * Sets chips from the first child of the first "users" element.
	 */
	private int parseBonusRounds(String result) {
		int error = 0;
		Element root = getRoot(result);
		if(root != null){
			error = Integer.parseInt(root.getAttribute("error"));
			NodeList nodes = root.getElementsByTagName("users").item(0).getChildNodes();
			Element first = (Element) nodes.item(0);
			StateManager.getInstance().setChips(Integer.parseInt(first.getAttribute("chips")));
		}
		return error;
	}

	/**
	 * With extra "start", every child of the first "wheel" element becomes a winner, with nick as
	 * the name and chips as the score, and spinId and pdAdded are read from the wheel element. Any
	 * other extra only updates chips from the first child.
	 */
	private int parseWheelGameData(String result, String extra){
		int error = 0;
		Element root = getRoot(result);
		if(root != null){
			error = Integer.parseInt(root.getAttribute("error"));
			Node wheelNode = root.getElementsByTagName("wheel").item(0);
			NodeList childs = wheelNode.getChildNodes();
			if(extra.equals("start")){
				ArrayList<UserModel> winners = new ArrayList<>();
				for(int x = 0; x < childs.getLength(); x++){
					Element e = (Element) childs.item(x);
					UserModel um = new UserModel();
					um.name = e.getAttribute("nick");
					um.score = Integer.parseInt(e.getAttribute("chips"));
					winners.add(um);
				}
				StateManager sm = StateManager.getInstance();
				sm.setWheelOfFortuneWinners(winners);
				Element e = (Element) wheelNode;
				sm.setWheelOfFortuneId(Integer.parseInt(e.getAttribute("spinId")));
				sm.setWheelPDAdded(Integer.parseInt(e.getAttribute("pdAdded")));
			}else{
				Element e = (Element) childs.item(0);
				StateManager.getInstance().setChips(Integer.parseInt(e.getAttribute("chips")));
			}
		}
		
		return error;
	}
	
	private int parseUserPanelData(String result, String extra){
		int error = 0;
		Element root = getRoot(result);
		if(root != null){
			error = Integer.parseInt(root.getAttribute("error"));
			NodeList usersList = root.getElementsByTagName("users");
			ArrayList<UserModel> persons = new ArrayList<UserModel>();
			if(usersList.getLength() != 0){
				NodeList nodes = root.getElementsByTagName("users").item(0).getChildNodes();
				// The score attribute follows the filter; for example, "month" reads monthlyScore,
				// and any filter other than month or alltime reads weeklyScore.
				String attribute = "weeklyScore";
				if(extra.equals(MONTH)){
					attribute = "monthlyScore";
				}else if(extra.equals(ALL_TIME)){
					attribute = "alltimeScore";
				}
				for(int x = 0; x < nodes.getLength(); x++){
					Element e = (Element) nodes.item(x);
					UserModel um = new UserModel();
					um.id = e.getAttribute("userId");
					um.name = e.getAttribute("nick");
					um.score = Integer.parseInt(e.getAttribute(attribute));
					// position is optional and is left at the UserModel default when absent.
					if(e.hasAttribute("position")){
						um.position = Integer.parseInt(e.getAttribute("position"));
					}
					persons.add(um);
				}	
			}
			// A reply with no "users" element stores an empty list, which still counts as cached
			// for getUserPanel. A filter other than week, month or alltime stores nothing.
			StateManager sm = StateManager.getInstance();
			if(extra.equals(WEEK)){
				sm.setWeek(persons);
			}else if(extra.equals(MONTH)){
				sm.setMonth(persons);
			}else if(extra.equals(ALL_TIME)){
				sm.setAllTime(persons);
			}
		}
		return error;
	}
	
	private Element getRoot(String xml){
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// Rejects documents that declare a DOCTYPE where the parser supports this feature.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// Parser does not support the feature; continue with its defaults
		}
		try {
			DocumentBuilder db;
			db = dbf.newDocumentBuilder();
		    Document doc = db.parse(new InputSource(new StringReader(xml)));
		    // normalize merges adjacent text nodes. Any parse failure returns null, and callers
		    // then skip parsing.
		    doc.getDocumentElement().normalize();
		    return doc.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void ping(IDataReceiver receiver) {
		// Posts to the ping URL with no request data, so only the token, hash, session and action
		// fields are sent. It uses plain execute instead of the thread pool chosen by call.
		AsyncCall call = new AsyncCall(ACTION_PING,System.getProperty("farkle.server", "http://game-ping.example/") + "ping/", receiver, null);
		call.execute();
	}

	public void clearSession() {
		// Drops only the in-memory token; the session id and saved preferences are kept, so the
		// next init restores the saved token.
		token = null;
	}
}
