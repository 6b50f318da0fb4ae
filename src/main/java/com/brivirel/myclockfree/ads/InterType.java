/*
 * Maps alarm-flow points from Am3GHelper.Spot to interstitial types, each carrying an event name
 * string.
 */
package com.brivirel.myclockfree.ads;

import com.brivirel.myclockfree.am3g.Am3GHelper;

public enum InterType {
    STARTING_ADS("AdsAfterTutorial"),
    ON_ALARM_SAVE("inter_on_alarm_save"),
    ON_ALARM_STOP("stop_an_alarm"),
    ON_ALARMS_CLOSE("close_on_alarms");

    public final String EVENT_NAME;

    InterType(String eventName) {
        EVENT_NAME = eventName;
    }

    /**
     * ALARM_CREATED and ALARM_EDITED both give ON_ALARM_SAVE; a null spot, or any spot not tested
     * below, gives null, so callers must check the result.
     */
    public static InterType fromSpot(Am3GHelper.Spot spot) {
        InterType result = null;
        if (spot == Am3GHelper.Spot.ALARM_CREATED || spot == Am3GHelper.Spot.ALARM_EDITED) {
            result = ON_ALARM_SAVE;
        } else if (spot == Am3GHelper.Spot.ALARM_DISMISS) {
            result = ON_ALARM_STOP;
        } else if (spot == Am3GHelper.Spot.ALARMS_CLOSE) {
            result = ON_ALARMS_CLOSE;
        } else if (spot == Am3GHelper.Spot.START_SESSION) {
            result = STARTING_ADS;
        }
        return result;
    }
}
