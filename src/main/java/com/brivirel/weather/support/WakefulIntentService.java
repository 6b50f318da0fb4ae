package com.brivirel.weather.support;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.brivirel.weather.config.AppLog;

/**
 * Implementation of {@link IntentService} which releases the shared WakeLock,
 * if it is held, once the {@link IntentService} has finished processing a
 * given Intent. Intents are redelivered if the service is killed.
 * 
 */
public abstract class WakefulIntentService extends IntentService
{
	/**
	 * One WakeLock shared by every subclass and instance. It is volatile because different threads
	 * read it, and getWakeLock guards its creation.
	 */
	private static volatile PowerManager.WakeLock wakeLock = null;

	/**
	 * Creates an IntentService. Invoked by your subclass's constructor.
	 * 
	 * @param name
	 *            Used to name the worker thread, important only for debugging.
	 */
	public WakefulIntentService(final String name)
	{
		super(name);
		// An Intent whose handling was cut short by the process being killed is delivered again
		// after restart.
		setIntentRedelivery(true);
	}

	/**
	 * Called before an Intent is sent for handling by
	 * {@link WakefulIntentService}. Currently does not acquire the WakeLock.
	 * 
	 * @param context
	 *            any {@link Context} relevant to activation (usually
	 *            BroadcastReceiver context)
	 */
	protected static final void prepareWakeLock(final Context context)
	{
	}

	/**
	 * @return static WakeLock object
	 */
	private static synchronized PowerManager.WakeLock getWakeLock(final Context context)
	{
		// The lock is created once per process from the first context passed in, and later calls
		// return the same object.
		if (null == wakeLock)
		{
			final PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.brivirel.weatherWakefulIntentService");
			// With reference counting, each acquire needs its own release, so one release here
			// drops only one hold.
			wakeLock.setReferenceCounted(true);
		}

		return wakeLock;
	}

	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic. So,
	 * if this code takes a long time, it will hold up other requests to the
	 * same IntentService, but it will not hold up anything else. When all
	 * requests have been handled, the IntentService stops itself, so you should
	 * not call {@link #stopSelf}.
	 * 
	 * @param intent
	 *            The value passed to {@link android.content.Context#startService(android.content.Intent)}.
	 */
	protected abstract void handleIntent(Intent intent);

	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic. So,
	 * if this code takes a long time, it will hold up other requests to the
	 * same IntentService, but it will not hold up anything else. When all
	 * requests have been handled, the IntentService stops itself, so you should
	 * not call {@link #stopSelf}.
	 * 
	 * @param intent
	 *            The value passed to {@link android.content.Context#startService(android.content.Intent)}.
	 */
	@Override
	protected final void onHandleIntent(final Intent intent)
	{
		try
			{
				handleIntent(intent);
			}
		finally
			{
				// This runs even when handleIntent throws, so each handled Intent gives back one
				// hold of the shared lock if it is held.
				final PowerManager.WakeLock wl = getWakeLock(getApplicationContext());
				if (wl.isHeld())
				{
					try
						{
							wl.release();
						}
					catch (final Exception e)
						{
							// Release failures are only logged, so they never escape
							// onHandleIntent.
							AppLog.error("WakefulIntentService", e.getMessage(), e);
						}
				}
			}
	}



	/**
	 * {@inheritDoc}
	 * <p>
	 * Always asks for the Intent to be redelivered.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		final PowerManager.WakeLock wl = getWakeLock(getApplicationContext());
		if (wl.isHeld() && (flags & START_FLAG_REDELIVERY) != 0)
		{
			//redelivered Intent while the WakeLock is held: nothing is done here
		}

		// The base call must still run so the Intent is queued for the worker thread. Its return
		// value is replaced by START_REDELIVER_INTENT.
		super.onStartCommand(intent, flags, startId);
		return START_REDELIVER_INTENT;
	}
}
