/*
 * Sorts alarms for display: active ones before inactive ones, then by the next ring time that
 * PreAlarmAlarm computes, then the most recently updated first. The raw compare casts both
 * arguments to Alarm, so passing any other type throws ClassCastException.
 */
package com.brivirel.myclockfree.comparators;

import com.brivirel.myclockfree.data.Alarm;
import com.brivirel.myclockfree.data.PreAlarmAlarm;

import java.util.Comparator;

public class AlarmComparator implements Comparator {

    // Active alarms first, then by next alarm time, then the most recently updated first
    public int compareAlarms(Alarm lhs, Alarm rhs) {

        if (lhs.isActive() != rhs.isActive()) {
            return lhs.isActive() ? -1 : 1;
        }

        PreAlarmAlarm alarmData1 = new PreAlarmAlarm(lhs);
        PreAlarmAlarm alarmData2 = new PreAlarmAlarm(rhs);

        if (alarmData1.getNextAlarmCalendar().getTimeInMillis() == alarmData2.getNextAlarmCalendar().getTimeInMillis()){
            // The arguments are swapped so a larger updated value sorts first; with equal times,
            // lhs updated 500 and rhs updated 200 return a negative value, placing lhs ahead.
            return Long.compare(alarmData2.getUpdated(), alarmData1.getUpdated());
        }

        return Long.compare(alarmData1.getNextAlarmCalendar().getTimeInMillis(), alarmData2.getNextAlarmCalendar().getTimeInMillis());
    }


    @Override
    public int compare(Object obj1, Object obj2) {
        return compareAlarms((Alarm)obj1, (Alarm)obj2);
    }
}
