/*
 * Stand-in for AndEngine's Engine, written from this project's calls. Its "update thread" is the
 * main looper: while started, it updates every UPDATE_INTERVAL_MS ms of SystemClock.uptimeMillis
 * (so Robolectric's ShadowLooper.idleFor drives it), with the seconds elapsed since the last
 * update. An update first runs the Runnables given to runOnUpdateThread, then the scene (its
 * update handlers, then its entities' modifiers and children). Touches on the engine's view are
 * mapped from view pixels to the camera's rectangle and handed to the scene at once.
 */
package org.andengine.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Engine {
	public static final long UPDATE_INTERVAL_MS = 1000 / 60;

	private final Camera mCamera;
	private final FontManager mFontManager = new FontManager();
	private final TextureManager mTextureManager = new TextureManager();
	private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
	private final SoundManager mSoundManager = new SoundManager();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
	private Scene mScene;
	private Vibrator mVibrator;
	private boolean mRunning;
	private long mLastUpdate;

	private final Runnable mUpdate = new Runnable() {
		@Override
		public void run() {
			final long now = SystemClock.uptimeMillis();
			final float seconds = (now - Engine.this.mLastUpdate) / 1000f;
			Engine.this.mLastUpdate = now;
			Engine.this.mHandler.postDelayed(this, UPDATE_INTERVAL_MS);
			Engine.this.onUpdate(seconds);
		}
	};

	public Engine(final EngineOptions pEngineOptions) {
		this.mCamera = pEngineOptions == null ? null : pEngineOptions.getCamera();
	}

	public void start() {
		if (!this.mRunning) {
			this.mRunning = true;
			this.mLastUpdate = SystemClock.uptimeMillis();
			this.mHandler.postDelayed(this.mUpdate, UPDATE_INTERVAL_MS);
		}
	}

	public void stop() {
		this.mRunning = false;
		this.mHandler.removeCallbacks(this.mUpdate);
	}

	public void onUpdate(final float pSecondsElapsed) {
		final ArrayList<Runnable> runnables;
		synchronized (this.mUpdateThreadRunnables) {
			runnables = new ArrayList<Runnable>(this.mUpdateThreadRunnables);
			this.mUpdateThreadRunnables.clear();
		}
		for (final Runnable runnable : runnables) {
			runnable.run();
		}
		if (this.mScene != null) {
			this.mScene.onUpdate(pSecondsElapsed);
		}
	}

	public void runOnUpdateThread(final Runnable pRunnable) {
		synchronized (this.mUpdateThreadRunnables) {
			this.mUpdateThreadRunnables.add(pRunnable);
		}
	}

	/**
	 * Hands a touch on pView to the scene, in camera coordinates. Always consumed, so the gesture's
	 * later events arrive too.
	 */
	public boolean onTouchEvent(final View pView, final MotionEvent pEvent) {
		if (this.mScene != null) {
			float x = pEvent.getX(), y = pEvent.getY();
			if (this.mCamera != null && pView.getWidth() > 0 && pView.getHeight() > 0) {
				x = this.mCamera.getXMin() + x * this.mCamera.getWidth() / pView.getWidth();
				y = this.mCamera.getYMin() + y * this.mCamera.getHeight() / pView.getHeight();
			}
			this.mScene.onSceneTouchEvent(new TouchEvent(x, y, pEvent.getActionMasked()));
		}
		return true;
	}

	public boolean enableVibrator(final Context pContext) {
		this.mVibrator = (Vibrator) pContext.getSystemService(Context.VIBRATOR_SERVICE);
		return this.mVibrator != null;
	}

	/**
	 * Vibrates with the pattern (see Vibrator.vibrate); nothing happens before enableVibrator.
	 */
	public void vibrate(final long[] pPattern, final int pRepeat) {
		if (this.mVibrator != null) {
			this.mVibrator.vibrate(pPattern, pRepeat);
		}
	}

	public Scene getScene() {
		return this.mScene;
	}

	public void setScene(final Scene pScene) {
		this.mScene = pScene;
	}

	public FontManager getFontManager() {
		return this.mFontManager;
	}

	public TextureManager getTextureManager() {
		return this.mTextureManager;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return this.mVertexBufferObjectManager;
	}

	public SoundManager getSoundManager() {
		return this.mSoundManager;
	}
}
