/*
 * Shows or cancels the go-to-sleep reminder notification for the next alarm, depending on the
 * stored go-to-sleep setting.
 */
package com.brivirel.myclockfree.data;

import android.content.Context;

import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.notification.AlarmNotifier;

import java.util.ArrayList;

public class SleepModeController {
	private ArrayList<Integer> days = new ArrayList<Integer>();

	private boolean sleepCheckEnabled;

	private AppSettings settings = ClockApplication.getSharedStorage();

	/**
	 * Static, so all instances share it; it stays 0 until a reminder is first shown.
	 */
	public static long lastAlarmId = 0;
	
	private final Context context;
	
	public SleepModeController() {
		context = ClockApplication.getAppContext();
		
		// Runs before loadSleepCheck so that a setting never stored is written as true before it
		// is read.
		ensureDefaultSettings();
		loadSleepCheck();
	}

	public void refreshSleepState() {
		AlarmNotifier notifier = new AlarmNotifier(ClockApplication.getAppContext());
		notifier.cancelGotoSleepReminder();
	}

	private void ensureDefaultSettings() {
		if (settings.contains("settings_adv_check_goto_sleep") == false) {
			settings.setCheckGoToSleep(true);
		}

	}

	private void loadSleepCheck() {
		// Read only once, here; a later change to the setting is seen only by a new instance.
		sleepCheckEnabled = settings.isCheckGoToSleep();
	}

	public void updateSleepForAlarm(PreAlarmAlarm nextAlarm) {
		// A reminder is shown only when checking is on and the alarm id differs from the last one;
		// a repeated call for the same alarm, or any call with checking off, cancels the reminder
		// instead.
		if (sleepCheckEnabled && lastAlarmId != nextAlarm.getId()) {
			lastAlarmId = nextAlarm.getId();

			AlarmNotifier notifier = new AlarmNotifier(ClockApplication.getAppContext());
			notifier.cancelGotoSleepReminder();

			notifier.showGotoSleepReminder(nextAlarm);
		} else {
			refreshSleepState();
		}
	}
}
