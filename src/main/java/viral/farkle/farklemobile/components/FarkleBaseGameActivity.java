/*
 * AndEngine game activity base that gives game screens the same slide transitions and analytics
 * start and stop calls as BaseActivity. The engine options here are null and the resource and
 * scene callbacks are empty, which leaves them to subclasses. No shared managers or scale factors
 * are set up in this class.
 */
package viral.farkle.farklemobile.components;

import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;

import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.ui.IGameInterface;
import org.andengine.ui.activity.BaseGameActivity;

import viral.farkle.farklemobile.R;

public class FarkleBaseGameActivity extends BaseGameActivity {
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// Called after super.onCreate, so the entry transition is overridden for this activity.
		setInAnimation();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onPause() {
		// Set before super.onPause, so leaving this screen slides the other way from entering it.
		setOutAnimation();
		super.onPause();
	}

	protected void setOutAnimation() {
		overridePendingTransition(R.anim.pull_in_from_left,
				R.anim.pull_out_to_right);
	}

	protected void setInAnimation() {
		overridePendingTransition(R.anim.pull_in_from_right,
				R.anim.pull_out_to_left);
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		return null;
	}

	@Override
	public void onCreateResources(
			IGameInterface.OnCreateResourcesCallback pOnCreateResourcesCallback)
			throws Exception {

	}

	@Override
	public void onCreateScene(IGameInterface.OnCreateSceneCallback pOnCreateSceneCallback)
			throws Exception {

	}

	@Override
	public void onPopulateScene(Scene pScene,
			IGameInterface.OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {

	}

}
