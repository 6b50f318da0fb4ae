package com.brivirel.myclockfree;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Applies a screen brightness to one activity's window. In night mode the window keeps the
 * system's own brightness.
 */
public class BrightnessController {

    private final Activity activity;
    private final boolean nightMode;

    public BrightnessController(Activity activity, boolean nightMode) {
        this.activity = activity;
        this.nightMode = nightMode;
    }

    /**
     * @param brightness on the system's scale, 0 to 255
     */
    public void apply(int brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = nightMode ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : Math.max(1, Math.min(brightness, 255)) / 255f;
        activity.getWindow().setAttributes(params);
    }
}
