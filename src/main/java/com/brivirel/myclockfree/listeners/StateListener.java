package com.brivirel.myclockfree.listeners;

/**
 * The state changes of a {@link com.brivirel.myclockfree.timer.CountdownTimer}.
 */
public interface StateListener {
	void onTimerStarted();

	void onTimerPaused();

	void onTimerResumed();

	void onTimerReset();

	void onTimerTick();

	void onTimerFinished();
}
