/*
 * Builds a horizontal row of NumberPicker wheels with addPicker, in the order hour, minute,
 * seconds, AM/PM, and converts between the wheel values and an hour of day. The 24-hour choice is
 * copied from the static flag when the picker is built, so setHour and getHourOfDay keep the mode
 * the wheels were built with. The seconds flag is read only once, to set that wheel's visibility.
 * The static setters therefore must run before the picker is constructed or inflated.
 */
package com.brivirel.myclockfree.view.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.utils.TimeUtils;

/**
 * Rolling pickers for hour, minute and seconds, with an AM/PM wheel in 12-hour mode. The 24-hour
 * and seconds flags are shared by all pickers and apply to those built afterwards.
 */
public class AlarmTimePicker extends LinearLayout {

    private static boolean is24Hours = true;
    private static boolean showSeconds = true;

    private final boolean twentyFourHours;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final NumberPicker secondsPicker;
    private final NumberPicker amPmPicker;

    public AlarmTimePicker(Context context) {
        this(context, null);
    }

    public AlarmTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Copied once so a later setIs24Hours call cannot make the hour range and the conversion
        // disagree: a 12-hour picker holds 1..12, a 24-hour one 0..23.
        twentyFourHours = is24Hours;
        hourPicker = addPicker(twentyFourHours ? 0 : 1, twentyFourHours ? 23 : 12);
        minutePicker = addPicker(0, 59);
        secondsPicker = addPicker(0, 59);
        secondsPicker.setVisibility(showSeconds ? View.VISIBLE : View.GONE);
        amPmPicker = addPicker(0, 1);
        // Value 0 shows the AM string and value 1 the PM string; setAm and getHourOfDay both rely
        // on that order.
        amPmPicker.setDisplayedValues(new String[]{context.getString(R.string.str_am), context.getString(R.string.str_pm)});
        amPmPicker.setVisibility(twentyFourHours ? View.GONE : View.VISIBLE);
    }

    private NumberPicker addPicker(int min, int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Every wheel gets the two-digit formatter, but on the AM/PM wheel the displayed values
        // set afterwards take its place.
        picker.setFormatter(TimeUtils::formatTwoDigits);
        addView(picker);
        return picker;
    }

    public static void setIs24Hours(boolean value) {
        is24Hours = value;
    }

    public static void setShowSeconds(boolean value) {
        showSeconds = value;
    }

    /**
     * In 12-hour mode 13 shows as 1; the AM/PM wheel is set by setAm().
     */
    public void setHour(int hourOfDay) {
        // The value passed to the wheel must fall inside its range, 1..12 or 0..23, depending on
        // the mode fixed at construction.
        hourPicker.setValue(twentyFourHours ? hourOfDay : TimeUtils.to12Hour(hourOfDay));
    }

    public void setMinute(int minute) {
        minutePicker.setValue(minute);
    }

    public void setSeconds(int seconds) {
        secondsPicker.setValue(seconds);
    }

    public void setAm(boolean am) {
        amPmPicker.setValue(am ? 0 : 1);
    }

    public int getHourOfDay() {
        // In 24-hour mode the wheel already holds the hour of day. In 12-hour mode, the wheel
        // value and whether the AM/PM wheel sits at 0 (AM) go to TimeUtils.to24Hour.
        return twentyFourHours ? hourPicker.getValue() : TimeUtils.to24Hour(hourPicker.getValue(), amPmPicker.getValue() == 0);
    }

    public int getMinute() {
        return minutePicker.getValue();
    }

    public int getSeconds() {
        return secondsPicker.getValue();
    }
}
