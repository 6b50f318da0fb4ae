/*
 * Runs once the OK button's parent has been laid out. It enables the button and installs a
 * TouchDelegate so that taps anywhere in the parent reach OK.
 */
package com.brivirel.myclockfree.widget.clock;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

class OkTouchAreaTask implements Runnable {
	final ClockWidgetSettingsActivity activity;
	final View parentView;

	OkTouchAreaTask(ClockWidgetSettingsActivity activity, View parentView) {
		this.activity = activity;
		this.parentView = parentView;
	}

	@Override
	public void run() {
		Rect r = new Rect();
		activity.okButton.setEnabled(true);
		parentView.getHitRect(r);
		// getHitRect gives the parent's bounds in its own parent's coordinates. Shifting them to
		// the origin yields local bounds, so (10,20,110,70) becomes (0,0,100,50).
		r.right -= r.left;
		r.bottom -= r.top;
		r.top = 0;
		r.left = 0;
		parentView.setTouchDelegate(new TouchDelegate(r, activity.okButton));
	}
}
