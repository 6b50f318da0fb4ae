/*
 * Keeps an offset between the device clock and server UTC time so callers get corrected time.
 * requestSync fetches server time on a background thread and parses it. setUtcSeconds turns that
 * into a correction, and applyTimeState stores the sync point as UTC plus elapsedRealtime. When
 * the correction changes, applyTimeState triggers TimeAlarms.scheduleInvalidation. After the first
 * sync, sync() recomputes the correction from elapsed time without the network. Until then,
 * corrected time is plain device time.
 */
package com.brivirel.weather.time;

import android.os.SystemClock;

import com.brivirel.weather.WeatherApp;
import com.brivirel.weather.config.AppLog;
import com.brivirel.weather.remote.ConnectionManager;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeManager
{
	private static volatile TimeManager instance;

	private enum TimeState
	{
		UNDEFINED, SYNCHRONIZED
	}

	private final Object lock = new Object();

	private TimeState state = TimeState.UNDEFINED;
	private long elapsedAtSync = 0;
	private long utcMillis = 0;
	private long correctionMillis = 0;

	private TimeManager()
	{
	};

	/**
	 * Double-checked locking; the volatile field makes the fully built instance visible to other
	 * threads.
	 */
	public static TimeManager getInstance()
	{
		if (instance == null)
		{
			synchronized (TimeManager.class)
			{
				if (instance == null) instance = new TimeManager();
			}
		}
		return instance;
	}

	private synchronized void applyTimeState(final long utcMillis, final long elapsedRealTime, final long correctionMillis)
	{
		final long prevCorrection = this.correctionMillis;
		final TimeState prevState = this.state;

		this.utcMillis = utcMillis;
		elapsedAtSync = elapsedRealTime;
		this.correctionMillis = correctionMillis;

		state = TimeState.SYNCHRONIZED;

		AppLog.debug("TimeManager", "_________________________________________________");
		AppLog.debug("TimeManager", "Time state changed: " + prevState.toString() + "->" + state.toString());
		AppLog.debug("TimeManager", "_______mTimeUTC: " + this.utcMillis);
		AppLog.debug("TimeManager", "____mDeviceTime: " + System.currentTimeMillis());
		AppLog.debug("TimeManager", "mTimeCorrection: " + this.correctionMillis);

		// The correction starts at 0, so a first sync that yields 0 triggers no invalidation.
		if (prevCorrection != this.correctionMillis)
		{
			AppLog.debug("TimeManager", "mTimeCorrection changed -> invalidate");
			TimeAlarms.scheduleInvalidation(WeatherApp.getAppContext());
		}
	}

	private synchronized void syncFromUrl(final String serverUrl) throws IOException, ParseException
	{
		// The whole response body is parsed as one timestamp with a numeric zone offset. A
		// ParseException or IOException propagates so syncFromServers moves on to the next URL.
		final String response = ConnectionManager.getInstance().fetchBody(serverUrl);

		final DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));

		final Date dt = format.parse(response);
		setUtcMillis(dt.getTime());
	}

	public static long getTimeSeconds()
	{
		return getInstance().getCorrectedTimeMillis() / 1000;
	}

	public static long getTimeMillis()
	{
		return getInstance().getCorrectedTimeMillis();
	}

	public static long currentTime()
	{
		return getTimeMillis();
	}

	public void onTimeChanged()
	{
		sync();
	}

	private synchronized void refreshCorrection()
	{
		//correct only if has been synchronized
		if (state != TimeState.UNDEFINED)
		{

			final long curElapsed = SystemClock.elapsedRealtime();
			// Projects server time forward by the elapsed-realtime ticks since the sync point,
			// which a user change to the device clock does not affect.
			final long curTime = utcMillis + (curElapsed - elapsedAtSync);

			// Integer division truncates toward zero, so any correction between -999 and 999 ms
			// counts as zero. In that case the sync point is re-anchored to the current device
			// time.
			long timeCorrection = curTime - System.currentTimeMillis();

			//drop corrections smaller than one second
			if (timeCorrection == 0 || timeCorrection / 1000 == 0)
			{
				timeCorrection = 0;

				applyTimeState(System.currentTimeMillis(), SystemClock.elapsedRealtime(), timeCorrection);
			}
			else
			{
				applyTimeState(curTime, curElapsed, timeCorrection);
			}
		}
	}

	public synchronized void setUtcMillis(final long timeMillis)
	{
		// Milliseconds are truncated to whole seconds, so 1500 becomes 1.
		setUtcSeconds(timeMillis / 1000);
	}

	public void sync()
	{
		if (state == TimeState.UNDEFINED)
		{
			requestSync();
		}
		else
		{
			refreshCorrection();
		}
	}

	public synchronized void setUtcSeconds(final long timeSeconds)
	{
		long utcTime = timeSeconds * 1000;
		long elapsedAtSync = SystemClock.elapsedRealtime();

		// Whole-second difference scaled back to milliseconds. A server 100 s ahead gives 100000.
		// A device 5 s ahead gives -5000, which falls in the ignored range below. The device time
		// then becomes the sync point, with no correction.
		long timeCorrection = (timeSeconds - System.currentTimeMillis() / 1000) * 1000;

		//ignore a device clock that is less than 12 seconds ahead
		if (timeCorrection < 0 && timeCorrection > -12000)
		{
			timeCorrection = 0;

			utcTime = System.currentTimeMillis();
			elapsedAtSync = SystemClock.elapsedRealtime();
		}
		applyTimeState(utcTime, elapsedAtSync, timeCorrection);
	}

	public void requestSync()
	{
		// Starts a new thread on every qualifying call; the shared lock in syncFromServers makes
		// those threads take turns.
		if (state != TimeState.SYNCHRONIZED && ConnectionManager.getInstance().isConnected())
		{
			new Thread()
			{
				@Override
				public void run()
				{
					syncFromServers();
				}
			}.start();
		}
	}

	/**
	 * Returns true if already synchronized or if any server succeeds, and false only when every
	 * URL throws. Individual failures are swallowed.
	 */
	public boolean syncFromServers()
	{
		boolean ret = true;
		if (state != TimeState.SYNCHRONIZED)
		{

			synchronized (lock)
			{
				//try all urls, return on the first successful attempt
				for (final String serverUrl : TimeAlarms.SERVER_URLS)
				{
					try
					{
						syncFromUrl(serverUrl);
						return true;
					}
					catch (final Exception e)
					{
					}
				}

				ret = false;
			}
		}
		return ret;
	}

	public long getCorrectedTimeMillis()
	{
		if (state == TimeState.SYNCHRONIZED)
		{
			// The correction is added to live device time, so it still applies after the device
			// clock moves on.
			return System.currentTimeMillis() + correctionMillis;
		}
		else
		{
			return System.currentTimeMillis();
		}
	}
}
