/*
 * Stand-in for AndEngine's IGameInterface: the game's lifecycle steps and their callbacks, written
 * from this project's calls.
 */
package org.andengine.ui;

import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;

/**
 * Game lifecycle hooks; each creation step reports completion through its callback, and that call
 * starts the next step.
 */
public interface IGameInterface {
	public EngineOptions onCreateEngineOptions();

	public void onCreateResources(OnCreateResourcesCallback pOnCreateResourcesCallback) throws Exception;

	public void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback) throws Exception;

	public void onPopulateScene(Scene pScene, OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception;

	public void onDestroyResources() throws Exception;

	public static interface OnCreateResourcesCallback {
		public void onCreateResourcesFinished();
	}

	public static interface OnCreateSceneCallback {
		public void onCreateSceneFinished(Scene pScene);
	}

	public static interface OnPopulateSceneCallback {
		public void onPopulateSceneFinished();
	}
}
