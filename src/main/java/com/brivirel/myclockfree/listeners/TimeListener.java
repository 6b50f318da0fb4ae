/*
 * Callback interface with four methods, each given a Time, for second, minute, hour and day
 * changes.
 */
package com.brivirel.myclockfree.listeners;

import android.text.format.Time;

public interface TimeListener {
    void onSecondChanged(Time time);

    void onMinuteChanged(Time time);

    void onHourChanged(Time time);

    void onDayChanged(Time time);
}
