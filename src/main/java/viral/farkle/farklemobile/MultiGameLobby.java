/*
 * Runs the lobby for random multiplayer matches. The player picks a chip stake from a fixed list
 * and toggles powers, and each choice is pushed into FoxManager; the powers choice is also saved
 * in the "prefs" store. On resume, if StateManager is initialized, the activity registers itself
 * as the connection listener and either connects while showing a preloader or shows the lobby at
 * once. Connection callbacks are posted through a Handler before the UI is touched. The back flag
 * marks that the user is leaving on purpose, so the idle-disconnect message is not shown then.
 */
package viral.farkle.farklemobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

import viral.farkle.farklemobile.components.BaseActivity;
import viral.farkle.farklemobile.components.Header;
import viral.farkle.farklemobile.components.IConnectionListener;
import viral.farkle.farklemobile.components.StyledButton;
import viral.farkle.farklemobile.components.StyledChipsTextView;
import viral.farkle.farklemobile.components.StyledTextView;
import viral.farkle.farklemobile.components.StyledToggleButton;
import viral.farkle.farklemobile.managers.FoxManager;
import viral.farkle.farklemobile.managers.StateManager;
import viral.farkle.farklemobile.utils.Animations;
import viral.farkle.farklemobile.utils.ScoreFormatter;

public class MultiGameLobby extends BaseActivity implements IConnectionListener {

	private FrameLayout lobby_ll;
	private ImageButton minus_btn;
	private Handler handler;
	private Header header;
	private int retries = 0;
	private StyledButton playGame_btn;
	private StyledTextView yes_tv, no_tv;
	private LinearLayout preloader_ll;

	private StyledToggleButton powers_tg;
	private StyledChipsTextView room_tv;
	private ImageButton plus_btn;
	private ImageView room_iv;
	/**
	 * Stakes in chips, filled in ascending order in onCreate; pos indexes this list and the plus
	 * and minus buttons step it.
	 */
	private ArrayList<Integer> rooms = new ArrayList<Integer>();
	/**
	 * Index of the selected room in rooms; updateRoom clamps it to 0..rooms.size()-1.
	 */
	private int pos = 0;
	/**
	 * True once the user leaves through back, Get More or Settings. onFoxConnectionError reads it
	 * to stay silent, and onResume resets it.
	 */
	private boolean back = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mult_game_lobby_view);
		
		ImageView preloader = (ImageView)findViewById(R.id.PreloaderImageView);
		Animations.preloader(preloader);
		
		playGame_btn = (StyledButton) findViewById(R.id.PlayGame);
		yes_tv = (StyledTextView) findViewById(R.id.PowerYesTextView);
		no_tv = (StyledTextView) findViewById(R.id.PowerNoTextView);
		preloader_ll = (LinearLayout) findViewById(R.id.ConnectingPreloader);
		lobby_ll = (FrameLayout) findViewById(R.id.LobbyLinearLayout);
		room_tv = (StyledChipsTextView)findViewById(R.id.RoomTextView);
		minus_btn = (ImageButton) findViewById(R.id.MinusButton);
		plus_btn = (ImageButton) findViewById(R.id.PlusButton);
		room_iv = (ImageView) findViewById(R.id.RoomImageView);

		powers_tg = (StyledToggleButton) findViewById(R.id.PowerToggle);
		powers_tg.setChangeListener(new StyledToggleButton.ToggleChangeListener() {

			@Override
			public void onChange(boolean state) {
				updatePowers(state);
			}
		});
		
		handler = new Handler();
		header = new Header(this, true, true);
			
		// A stake of 0 is shown as the free room. Every other stake is compared against the
		// player's chips in updateRoom.
		rooms.add(0);
		rooms.add(100);
		rooms.add(200);
		rooms.add(500);
		rooms.add(1000);
		
		// With pos 0 this shows "FREE ROOM", disables minus and sets FoxManager's chips to 0.
		updateRoom();
		
		SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
		// Powers default to on when nothing has been saved yet.
		boolean powers = prefs.getBoolean("powers", true);
		updatePowers(powers);
		powers_tg.setState(powers);

		FoxManager.getInstance().setPowers(powers);
	}
	
	/**
	 * The button is disabled so a second tap cannot start a second game; onResume enables it
	 * again. The stake sent to MultiGame is the chips of the selected room.
	 */
	public void onPlay(View view) {
		playGame_btn.setEnabled(false);
		Intent intent = new Intent(this, MultiGame.class);
		int chips = rooms.get(pos);
		intent.putExtra("chips", chips);
		intent.putExtra("mode", MultiGame.MODE_RANDOM);
		startActivity(intent);
	}
	
	
	protected void updatePowers(boolean state) {
		FoxManager.getInstance().setPowers(state);
		// The "white" and "green" tags swap between the two labels, so the selected option differs
		// from the other one; updateColor is then called on each label.
		yes_tv.setTag(state ? "white" : "green");
		no_tv.setTag(!state ? "white" : "green");
		yes_tv.updateColor();
		yes_tv.invalidate();
		no_tv.invalidate();
		no_tv.updateColor();
		SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
		// commit writes the value synchronously, so onCreate reads it back on the next launch.
		prefs.edit().putBoolean("powers", state).commit();
	}

	private void updateRoom() {

		// Clamps pos into range, e.g. 5 becomes 4 and -1 becomes 0 for the five rooms.
		pos = Math.max(Math.min(pos, rooms.size()-1), 0);
		// Each button is disabled at its end of the list, so plus and minus cannot step past it.
		minus_btn.setEnabled(pos!=0);
		plus_btn.setEnabled(pos!=rooms.size()-1);
		
		int chips = rooms.get(pos);
		if (chips==0)
			room_tv.setText("FREE ROOM");
		else
			room_tv.setText(ScoreFormatter.format(chips)+" chips");
		// Play and the open-table image require chips at least equal to the stake. With 150 chips,
		// the 100 room is open and the 200 room is closed.
		if (StateManager.getInstance().getChips() >= chips) {
			playGame_btn.setEnabled(true);
			room_iv.setImageResource(R.drawable.table_open);
		} else {
			playGame_btn.setEnabled(false);
			room_iv.setImageResource(R.drawable.table_closed);
		}
		// FoxManager gets the stake on every change, even when the room is closed.
		FoxManager.getInstance().setChips(chips);
	}
	
	public void onPlus(View view) {
		// Only an in-range pos is stepped; updateRoom clamps pos if the step leaves the list.
		if (pos<0 || pos>rooms.size()-1)
			return;
		pos++;
		updateRoom();
	}

	public void onMinus(View view) {
		if (pos<0 || pos>rooms.size()-1)
			return;
		pos--;
		updateRoom();
	}

	
	@Override
	protected void onResume() {
		// Coming back to the lobby, for example from Settings or a game, means later disconnects
		// should be reported again.
		back = false;
		// Re-enabled after onPlay disabled it; updateRoom below may disable it again if the stake
		// cannot be afforded.
		playGame_btn.setEnabled(true);
		// The lobby stays hidden until the connection state decides what to show.
		lobby_ll.setVisibility(View.GONE);
		super.onResume();
		if(StateManager.getInstance().isInitialized()){
			Log.d("is initialized","it is");
			FoxManager.getInstance().setListener(this);
			if(!FoxManager.getInstance().isConnected()){
				// The lobby is revealed later by onConnected, once onFoxConnected fires.
				FoxManager.getInstance().connect();		
				lobby_ll.setVisibility(View.GONE);
				preloader_ll.setVisibility(View.VISIBLE);
			}else{
				lobby_ll.setVisibility(View.VISIBLE);
			}
			header.update(this);
			updateRoom();
		}else{
			// Without initialized state the lobby cannot work, so the user is told and the screen
			// closes.
			Toast.makeText(this, "Couldn't connect to server, please check your internet connection", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected boolean checkInitUpdate() {
		return false;
	}



	@Override
	public void onFoxConnected() {
		// The handler was created in onCreate, so the Runnable runs on that thread's looper before
		// any view is changed.
		handler.post(new Runnable(){

			@Override
			public void run() {
				onConnected();				
			}
		
		});
	}

	protected void onConnected(){
		// With no friend id the random lobby is shown. Otherwise the activity goes straight into a
		// friend game without a transition animation.
		if(FoxManager.getInstance().getFriendId()==null){
			lobby_ll.setVisibility(View.VISIBLE);
			preloader_ll.setVisibility(View.GONE);
		}else{

			Intent friendIntent = new Intent(this, MultiGame.class);
			friendIntent.putExtra("mode", MultiGame.MODE_FRIEND);
			friendIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(friendIntent);
		}
	}

	@Override
	public void onFoxConnectionError() {
		// Errors that arrive after a deliberate exit are ignored, so no idle message appears.
		if (back)
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MultiGameLobby.this, "You have been disconnected due to idling", Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}
	
	public void onHeaderBack(View view) {
		back  = true;
		// back is set first, so a connection error reported during or after this disconnect is
		// ignored.
		FoxManager.getInstance().disconnect();
		this.finish();
	}
	
	@Override
	public void onGetMore(View view) {
		back  = true;
		FoxManager.getInstance().disconnect();
		super.onGetMore(view);
	}
	
	public void onSettings(View view) {
		back  = true;
		FoxManager.getInstance().disconnect();
		Intent intent = new Intent(this, Settings.class);
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Hardware back behaves like the header back button, and returning true consumes the
			// event.
			back = true;
			onHeaderBack(null);
		} else
			ret = super.onKeyDown(keyCode, event);
	    return ret;
	}
}
