/*
 * Immutable wrapper holding one PreAlarmAlarm reference, fixed at construction; null is not
 * rejected.
 */
package com.brivirel.myclockfree.events;

import com.brivirel.myclockfree.data.PreAlarmAlarm;

public class AlarmHolder {
    public final PreAlarmAlarm location;

    public AlarmHolder(final PreAlarmAlarm loc) {
        location = loc;
    }

}
