/*
 * Check-box row tied to the alarm's vibration flag, mapping the box to isVibration when read and
 * to setVibration when stored.
 */
package com.brivirel.myclockfree.alarm.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.brivirel.myclock.R;

public class AlarmVibrationPreferenceView extends AlarmCheckPreferenceView {

    public AlarmVibrationPreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.alarm_vibration);
    }

    @Override
    boolean read() {
        return alarm.isVibration();
    }

    @Override
    void store(boolean checked) {
        alarm.setVibration(checked);
    }
}
