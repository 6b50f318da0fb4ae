package com.brivirel.myclockfree.widget.clock;

import android.os.Handler;
import android.os.Looper;

/**
 * Redraws the settings screen's widget preview once a second while the screen is started.
 */
class WidgetTicker implements Runnable {

	private final ClockWidgetSettingsActivity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());

	WidgetTicker(ClockWidgetSettingsActivity activity) {
		this.activity = activity;
	}

	void start() {
		handler.removeCallbacks(this);
		handler.post(this);
	}

	void stop() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		activity.refreshWidget();
		handler.postDelayed(this, 1000);
	}
}
