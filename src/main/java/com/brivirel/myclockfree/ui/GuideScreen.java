/*
 * Decides whether the first-run guide should appear, from two stored flags, the app run count and
 * whether the alarm service is running. It shows only when the first-session flag is set, the
 * closed flag is not, the run count is zero and no alarm service runs.
 */
package com.brivirel.myclockfree.ui;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.utils.AppUtils;

public class GuideScreen {
	public static boolean shouldShowGuide(){
		return isOpenInFirstSession() && AppUtils.getRunCount() == 0 && !ClockApplication.getSharedStorage().isAlarmServiceRunning();
	}
	
	public static void setFirstSession(){
		ClockApplication.getSharedStorage().putFlag("guide_screen_first_session", true);
	}
	
	public static boolean isFirstSession(){
		return ClockApplication.getSharedStorage().getFlag("guide_screen_first_session", false);
	}
	
	public static void setClosed(){
		ClockApplication.getSharedStorage().putFlag("guide_screen_was_closed", true);
	}
	
	/**
	 * Any run count above zero also stores the closed flag, so this returns true from then on.
	 */
	public static boolean wasClosed(){
		if (AppUtils.getRunCount() > 0) {
			setClosed();
		}
		return ClockApplication.getSharedStorage().getFlag("guide_screen_was_closed", false);
	}
	
	private static boolean isOpenInFirstSession() {
		return isFirstSession() && !wasClosed();
	}
}
