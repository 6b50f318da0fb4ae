/*
 * Check-box row tied to the alarm's increasing-volume flag: the box maps to isIncVolume when read
 * and to setIncVolume when stored.
 */
package com.brivirel.myclockfree.alarm.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.brivirel.myclock.R;

public class AlarmFadeInPreferenceView extends AlarmCheckPreferenceView {

    public AlarmFadeInPreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.alarm_fade_in);
    }

    @Override
    boolean read() {
        return alarm.isIncVolume();
    }

    @Override
    void store(boolean checked) {
        alarm.setIncVolume(checked);
    }
}
