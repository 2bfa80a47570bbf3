/*
 * Plays game sound effects through one SoundPool, mapping the public sound constants to pool
 * sample ids. loadSounds must run first: it creates the pool, reads the muted flag from the prefs
 * SharedPreferences and, three seconds later, loads the samples on a background AsyncTask.
 * playSound records each stream id it starts so that stopAllSounds can stop them, and setMuted
 * saves the flag and stops every sound when muting.
 */
package viral.farkle.farklemobile.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import viral.farkle.farklemobile.R;

public class SoundManager {

	private static SoundManager instance = null;

	private SoundPool soundPool;
	/**
	 * Maps the constants below to the sample ids returned by SoundPool.load; only SoundLoaderTask
	 * fills it.
	 */
	private ConcurrentHashMap<Integer, Integer> soundPoolMap;
	private Context context;

	private Boolean muted = false;

	/**
	 * Keys for playSound; only the ids passed to addSound in SoundLoaderTask get a sample, and
	 * playing any other id returns 0.
	 */
	public final static int APPLAUSE = 0;
	public final static int CASH = 1;
	public final static int DICE_DOCK_DOWN = 2;
	public final static int DICE_DOCK_UP = 3;
	public final static int END_GAME = 4;
	public final static int ERROR_1 = 5;
	public final static int FARKLE = 6;
	public final static int THREEPAIR = 7;
	public final static int THREESAME = 8;
	public final static int THREESAME_X2 = 9;
	public final static int THREESAME_X3 = 10;
	public final static int THREESAME_X4 = 11;
	public final static int FREE_ROLL = 12;
	public final static int MAXSCORE = 13;
	public final static int NEW_GAME = 14;
	public final static int ROLL = 15;
	public final static int SHAKER = 16;
	public final static int SHAKER_ONE = 17;
	public final static int STRAIGHT = 18;
	public final static int SWISH_DOWN = 19;
	public final static int SWISH_UP = 20;
	public final static int WHEEL_ROTATE = 21;
	public final static int WHEEL_WIN = 22;	
	public final static int WHEEL_TICK = 23;
	public final static int SHAKER_LEFT = 24;
	public final static int SHAKER_RIGHT = 25;
	public final static int CHIP_RAISE = 26;
	public final static int TIMER = 27;
	public final static int POWER = 28;
	
	/**
	 * Stream ids started by playSound, kept until stopAllSounds clears them; copy-on-write lets
	 * that loop run while other threads add ids.
	 */
	private volatile CopyOnWriteArrayList<Integer> sounds = new CopyOnWriteArrayList<Integer>();

	protected SoundManager() {
		// Exists only to defeat instantiation.
	}

	/**
	 * The body runs only once, since later calls find soundPool set. The Handler posts to the
	 * calling thread's looper, so this must be called on a thread that has one, such as the main
	 * thread.
	 */
	public void loadSounds(final Context c) {
		if (soundPool == null) {

			context = c;
			soundPool = new SoundPool(8,AudioManager.STREAM_MUSIC, 100);
			soundPoolMap = new ConcurrentHashMap<Integer, Integer>();

			SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
			muted = prefs.getBoolean("muted", false);
			
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					SoundLoaderTask task = new SoundLoaderTask(c);
					// On Honeycomb and later the task runs on the thread-pool executor; older
					// versions use execute.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else task.execute();
				}
				
			},3000);
			
		}
	}

	private class SoundLoaderTask extends AsyncTask<Void,Void,Void> {

		private final Context c;
		public SoundLoaderTask(Context c) {
			this.c = c;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			addSound(c, APPLAUSE, R.raw.applause);
			addSound(c, END_GAME, R.raw.end_game);
			addSound(c, ERROR_1, R.raw.error_1);
			addSound(c, MAXSCORE, R.raw.maxscore);
			addSound(c, SWISH_DOWN, R.raw.swish_down);
			addSound(c, SWISH_UP, R.raw.swish_up);
			addSound(c, SHAKER_LEFT, R.raw.shaker_left);
			addSound(c, SHAKER_RIGHT, R.raw.shaker_right);
			addSound(c, CHIP_RAISE, R.raw.chip_raise);
			return null;
		}
	}

	/**
	 * Returns -1 when muted or before loadSounds, 0 when the sample is not in the map yet, and
	 * otherwise the id from SoundPool.play.
	 */
	public int playSound(int sound, Boolean loop, int priority) {
		int streamId = -1;
		if(!muted && soundPoolMap != null && soundPool != null) {
			AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			
			// Plays at the music stream's current share of its maximum: a volume of 7 out of 15
			// gives about 0.47 on both channels.
			float volume = streamVolumeCurrent / streamVolumeMax;

			try {
				// A loop value of -1 repeats until stopped, 0 plays once, and the rate 1 is normal
				// speed.
				streamId = soundPool.play(soundPoolMap.get(sound), volume, volume, priority, loop ? -1 : 0, 1f);
				sounds.add(streamId);
			}
			catch (NullPointerException ex) {
				// sound not loaded yet
				streamId = 0;
			}
		}
		return streamId;
	}

	public int playSound(int sound) {
		return playSound(sound, false, 1);
	}
	
	public int playSound(int sound, int priority) {
		return playSound(sound, false, priority);
	}
	
	private void addSound(Context c, int snd_id, int res_id) {
		soundPoolMap.put(snd_id, soundPool.load(c, res_id, 1));
	}
	
	public static SoundManager getInstance(){
		if(instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}

	/**
	 * Needs the context set by loadSounds; commit writes the flag before returning.
	 */
	public void setMuted(Boolean muted) {
		this.muted = muted;
		SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("muted", muted).commit();
		if(muted) this.stopAllSounds();
	}

	public Boolean getMuted() {
		return this.muted;
	}

	public void stopSound(int stream_id) {
		soundPool.stop(stream_id);
	}

	public void stopAllSounds() {
		for(int i=0;i<sounds.size();i++) {
			soundPool.stop(sounds.get(i));
		}
		// Clearing after the loop means only streams started since the last call are stopped next
		// time.
		sounds.clear();
	}

}
