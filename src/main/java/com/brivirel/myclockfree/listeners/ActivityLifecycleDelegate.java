package com.brivirel.myclockfree.listeners;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.brivirel.myclockfree.utils.AdjustHelper;

/**
 * What every screen does with its lifecycle besides its own work: the attribution SDK follows
 * the screen in front. App sessions are followed by AppSessionTracker.
 */
public class ActivityLifecycleDelegate {
	public ActivityLifecycleDelegate(Activity activity) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onResume() {
		AdjustHelper.resumeTracking();
	}

	public void onPause() {
		AdjustHelper.pauseTracking();
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}
}
