/*
 * Base for clock image views. It holds the Time that subclasses draw and can render the view into
 * a bitmap after refreshing that time, while each subclass supplies drawClock.
 */
package com.brivirel.myclockfree.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.text.format.Time;
import android.util.AttributeSet;

import com.brivirel.myclockfree.utils.BitmapEffects;

public abstract class BaseView extends AppCompatImageView {

    private static String TAG_PREFIX = "MyClockWidget_";
    private static String IMAGES_DIR = "widget_images";
    private static String FILE_PROVIDER_AUTHORITY = "com.brivirel.myclock.fileprovider";

    protected Time time = new Time();

    public BaseView(Context context, AttributeSet attrs, int s) {
        super(context, attrs, s);
    }

    public BaseView(Context context) {
        super(context);
    }

    /**
     * Lays the view out at the origin with the given size, without a measure pass.
     */
    public void setSize(int width, int height) {
        layout(0, 0, width, height);
    }

    public abstract void drawClock(Canvas canvas);

    public void updateTime() {
        time.setToNow();
    }

    /**
     * Sets time to now and invalidates before capturing, so the bitmap shows the current time.
     */
    public Bitmap getBitmap() {
        updateTime();
        invalidate();
        return BitmapEffects.getViewBitmap(this);
    }

    public Time getTime() {
        return time;
    }

    public void setTime(Time time) {
        // Compares as milliseconds while ignoring the DST flag. On a match the old object is kept;
        // otherwise the caller's object itself is stored, so later changes to it show here.
        if (this.time.toMillis(true) != time.toMillis(true)) {
            this.time = time;
        }
    }
}
