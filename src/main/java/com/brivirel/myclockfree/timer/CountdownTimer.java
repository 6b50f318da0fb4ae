/*
 * Counts seconds toward a set duration and reports state changes through a StateListener. A
 * private ClockTicker's per-second callback drives onTick, which advances elapsed and recomputes
 * remaining. When the duration is reached, onTick fires onTimerFinished and then reset. start,
 * pause, reset and restart set the running and paused flags and start or stop the ticker, and the
 * getters split elapsed, remaining and duration into hours, minutes and seconds for display.
 */
package com.brivirel.myclockfree.timer;

import android.text.format.Time;

import com.brivirel.myclockfree.listeners.StateListener;
import com.brivirel.myclockfree.listeners.TimeListener;

public class CountdownTimer {

	private ClockTicker ticker;
	private TimeListener tickListener;	
	private StateListener callback;
	
	private int duration = 0;
	private int elapsed = 0;
	private int remaining = 0;
	
	private boolean running = false;
	private boolean autoRestart = false;
	private boolean finished = false;
	private boolean paused = false;
	
	public CountdownTimer(StateListener callback)
	{
		this.callback = callback;
		tickListener = new TimeListener()
		{
			@Override
			public void onSecondChanged(Time time)
			{
				onTick();
			}
			@Override
			public void onMinuteChanged(Time time){}
			@Override
			public void onHourChanged(Time time){}
			@Override
			public void onDayChanged(Time time){}
		};
		ticker = new ClockTicker();
		ticker.addListener(tickListener);
		// running is still false here, so the first, synchronous tick stops this ticker again at
		// once.
		ticker.start();
	}
	
	private void onTick()
	{
		// A tick that arrives while the timer is stopped or paused halts the ticker instead of
		// counting.
		if (!isRunning() || isPaused())
		{
			ticker.stop();
			return;
		}
		// With duration 3, ticks bring elapsed to 1, 2, 3 and remaining to 2, 1, 0; at 3 finished
		// is set and the timer resets. A duration of 0 never finishes and keeps counting.
		elapsed++;
		remaining = duration - elapsed;
		if (remaining < 0) remaining = 0;
		callback.onTimerTick();
		if(duration > 0 && elapsed >= duration)
		{
			finished = true;
			callback.onTimerFinished();
			reset();
		}
	}
	
	/**
	 * running is set before ticker.start, so its synchronous first tick counts one second before
	 * start returns. If paused is still set from an earlier pause, the resumed callback fires
	 * instead of the started one.
	 */
	public void start()
	{
		running = true;
		finished = false;
		if (paused)
		{
			callback.onTimerResumed();
		}
		else
		{
			callback.onTimerStarted();
		}
		paused = false;
		ticker.start();
	}

	/**
	 * remaining is recomputed only on the next tick, so the new duration shows up there.
	 */
	public void setDuration(int seconds)
	{
		duration = seconds;
		elapsed = 0;
	}
	
	public void setAutoRestart(boolean restart)
	{
		autoRestart = restart;
	}
	
	public void pause()
	{
		ticker.stop();
		running = false;
		paused = true;
		callback.onTimerPaused();
	}
	
	/**
	 * With autoRestart on, reset starts the timer again at once, so finishing loops over the same
	 * duration.
	 */
	public void reset()
	{
		running = false;
		paused = false;
		elapsed = 0;
		remaining = 0;
		callback.onTimerReset();
		ticker.stop();
		if(autoRestart){
			start();
		}
	}

	public void restart()
	{
		reset();
		start();
	}
	
	public boolean isRunning()
	{
		return running;
	}
		
	public boolean isPaused()
	{
		return paused;
	}
	
	/**
	 * Integer division already truncates, so Math.floor changes nothing; e.g. remaining 3725 gives
	 * 1 hour, 2 minutes and 5 seconds.
	 */
	public int getRemainingHours()
	{
		return (int)Math.floor(remaining / 3600);
	}

	
	public int getTotalHours()
	{
		return (int)Math.floor(duration / 3600);
	}
	
	public int getTotalMinutes()
	{
		return (int)Math.floor((duration / 60) % 60);
	}
	
	public int getTotalSeconds()
	{
		return (int)Math.floor(duration % 60);
	}

	public int getElapsedHours()
	{
		return elapsed / 3600;
	}

	public int getElapsedMinutes()
	{
		return (elapsed / 60) % 60;
	}

	public int getElapsedSeconds()
	{
		return elapsed % 60;
	}

	public int getRemainingMinutes()
	{
		return (int)Math.floor((remaining / 60) % 60);
	}

	public int getRemainingSeconds()
	{
		return remaining % 60;
	}

	/**
	 * Empty unless running; e.g. remaining 3725 gives "01:02:05" and 125 gives "02:05".
	 */
	public String getRemainingFormatted()
	{
		String result = "";
		if (isRunning()) {
			if (getRemainingHours() > 0) {
				result += String.format("%02d",getRemainingHours()) + ":";
			}
			result += String.format("%02d",getRemainingMinutes()) + ":" + String.format("%02d",getRemainingSeconds());
		}
		return result;
	}
	
	public String getTotalFormatted()
	{
		String result;
		if (getTotalHours() > 0)
		{
			// Hours are not padded here, so 3725 seconds gives "1:02:05"; getTotalFormattedFull
			// pads them to "01:02:05".
			result = String.format("%01d:%02d:%02d", getTotalHours(), getTotalMinutes(), getTotalSeconds());
		}
		else
		{
			result = String.format("%02d:%02d", getTotalMinutes(), getTotalSeconds());
		}
		return result;
	}

	public String getTotalFormattedFull()
	{
		String result = "";
		if (getTotalHours() > 0) {
			result += String.format("%02d",getTotalHours()) + ":";
		}
		result += String.format("%02d",getTotalMinutes()) + ":" + String.format("%02d",getTotalSeconds());
		return result;
	}

	public float getProgress()
	{
		// Percent of the duration elapsed, as a float; a zero duration gives NaN or Infinity
		// rather than an exception.
		return 100f * elapsed / duration;
	}
}
