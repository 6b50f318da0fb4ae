/*
 * Time row. The picker opens at the alarm's hour and minute, a confirmed pick writes both back to
 * the alarm, and the large summary text is redrawn from the alarm.
 */
package com.brivirel.myclockfree.alarm.preference;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.data.PreAlarmAlarm;

/**
 * The alarm time; a tap opens a time picker (hours 0-23 whatever the display format).
 */
public class AlarmTimePreferenceView extends AlarmPreferenceView {

    public AlarmTimePreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.alarm_time);
        summaryView.setTextSize(32);
        setOnClickListener(v -> new TimePickerDialog(getContext(), (picker, hour, minute) -> {
            alarm.setHour(hour);
            alarm.setMinute(minute);
            refresh();
        }, alarm.getHour(), alarm.getMinute(), ClockApplication.getSettings().isUse24h()).show());
    }

    @Override
    void refresh() {
        summaryView.setText(new PreAlarmAlarm(alarm).getTimeText());
    }
}
