/*
 * Reports the display mode from the device's current night-mode configuration, through one
 * process-wide instance created on the first getInstance call.
 */
package com.brivirel.myclockfree.utils.settings;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The display mode that the screens follow: night while the device's night mode is on.
 */
public class ThemeSettings {

    private static ThemeSettings instance;

    private final Context context;

    private ThemeSettings(Context context) {
        // Keeps the application context, so the instance does not hold on to whatever context was
        // passed first.
        this.context = context.getApplicationContext();
    }

    public static synchronized ThemeSettings getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeSettings(context);
        }
        return instance;
    }

    public DisplayMode getMode() {
        // The mask isolates the night bits, so both UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED
        // give S1.
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES ? DisplayMode.S0 : DisplayMode.S1;
    }
}
