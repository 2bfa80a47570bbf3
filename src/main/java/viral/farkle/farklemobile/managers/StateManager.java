/*
 * Keeps one process-wide store of session state: the player's profile and scores, cached weekly,
 * monthly and all-time leaderboards, chip and power-dice balances, the wheel-of-fortune timer and
 * winners, and PayPal and analytics handles. Callers reach it through getInstance, which creates
 * it on first use, and init and initTracker attach Android context. Most members are plain getters
 * and setters, but several tie fields together: checkScore drops the cached leaderboards,
 * setWheelPDAdded also credits power dice, and the timer set by setWheelGame drives
 * getPlayWheelOfFortune.
 */
package viral.farkle.farklemobile.managers;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.paypal.android.MEP.PayPal;

import java.util.ArrayList;
import java.util.Calendar;

import viral.farkle.farklemobile.models.UserModel;

public class StateManager {

	private static StateManager instance = null;
	private Context appContext;
	/**
	 * -1 marks a balance not yet loaded. isInitialized tests for exactly this value, so any real
	 * balance, even 0, counts as loaded.
	 */
	private int chips = -1;
	private int powerDice = 0;
	
	private String userPhoto;
	/**
	 * This flag is independent of isInitialized() and changes only through setInitialized.
	 */
	private Boolean initialized = false;
	
	// PayPal
	private PayPal payPal;
	/**
	 * Guards initPaypal so the PayPal library is set up only once per process.
	 */
	private Boolean paypalInitialized = false;
	private Boolean loggedIn = false;
	
	private int wonPoints = 0;
	private int lostPoints = 0;

	private boolean lowChipsShown = false;
	private boolean lowPDShown = false;

	private Runnable runnable = new Runnable(){
		@Override
		public void run() {
		}
		
	};
	
	private boolean wasDisconnected = false;
	private boolean isPaused = false;
	
	
	private Handler handler;
	
	/**
	 * Init
	 * @param ctx Context
	 */
	public void init(Context ctx){
		// Only the first context is kept and only one Handler is made, so later calls do nothing.
		// new Handler() binds to the looper of the calling thread.
		if (appContext == null){
			appContext = ctx;
			handler = new Handler();
		}
	}
	
	private GoogleAnalytics ga;
	private Tracker tracker;
	
	/**
	 * Create Tracker
	 */
	public void initTracker(Context ctx){
		// Each call replaces the tracker, and the GA service then sends queued hits every 30
		// seconds.
		ga = GoogleAnalytics.getInstance(ctx);
		tracker = ga.getTracker("UA-XXXXXXX-X");
		GAServiceManager.getInstance().setDispatchPeriod(30);		
	}
	
	public void trackEvent(String category, String action){
		// Events sent before initTracker are dropped silently. This overload reports a value of 0,
		// and both overloads send no label.
		if (tracker != null)
			this.trackEvent(category, action, 0);
	}
	
	public void trackEvent(String category, String action, long value){
		if (tracker != null)
			tracker.sendEvent(category, action, null, value);
	}
	
	/**
	 * getInstance
	 */
	public static StateManager getInstance(){
		// The instance is created on the first request and reused afterwards, and all state lives
		// in this one object.
		if (instance == null)
			instance = new StateManager();
		return instance;
	}
	
	protected StateManager(){}
	
	private String name = "Guest";
	private String id;
	private int weeklyScore = 0;
	private int monthlyScore = 0;
	private int alltimeScore = 0;
	
	public void setName(String name){
		this.name  = name;
	}
	
	public String getName(){
		return this.name;
	}
	
	public void setId(String id){
		this.id  = id;
	}
	
	public String getId(){
		return this.id;
	}	
	
	public void setWeeklyScore(int score){
		this.weeklyScore  = score;
	}
	
	public int getWeeklyScore(){
		return this.weeklyScore;
	}
	
	public void setMonthlyScore(int score){
		this.monthlyScore  = score;
	}
	
	public int getMonthlyScore(){
		return this.monthlyScore;
	}
	
	public void setAlltimeScore(int score){
		this.alltimeScore  = score;
	}
	
	public int getAlltimeScore(){
		return this.alltimeScore;
	}
	
	public void setUserPhoto(String pht){
		this.userPhoto = pht;
	}
	
	public String getUserPhoto(){
		return this.userPhoto;
	}

	public void setInitialized(Boolean i){
		this.initialized = i;
	}
	
	public Boolean getInitialized(){
		return this.initialized;
	}

	private ArrayList<UserModel> week;
	
	public void setWeek(ArrayList<UserModel> week){
		this.week = week;
	}
	
	public ArrayList<UserModel> getWeek(){
		return this.week;
	}

	private ArrayList<UserModel> month;
	
	public void setMonth(ArrayList<UserModel> month){
		this.month = month;
	}
	
	public ArrayList<UserModel> getMonth(){
		return this.month;
	}
	
	private ArrayList<UserModel> allTime;
	
	public void setAllTime(ArrayList<UserModel> allTime){
		this.allTime = allTime;
	}
	
	public ArrayList<UserModel> getAllTime(){
		return this.allTime;
	}
	
	/**
	 * Clears all three cached leaderboards when the score beats any one stored score. For example,
	 * with weekly 500, monthly 900 and score 600, 600 > 500, so every list becomes null until it
	 * is set again.
	 */
	public void checkScore(int score){
		if (score > this.weeklyScore || score > this.monthlyScore || score > this.alltimeScore){
			this.week = null;
			this.month = null;
			this.allTime = null;			
		}
	}

	private String photo;
	public void setPhoto(String photo){
		this.photo = photo;
	}

	public String getPhoto(){
		return this.photo;
	}

	private String lastName;
	public void setLastName(String name){
		this.lastName = name;
	}
	
	public String getLastName(){
		return this.lastName;
	}
	
	private ArrayList<UserModel> wheelOfFortuneWinners;
	private int wheelOfFortuneId;
	
	public Boolean getPlayWheelOfFortune(){
		// With no wheel timer yet the wheel cannot be played. Otherwise it opens once the current
		// time passes the stored moment.
		if (cal == null) return false;
		return Calendar.getInstance().after(cal);
	}
	
	private Calendar cal;

	private Boolean invalid = false;
	private int pdAdded;
	private int wheelTime;
	
	public void setWheelOfFortuneWinners(ArrayList<UserModel> wheelOfFortuneWinners){
		this.wheelOfFortuneWinners = wheelOfFortuneWinners;
	}
	
	public ArrayList<UserModel> getWheelOfFortuneWinners(){
		return this.wheelOfFortuneWinners;
	}
	
	public void setWheelOfFortuneId(int wheelOfFortuneId){
		this.wheelOfFortuneId = wheelOfFortuneId;
	}
	
	public int getWheelOfFortuneId(){
		return this.wheelOfFortuneId;
	}
	
	public void setChips(int chips){
		this.chips = chips;
	}
	
	public int getChips(){
		return this.chips;
	}

	public void setInvalid(Boolean invalid){
		this.invalid = invalid;
	}
	
	public Boolean getInvalid(){
		return this.invalid;
	}
	
	public void setPowerDice(int pd){
		this.powerDice = pd;
	}
	
	public int getPowerDice(){
		return this.powerDice;
	}

	public void setPayPal(PayPal pp){
		payPal = pp;
	}
	
	public void initPaypal(Context ctx){
		if (!this.paypalInitialized){
			// Runs once, so later calls keep the existing instance even with a different context.
			this.payPal = PayPal.initWithAppID(ctx, "APP-XXXXXXXXXXXXXXXXX", 2);
			this.paypalInitialized = true;
		}
	}
	
	public PayPal getPayPal(){
		return payPal;
	}
	
	public void addChips(int chips){
		// Adds to the stored value as it is, so setChips must load a balance first or the -1
		// marker would be added to.
		this.chips += chips;
	}
	
	public void usePowerDice(){
		// No lower bound is applied here, so checking that a die is left is up to the caller.
		this.powerDice--;
	}

	public void setLoggedIn(boolean loggedIn) {
		if (loggedIn)
			Log.d("som", "loggedIn");
		this.loggedIn = loggedIn;
	}
	
	public boolean isLoggedIn(){
		return loggedIn;
	}

	public boolean isInitialized(){
		return this.chips != -1;
	}

	public int getWonPoints() {
		return wonPoints;
	}

	public void setWonPoints(int wonPoints) {
		this.wonPoints = wonPoints;
	}

	public int getLostPoints() {
		return lostPoints;
	}

	public void setLostPoints(int lostPoints) {
		this.lostPoints = lostPoints;
	}

	public void setWheelGame(int time) {
		// Schedules the wheel the given number of seconds from now. For example, time 3600 sets it
		// one hour ahead, and getPlayWheelOfFortune turns true after that.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, time);
		this.cal = cal;
		wheelTime = time;
	}

	public Calendar getWheelGame() {
		return cal;
	}

	public void setWheelPDAdded(int pds) {
		// Records the wheel prize and also credits it. For example, 3 power dice plus pds 2 gives
		// 5, and getWheelPDAdded returns 2.
		pdAdded = pds;
		powerDice += pds;
	}

	public int getWheelPDAdded(){
		return pdAdded;
	}

	public boolean isLowChipsShown(){
		return lowChipsShown;
	}

	public void setLowChipsShown(boolean shown){
		this.lowChipsShown = shown;
	}

	public boolean isLowPDShown(){
		return lowPDShown;
	}

	public void setLowPDShown(boolean shown){
		this.lowPDShown = shown;
	}

}
