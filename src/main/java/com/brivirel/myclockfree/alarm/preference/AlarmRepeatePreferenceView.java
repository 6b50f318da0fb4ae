/*
 * Repeat-days row. A tap sends the alarm's current days to DaysActivity, and an OK result replaces
 * the alarm's days and redraws the summary. The summary lists the days joined by ", ", or shows
 * the never text when there are none.
 */
package com.brivirel.myclockfree.alarm.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.activity.DaysActivity;

import java.util.ArrayList;

/**
 * The repeat days; a tap opens DaysActivity (request code 1).
 */
public class AlarmRepeatePreferenceView extends AlarmPreferenceView {

    private static final int REQUEST_DAYS = 1;

    public AlarmRepeatePreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.alarm_repeat);
        // The days are copied into a new list, so the picker never holds the alarm's own list.
        // When the alarm has no repeat days, an empty list is sent instead.
        setOnClickListener(v -> openPicker(new Intent(getContext(), DaysActivity.class)
                .putIntegerArrayListExtra("intent_extra_selected_days", alarm.hasRepeatDays() ? new ArrayList<Integer>(alarm.getRepeatDays()) : new ArrayList<Integer>()), REQUEST_DAYS));
    }

    @Override
    void refresh() {
        summaryView.setText(alarm.hasRepeatDays() ? alarm.describeDays(", ") : getResources().getString(R.string.repeat_never));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, missing data and other rows' request codes all leave the alarm
        // unchanged.
        if (requestCode == REQUEST_DAYS && resultCode == Activity.RESULT_OK && data != null) {
            // The returned list replaces the alarm's days as a whole; an absent extra passes null.
            alarm.setRepeatDays(data.getIntegerArrayListExtra("intent_extra_selected_days"));
            refresh();
        }
    }
}
