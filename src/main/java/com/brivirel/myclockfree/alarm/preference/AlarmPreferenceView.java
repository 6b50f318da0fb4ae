package com.brivirel.myclockfree.alarm.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivirel.myclockfree.data.Alarm;

/**
 * A row of SetAlarmActivity: a title over the value of the bound alarm. Each subclass edits one
 * value of that alarm in place; the activity stores the alarm on save.
 */
public abstract class AlarmPreferenceView extends LinearLayout {

    protected Alarm alarm;
    protected final TextView titleView;
    protected final TextView summaryView;

    AlarmPreferenceView(Context context, AttributeSet attrs, int titleRes) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setText(titleRes);
        titleView.setTextSize(18);
        addView(titleView);
        summaryView = new TextView(context);
        addView(summaryView);
    }

    public void bindAlarm(Alarm alarm) {
        this.alarm = alarm;
        refresh();
    }

    /**
     * Shows the alarm's value again.
     */
    abstract void refresh();

    /**
     * The answer of the picker screen a row opened; each row takes its own request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    void openPicker(Intent intent, int requestCode) {
        ((Activity) getContext()).startActivityForResult(intent, requestCode);
    }
}
