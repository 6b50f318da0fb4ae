/*
 * Offers view helpers: resolving a measured size from a MeasureSpec, hiding the soft keyboard,
 * enabling or disabling a whole view tree with dimmed controls, and converting dp to pixels with
 * the app's display metrics.
 */
package com.brivirel.myclockfree.utils;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.brivirel.myclockfree.ClockApplication;

public class ViewUtils {

    /**
     * @param measureSpec value from view.onMeasure() method
     * @param desiredSize desired size in pixels as int
     * @return resolved size to be used in setMeasuredDimension()
     */
    public static int resolveMeasuredSize(int measureSpec, int desiredSize) {
        // Stays 0 only if the mode matches none of the three cases.
        int result = 0;
        int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (View.MeasureSpec.getMode(measureSpec)) {
            case View.MeasureSpec.UNSPECIFIED:
                result = desiredSize;
                break;
            case View.MeasureSpec.AT_MOST:
                // E.g. a 300 px limit with 400 px desired gives 300, while 200 px desired gives
                // 200.
                result = Math.min(specSize, desiredSize);
                break;
            case View.MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, a new unattached View stands in so there is always a view to
            // take the window token from.
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void setViewEnabled(final View view, final boolean isEnabled) {
        // Disabled controls are dimmed to 0.6 alpha.
        setEnabledRecursive(view, isEnabled, 0.6f);
    }

    public static void setEnabledRecursive(View view, boolean isEnabled, float disabledAlpha) {
        if(view != null) {
            view.setEnabled(isEnabled);
            // Only these control types are dimmed; other views only change their enabled flag.
            if ((view instanceof CheckBox) || (view instanceof RadioButton) || view instanceof ImageButton) {
                view.setAlpha(isEnabled ? 1f : disabledAlpha);
            }

            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    // Children use the same disabledAlpha passed here.
                    setEnabledRecursive(vg.getChildAt(i), isEnabled, disabledAlpha);
                }
            }
        }
    }

    public static int dpToPixelsInt(int dp) {
        // Truncates toward zero, e.g. 3 dp at density 1.5 gives 4.5 and returns 4.
        return (int)dpToPixels(dp);
    }

    public static float dpToPixels(int dp) {
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                ClockApplication.getAppResources().getDisplayMetrics());
        return pixels;
    }
}
