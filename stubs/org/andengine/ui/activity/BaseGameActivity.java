/*
 * Stand-in for AndEngine's BaseGameActivity, written from this project's calls. onCreate makes the
 * Engine from onCreateEngineOptions (a full-screen one hides the title and status bars) and shows
 * a plain View filling the window (nothing is drawn on it); its touches go to the engine (see
 * Engine.onTouchEvent). The first onResume creates the
 * game: onCreateResources, then on its callback onCreateScene, then on that one the scene becomes
 * the engine's and onPopulateScene runs. Each onResume starts the engine's updates, onPause stops
 * them; onDestroy stops them and calls onDestroyResources (if the game was created).
 */
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.IGameInterface;

public abstract class BaseGameActivity extends Activity implements IGameInterface {
	private Engine mEngine;
	private boolean mGameCreated;

	private final GameCallbacks mGameCallbacks = new GameCallbacks();

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		final EngineOptions options = this.onCreateEngineOptions();
		this.mEngine = new Engine(options);
		if (options != null && options.isFullscreen()) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		final View view = new View(this) {
			@Override
			public boolean onTouchEvent(final MotionEvent pEvent) {
				return BaseGameActivity.this.mEngine.onTouchEvent(this, pEvent);
			}
		};
		this.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!this.mGameCreated) {
			this.mGameCreated = true;
			try {
				this.onCreateResources(this.mGameCallbacks);
			} catch (final Exception e) {
				throw new RuntimeException(e);
			}
		}
		this.mEngine.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.mEngine.stop();
	}

	@Override
	protected void onDestroy() {
		this.mEngine.stop();
		if (this.mGameCreated) {
			try {
				this.onDestroyResources();
			} catch (final Exception e) {
				throw new RuntimeException(e);
			}
		}
		this.mEngine.getSoundManager().release();
		super.onDestroy();
	}

	@Override
	public void onDestroyResources() throws Exception {
	}

	public Engine getEngine() {
		return this.mEngine;
	}

	public FontManager getFontManager() {
		return this.mEngine.getFontManager();
	}

	public TextureManager getTextureManager() {
		return this.mEngine.getTextureManager();
	}

	public SoundManager getSoundManager() {
		return this.mEngine.getSoundManager();
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return this.mEngine.getVertexBufferObjectManager();
	}

	public void runOnUpdateThread(final Runnable pRunnable) {
		this.mEngine.runOnUpdateThread(pRunnable);
	}

	public boolean enableVibrator() {
		return this.mEngine.enableVibrator(this);
	}

	private class GameCallbacks implements OnCreateResourcesCallback, OnCreateSceneCallback, OnPopulateSceneCallback {
		@Override
		public void onCreateResourcesFinished() {
			try {
				BaseGameActivity.this.onCreateScene(this);
			} catch (final Exception e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onCreateSceneFinished(final Scene pScene) {
			BaseGameActivity.this.mEngine.setScene(pScene);
			try {
				BaseGameActivity.this.onPopulateScene(pScene, this);
			} catch (final Exception e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onPopulateSceneFinished() {
		}
	}
}
