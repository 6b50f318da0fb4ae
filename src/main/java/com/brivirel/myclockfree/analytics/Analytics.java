/*
 * Sends app usage events to the Flurry analytics SDK through static methods. Each method builds a
 * string-to-string parameter map and logs it under a fixed event name. Most methods copy their
 * arguments into the map. A few derive values first: screen timeouts from the shared AppSettings
 * storage, alarm counts from AlarmDao, and day flags from a list of Calendar day numbers. The
 * session and timed-event methods wrap FlurryAgent's lifecycle calls, so startSession pairs with
 * endSession per Activity and startMainTimedEvent pairs with endTimedEvents.
 */
package com.brivirel.myclockfree.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.data.AlarmDao;
import com.brivirel.myclockfree.data.PreAlarmAlarm;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Analytics {
	/**
	 * Set by startMainTimedEvent and cleared, together with adsTimerRunning, by endTimedEvents; it
	 * is static, so one value is shared by the whole process.
	 */
	private static boolean mainTimerRunning = false;
	private static boolean adsTimerRunning = false;
	
	/**
	 * Maps a java.util.Calendar day constant (SUNDAY = 1 through SATURDAY = 7) to a three-letter
	 * key; any other value falls through the switch and yields "n/a".
	 */
	private static String dayName(int day) {
		String name = "n/a";
		switch (day) {
		case Calendar.SUNDAY:
			name = "sun";
			break;
		case Calendar.MONDAY:
			name = "mon";
			break;
		case Calendar.TUESDAY:
			name = "tue";
			break;
		case Calendar.WEDNESDAY:
			name = "wed";
			break;
		case Calendar.THURSDAY:
			name = "thu";
			break;
		case Calendar.FRIDAY:
			name = "fri";
			break;
		case Calendar.SATURDAY:
			name = "sat";
			break;
		}
		return name;
	}
	
	public static void startMainTimedEvent() {
		mainTimerRunning = true;
		Map<String, String> params = new HashMap<String, String>();
		// The third argument marks this as a timed event, so Flurry measures its duration until
		// endTimedEvent("SL Main") is called in endTimedEvents.
		FlurryAgent.logEvent("SL Main", params, true);
	}
	
	public static void startSession(Activity activity) {
		FlurryAgent.onStartSession(activity);
	}
	
	public static void logWeather(String status) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("status", status);
		FlurryAgent.logEvent("GetWeather", params);
	}

	/**
	 * Converts a Bundle to Flurry parameters by calling toString on each value, so numbers and
	 * booleans arrive as text, e.g. an int 3 becomes "3".
	 */
	public static void logBundleEvent(String id, Bundle bundle) {
		Map<String, String> params = null; 
		if (bundle != null && bundle.size() != 0) {
			params = new HashMap<String, String>(bundle.size());
			for (String key : bundle.keySet()) {
				Object value = bundle.get(key);
				params.put(key, value.toString());
			}	
		}
			
		// A null or empty bundle leaves params null, and the event is then logged through the
		// overload that takes no parameters.
		if (params != null) {
			FlurryAgent.logEvent(id, params);
		} else {
			FlurryAgent.logEvent(id);
		}
	}
	
	public static void logSleepTimerSet(String period, String soundType, String eventCleared) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("period", period);
		params.put("soundType", soundType);
		params.put("eventCleared", eventCleared);
		FlurryAgent.logEvent("SleepTimerSet", params);
	};
	
	public static void logWidgetSet(String clockFace, String clockColor, String widgetSize, 
			String showAlarm, String showSeconds) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("clock_face", clockFace);
		params.put("clock_color", clockColor);
		params.put("widget_size", widgetSize);
		params.put("show_alarm", showAlarm);
		params.put("show_seconds", showSeconds);
		FlurryAgent.logEvent("WidgetSet", params);
	};
	
	public static void logAlarmSet(String period, String soundType, String vibration, 
			String fadeIn,
			String noteSet, String snooze) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("period", period);
		params.put("soundType", soundType);
		params.put("vibration", vibration);
		params.put("Fade in", fadeIn);
		params.put("noteSet", noteSet);
		params.put("snooze", snooze);
		// Only this event is wrapped in a try/catch; if logEvent fails here, its stack trace is
		// printed instead of the exception reaching the caller.
		try {
			FlurryAgent.logEvent("AlarmSet", params);
		} catch (Exception ex) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
		}
	};
	
	/**
	 * An empty list sends a single "none"="true" parameter; any other list sends all seven day
	 * keys, each with "true" or "false".
	 */
	public static void logNextDayAlarmCheck(ArrayList<Integer> days) {
		Map<String, String> params = new HashMap<String, String>();
		if (days.size() == 0) {
			params.put("none", "true");
		} else {
			// Walks the Calendar day constants in order; e.g. days [2, 6] gives mon and fri "true"
			// and the other five "false". Values outside 1..7 in the list are ignored.
			for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; ++i) {
				params.put(dayName(i), (days.contains(i))? "true" : "false");
			}
		}
		
		FlurryAgent.logEvent("Next Day Alarm Check", params);
	};
	
	/**
	 * Ends both timed events by name and clears both flags, whether or not either event was
	 * started.
	 */
	public static void endTimedEvents() {
		FlurryAgent.endTimedEvent("SL Main");
		FlurryAgent.endTimedEvent("SL Main Ads");
		mainTimerRunning = false;
		adsTimerRunning = false;
	
	}
	
	public static void endSession(Activity activity) {
		FlurryAgent.onEndSession(activity);
	}

	public static void logRunningInNightStand(String runningPeriod) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("runningPeriod", runningPeriod);
		FlurryAgent.logEvent("RunningInNightStand", params);
	}

	public static void logRestartAfterKill() {
		FlurryAgent.logEvent("Restart After Kill");
	}

	public static void logOrientationOnClose(String orientation) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orientation", orientation);
		FlurryAgent.logEvent("TOrientationOnClose", params);
	}

	public static void logScreenLockPower(){
		String mins = "";
		Map<String, String> params = new HashMap<String, String>(1);
		AppSettings s = ClockApplication.getSharedStorage();
		// getNightstandInterval(true) picks the on-power interval index and getSecondsForIndex
		// turns it into seconds; the battery variant below passes false.
		int sec = s.getSecondsForIndex(s.getNightstandInterval(true));
		// Zero seconds is reported as "never"; other values become whole minutes by integer
		// division, so 300 gives "5" and 90 gives "1".
		if (sec == 0) {
			mins = "never";
		} else {
			mins = "" + sec / 60;
		}
		params.put("timeout", mins);
		FlurryAgent.logEvent("Prevent screen from locking on power", params);
	}

	public static void logOrientationOnAlarm(String orientation) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orientation", orientation);
		FlurryAgent.logEvent("TOrientationOnAlarm", params);
	}
	
	public static void logScreenLockBattery(){
		String mins = "";
		Map<String, String> params = new HashMap<String, String>(1);
		AppSettings s = ClockApplication.getSharedStorage();
		int sec = s.getSecondsForIndex(s.getNightstandInterval(false));
		if (sec == 0) {
			mins = "never";
		} else {
			mins = "" + sec / 60;
		}
		params.put("timeout", mins);
		FlurryAgent.logEvent("Prevent screen from locking on battery", params);
	}

	public static void logTorchUsed(String times) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("times", times);
		FlurryAgent.logEvent("TourchUsed", params);
	}

	/**
	 * Reads every alarm through a new AlarmDao and counts the ones whose isActive is true,
	 * alongside the total.
	 */
	public static void logAlarmCounts() {
		int active = 0;
		int all = 0;

		AlarmDao alarmDao = new AlarmDao();
		ArrayList<PreAlarmAlarm> alarms = alarmDao.getAllAlarms();
		// A null or empty result leaves both counts at zero, so the event is still logged with "0"
		// and "0".
		if (alarms != null && alarms.size() > 0) {
			for (PreAlarmAlarm a : alarms) {
				if (a.isActive()) {
					++active;
				}
				++all;
			}
		}
		Map<String, String> params = new HashMap<String, String>(2);
		params.put("Active alarms", String.valueOf(active));
		params.put("All alarms", String.valueOf(all));

		FlurryAgent.logEvent("Number of alarms", params);
	}

	public static void logInfoTapped(String times) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("times", times);
		FlurryAgent.logEvent("InfoTapped", params);
	}

	public static void logPopularSkins(String clock) {
		Map<String, String> params = new HashMap<String, String>(1);
		params.put("clock", clock);
		FlurryAgent.logEvent("Popular skins", params);
	}

	public static void logTimePickerType(String picker_type) {
		Map<String, String> params = new HashMap<String, String>(1);
		params.put("picker_type", picker_type);
		FlurryAgent.logEvent("TimePicker type", params);
	}

	public static void logDeepLinkSource(String source) {
		Map<String, String> params = new HashMap<String, String>(1);
		params.put("source", source);
		FlurryAgent.logEvent("Deep Link Source", params);
	}
}
