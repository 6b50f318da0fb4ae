/*
 * Shows an AlarmTimePicker in a title-less dialog and reports the chosen time to a listener. The
 * caller sets the start time and the listener before showing the dialog, because onCreateView
 * copies the stored hour, minute and seconds into the picker only once. A click on either button
 * calls the listener, if one is set, and then closes the dialog. The static setters call
 * AlarmTimePicker itself rather than this dialog, so they must run before the picker view is
 * created.
 */
package com.brivirel.myclockfree.fragments;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.view.picker.AlarmTimePicker;

public class AlarmTimePickerDialog extends DialogFragment implements View.OnClickListener {

    /**
     * On the positive button, onConfirmed is called before onTimeSet. The negative button calls
     * only onCancelled, and no time is passed.
     */
    public interface TimePickerListener {
        void onTimeSet(final int hourOfDay, final int minute, final int seconds);

        void onConfirmed();

        void onCancelled();
    }

    /**
     * Copies the 24-hour preference from shared storage into the picker's static setting.
     */
    public static void apply24HourFormatFromSettings() {
        AlarmTimePicker.setIs24Hours(ClockApplication.getSharedStorage().isUse24h());
    }

    public static void setSecondsVisible(boolean value) {
        AlarmTimePicker.setShowSeconds(value);
    }

    public static void set24HourFormat(boolean value) {
        AlarmTimePicker.setIs24Hours(value);
    }

    private TimePickerListener listener;
    private Button positiveButton;
    private Button negativeButton;
    private AlarmTimePicker timePicker;

    /**
     * These are the start values that onCreateView copies into the picker. If setInitialTime is
     * never called, they default to 0:00:00.
     */
    private int hour = 0;
    private int minute = 0;
    private int seconds = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // requestFeature has to be called before the window content is set, which is why it is the
        // first step, ahead of inflating the layout.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setTitle("");
        View view = inflater.inflate(R.layout.alarm_time_picker_fragment,
                container, false);
        timePicker = (AlarmTimePicker) view.findViewById(R.id.picker);
        timePicker.setHour(hour);
        timePicker.setMinute(minute);
        timePicker.setSeconds(seconds);
        // The AM flag is worked out from the 24-hour hour: for example, 9 gives setAm(true) and 14
        // gives setAm(false).
        timePicker.setAm(hour < 12);
        positiveButton = (Button) view.findViewById(R.id.positive_btn);
        negativeButton = (Button) view.findViewById(R.id.negative_btn);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        return view;
    }

    /**
     * Only onCreateView reads these values, so calling this after the dialog is showing does not
     * change the open picker.
     */
    public void setInitialTime(final int hour, final int minute, final int seconds) {
        this.hour = hour;
        this.minute = minute;
        this.seconds = seconds;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On KitKat and older, a configuration change closes the dialog instead of keeping it
        // open.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            getDialog().dismiss();
        }
    }

    public void setListener(final TimePickerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            switch (v.getId()) {
                case R.id.positive_btn:
                    listener.onConfirmed();
                    // The time is read from the picker at the moment of the click, so it includes
                    // the user's edits, not only the start values.
                    listener.onTimeSet(timePicker.getHourOfDay(),
                            timePicker.getMinute(), timePicker.getSeconds());
                    break;
                case R.id.negative_btn:
                    listener.onCancelled();
                    break;
            }
        }
        // The dialog is dismissed on every click, even when no listener is set.
        dismiss();

    }

}
