/*
 * Per-widget display settings, each stored in its own SharedPreferences file named after the
 * widget id. Getters read with fixed defaults, and setters commit synchronously.
 * loadFromPreferences copies the app-wide display settings from the default SharedPreferences into
 * this widget's file. resolveColor turns a stored RGB value with zero alpha into the matching
 * theme color.
 */
package com.brivirel.myclockfree.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;

public class WidgetConfig2 {

    private final SharedPreferences preferences;
    /**
     * System 24-hour setting read at construction; it is the fallback when IS_24_TIME_FORMAT was
     * never stored.
     */
    private boolean use24Hour;

    public WidgetConfig2(Context context, int appWidgetId) {
        preferences = context.getSharedPreferences("widget-config-" + appWidgetId, Context.MODE_PRIVATE);
        use24Hour = DateFormat.is24HourFormat(context);
    }

    private void putBoolean2(String key, boolean value) {
        // commit writes to disk before returning; its boolean result is ignored.
        preferences.edit().putBoolean(key, value).commit();
    }

    /**
     * Each app-wide key falls back to a default when absent. Show-seconds becomes true here,
     * although isShowSeconds returns false for a widget never seeded.
     */
    public WidgetConfig2 loadFromPreferences(Context c) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);

        set24HourFormat(sp.getBoolean("display_show_24", DateFormat.is24HourFormat(c)));
        setShowDayOfWeek(sp.getBoolean("display_show_day", true));
        setShowSeconds(sp.getBoolean("display_show_seconds", true));
        setShowNextAlarm(sp.getBoolean("display_show_next_alarm", true));
        return this;
    }

    public final void setShowSeconds(boolean on) {
        putBoolean2("SHOW_SECONDS", on);
    }

    public final boolean isShowSeconds() {
        return preferences.getBoolean("SHOW_SECONDS", false);
    }

    public final void set24HourFormat(boolean _24) {
        putBoolean2("IS_24_TIME_FORMAT", _24);
    }

    public final boolean is24HourFormat() {
        return preferences.getBoolean("IS_24_TIME_FORMAT", use24Hour);
    }

    /**
     * Passes digital_blue through resolveColor, so any stored color takes precedence over it.
     */
    public final int getDefaultColor() {

        Context c = ClockApplication.getAppContext();
        if (c == null) {
            return Color.WHITE;
        }

        return resolveColor(ContextCompat.getColor(c, R.color.digital_blue));

    }

    public final void setColor(int newColor) {
        preferences.edit().putInt("SHOW_COLOR", newColor).commit();
    }

    public final int resolveColor(int defaultColor) {
        Context c = ClockApplication.getAppContext();
        if (c == null) {
            return Color.WHITE;
        }

        // stored RGB values without alpha are mapped to the theme colors
        int color = preferences.getInt("SHOW_COLOR", defaultColor);
        // A color with 0xFF alpha has the sign bit set and is negative as an int, so it is
        // returned unchanged. Only zero-alpha values enter the switch: 0x00FF0000 becomes
        // digital_red, while 0xFFFF0000 stays as stored. A positive value not listed is also
        // returned as stored.
        if (color > 0) {
            switch (color) {
                case 0x00FF0000:
                    color = ContextCompat.getColor(c, R.color.digital_red);
                    break;
                case 0x00FFFF00:
                    color = ContextCompat.getColor(c, R.color.digital_yellow);
                    break;
                case 0x0000A800:
                    color = ContextCompat.getColor(c, R.color.digital_green);
                    break;
                case 0x00007FDD:
                    color = ContextCompat.getColor(c, R.color.digital_blue);
                    break;
                case 0x00ffffff:
                    color = ContextCompat.getColor(c, R.color.digital_white);
                    break;
            }
        }
        return color;
    }

    public final void setShowDayOfWeek(boolean show) {
        putBoolean2("SHOW_DAY_OF_WEEK", show);
    }

    public final boolean isShowDayOfWeek() {
        return preferences.getBoolean("SHOW_DAY_OF_WEEK", true);
    }

    public final void setShowNextAlarm(boolean show) {
        putBoolean2("SHOW_NEXT_ALARM", show);
    }

    public final boolean isShowNextAlarm() {
        return preferences.getBoolean("SHOW_NEXT_ALARM", true);
    }

    public void setAlphaOpacity(int opacity){
        preferences.edit().putInt("SHOW_ALPHA_OPACITY", opacity).commit();
    }

    public int getAlphaOpacity(){
        // Default opacity is 250 out of 255.
        return preferences.getInt("SHOW_ALPHA_OPACITY", 255 - 5);
    }


}
