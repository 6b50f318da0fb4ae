/*
 * Exposes device facts to JavaScript running in a WebView through @JavascriptInterface methods:
 * manufacturer, orientation, a screen-size bucket, and a hook that logs script errors. The name
 * field defaults to AndroidFunction. mContext must be set, by a constructor or setContext, before
 * orientation or size is asked for.
 */
package com.brivirel.helpmorelib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import java.lang.reflect.Method;

public class HelpMoreJavaScriptInterface {
    private static final String DEFAULT_INTERFACE_NAME = "AndroidFunction";
    public String name;
    protected Context mContext;

    public HelpMoreJavaScriptInterface(Context context) {
        this(context, DEFAULT_INTERFACE_NAME);
    }

    public HelpMoreJavaScriptInterface(Context context, String name) {
        mContext = context;
        this.name = name;
    }

    /**
     * Also resets name to the default, dropping any name given to the two-argument constructor.
     */
    public void setContext(Context c) {
        this.mContext = c;
        this.name = DEFAULT_INTERFACE_NAME;
    }

    @JavascriptInterface
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    @JavascriptInterface
    public String getAdditional() {
        return "stub";
    }

    @JavascriptInterface
    public String getOrientation() {
        Configuration mConfiguration = mContext.getResources().getConfiguration();
        int orientation = mConfiguration.orientation;
        // Anything other than landscape, including undefined, is reported as "port".
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? "land" : "port";
    }

    @JavascriptInterface
    public String getSize() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width;
        int height;
        // Three paths by API level. Levels 13 through 16 call getRawWidth and getRawHeight by
        // reflection and turn any failure into a RuntimeException. Level 17 and above use
        // getRealSize. Levels below 13 use getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                width = (Integer) mGetRawW.invoke(display);
                height = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            Point mSize = new Point();
            display.getRealSize(mSize);
            width = mSize.x;
            height = mSize.y;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            width = display.getWidth();
            height = display.getHeight();
        }

        // Buckets the shorter side in raw pixels, whatever the orientation: up to 300 gives res1,
        // up to 600 gives res2, and anything larger gives res3. For example, a 720x1280 screen
        // gives 720 and so res3.
        int dpWidth = width < height ? width : height;
        if (dpWidth <= 300) {
            return "res1";
        } else if (dpWidth <= 600) {
            return "res2";
        } else {
            return "res3";
        }
    }

    @JavascriptInterface
    public void logException(String e) {
        Logger.e("Error in JS: " + e);
    }


}
