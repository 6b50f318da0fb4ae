package com.brivirel.myclockfree.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.analytics.Analytics;
import com.brivirel.myclockfree.notification.AlarmNotifier;
import com.brivirel.myclockfree.receiver.CheckNextAlarmReceiver;
import com.brivirel.myclockfree.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The next-day alarm check: on the chosen days at the chosen time (21:00 and Sunday unless set
 * otherwise) the user is reminded when no alarm rings the next day.
 */
public class AlarmCheckScheduler {

	private static final int REQUEST_CODE = 335;

	private final AppSettings settings = ClockApplication.getSharedStorage();

	public ArrayList<Integer> getAlarmDays() {
		return settings.getIntList("settings_adv_check_next_alarm_days", new ArrayList<Integer>(Arrays.asList(1)));
	}

	private boolean isEnabled(ArrayList<Integer> days) {
		return settings.getFlag("settings_adv_check_next_alarm", true) && days.size() > 0;
	}

	private Calendar getCheckTime() {
		Calendar c = TimeUtils.getCalendar();
		c.set(Calendar.HOUR_OF_DAY, settings.getInt("settings_adv_check_next_alarm_hour", 21));
		c.set(Calendar.MINUTE, settings.getInt("settings_adv_check_next_alarm_minute", 0));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * @return true when an active alarm rings tomorrow
	 */
	public boolean hasEventTomorrow() {
		Calendar start = TimeUtils.getCalendar();
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		start.add(Calendar.DATE, 1);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DATE, 1);
		return !new AlarmDao().getAlarmsBetween(start.getTimeInMillis(), end.getTimeInMillis()).isEmpty();
	}

	/**
	 * Sets the next check, on the first chosen day whose check time is still ahead, or cancels it
	 * when the check is off.
	 */
	public void scheduleCheck() {
		Context context = ClockApplication.getAppContext();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent operation = PendingIntent.getBroadcast(context, REQUEST_CODE,
				new Intent(context, CheckNextAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		ArrayList<Integer> days = getAlarmDays();
		if (!isEnabled(days)) {
			alarmManager.cancel(operation);
			return;
		}
		Calendar check = getCheckTime();
		for (int i = 0; i < 8; i++, check.add(Calendar.DATE, 1)) {
			if (check.getTimeInMillis() > System.currentTimeMillis() && days.contains(check.get(Calendar.DAY_OF_WEEK))) {
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, check.getTimeInMillis(), operation);
				return;
			}
		}
		alarmManager.cancel(operation);
	}

	/**
	 * At check time: reminds the user when today is a chosen day and no alarm rings tomorrow.
	 */
	public void ensureCheckAlarm() {
		ArrayList<Integer> days = getAlarmDays();
		if (isEnabled(days) && days.contains(TimeUtils.getCalendar().get(Calendar.DAY_OF_WEEK)) && !hasEventTomorrow()) {
			new AlarmNotifier(ClockApplication.getAppContext()).showNextDayAlarmCheck();
			Analytics.logNextDayAlarmCheck(days);
		}
	}

	/**
	 * @return the check time and days, e.g. "9:00 PM, Sunday"
	 */
	@Override
	public String toString() {
		return TimeUtils.formatTime(getCheckTime().getTimeInMillis()) + ", " + DayOfWeekDao.formatDays(getAlarmDays(), ", ");
	}
}
