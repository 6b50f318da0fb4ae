/*
 * Snooze row. A tap sends the current snooze minutes to SnoozeActivity, and an OK result stores
 * the returned value and redraws the summary.
 */
package com.brivirel.myclockfree.alarm.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.activity.SnoozeActivity;

/**
 * The snooze length; a tap opens SnoozeActivity (request code 2).
 */
public class AlarmSnoozePreferenceView extends AlarmPreferenceView {

    private static final int REQUEST_SNOOZE = 2;

    public AlarmSnoozePreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.alarm_snooze);
        setOnClickListener(v -> openPicker(new Intent(getContext(), SnoozeActivity.class)
                .putExtra("intent_extra_snooze", alarm.getSnooze()), REQUEST_SNOOZE));
    }

    @Override
    void refresh() {
        int snooze = alarm.getSnooze();
        // 0 minutes shows the never text. Any other value uses the minute plural with the count,
        // so 5 picks the plural form for 5 and inserts 5.
        summaryView.setText(snooze == 0 ? getResources().getString(R.string.repeat_never)
                : getResources().getQuantityString(R.plurals.plurals_minute, snooze, snooze));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SNOOZE && resultCode == Activity.RESULT_OK && data != null) {
            // The current snooze is the fallback when the result lacks the extra.
            alarm.setSnooze(data.getIntExtra("intent_extra_snooze", alarm.getSnooze()));
            refresh();
        }
    }
}
