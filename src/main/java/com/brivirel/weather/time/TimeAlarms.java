/*
 * Schedules the broadcast that marks time-dependent data stale. It sends the broadcast once right
 * away, then repeats it every quarter hour, aligned to quarter-hour boundaries of the corrected
 * clock from TimeManager. It also holds the shared interval constants and the list of time servers
 * that TimeManager tries.
 */
package com.brivirel.weather.time;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.brivirel.weather.config.AppLog;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TimeAlarms
{
	public static long		hourMillis			= DateUtils.HOUR_IN_MILLIS;
	public static long		dayMillis			= DateUtils.DAY_IN_MILLIS;
	public static long		minuteMillis		= 60000;
	public static long		quarterHourMillis	= 15 * TimeAlarms.minuteMillis;
	public static long		halfHourMillis		= 30 * TimeAlarms.minuteMillis;

	/**
	 * TimeManager.syncFromServers tries these in array order and stops at the first one whose
	 * response parses.
	 */
	public static final String[] SERVER_URLS = new String[] { "http://time-server.example/utc_now.php",

	"http://www.timeapi.org/utc/now" };
	static final SimpleDateFormat UTC_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

	static
	{
		UTC_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	public static void scheduleInvalidation(final Context context)
	{
		final PendingIntent invalidateIntent = createInvalidateIntent(context);

		//send immediately
		try
		{
			// If this send fails, the error is logged and the repeating alarm below is still set.
			invalidateIntent.send();
		}
		catch (final Exception e)
		{
			AppLog.error(TimeAlarms.class.getSimpleName(), e.getMessage(), e);
		}

		final AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		// Converts wall-clock alignment into an elapsed-realtime trigger. If the corrected time is
		// 7 minutes past a quarter hour, the remainder is 7 minutes, so the alarm fires 8 minutes
		// from now. Exactly on a boundary, the remainder is 0 and the wait is a full 15 minutes.
		long alarmStartTime = TimeAlarms.quarterHourMillis - TimeManager.getTimeMillis() % TimeAlarms.quarterHourMillis + SystemClock.elapsedRealtime();
		alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME, alarmStartTime, TimeAlarms.quarterHourMillis, invalidateIntent);
	}

	private static PendingIntent createInvalidateIntent(final Context context)
	{
		Intent invalidateIntent = new Intent("com.brivirel.weather.time.INVALIDATE_DATA");
		// Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every call, so
		// rescheduling replaces the earlier repeating alarm instead of adding another.
		PendingIntent pendingInvalidate = PendingIntent.getBroadcast(context, 0, invalidateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingInvalidate;
	}
}
