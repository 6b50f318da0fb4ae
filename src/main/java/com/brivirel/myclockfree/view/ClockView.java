/*
 * Shared state and setters for clock views: size, colour, hour mode, display flags, alarm and a
 * Paint for bitmap drawing. Each layout call and several setters call updateSizes, so subclasses
 * recompute their geometry whenever a setting that affects layout changes.
 */
package com.brivirel.myclockfree.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.brivirel.myclockfree.alarm.AlarmController;
import com.brivirel.myclockfree.data.PreAlarmAlarm;
import com.brivirel.myclockfree.utils.TimeUtils;
import com.brivirel.myclockfree.utils.ViewUtils;

import java.util.Calendar;

public abstract class ClockView extends BaseView {

    public static int HOUR_MODE_12H = 0;
    public static int HOUR_MODE_24H = 1;

    // System states
    protected int componentWidth;
    protected int componentHeight;
    protected int clockColor = Color.WHITE;
    protected int hourMode = HOUR_MODE_24H;
    //View tags
    protected boolean drawOnlySeconds = false;
    protected boolean showSeconds = false;
    protected boolean showWeekDays = false;
    protected boolean isWidget = false;
    protected boolean isPreview = false;
    protected boolean showAlarm = false;
    protected int backgroundAlpha = 255;
    protected boolean animationRunning = false;
    //Drawing
    protected Paint paint;
    //Alarm
    protected PreAlarmAlarm nextAlarm;
    protected Calendar calendar = TimeUtils.getCalendar();
    private boolean drawEnabled = true;

    public ClockView(Context context) {
        super(context);
        initPaint();
    }

    public ClockView(Context context, AttributeSet attrs, int s) {
        super(context, attrs, s);
        initPaint();
    }

    /**
     * Converts density-independent pixels to pixels through ViewUtils.
     */
    protected float scaleDp(int dp) {
        return ViewUtils.dpToPixels(dp);
    }

    protected abstract void updateSizes();

    /**
     * Subclasses decide what the flag means; it is read back through isDrawEnabled.
     */
    protected void setDrawEnabled(boolean en) {
        drawEnabled = en;
    }

    /**
     * Also refreshes time so the first draw shows the current time. The Paint is set for
     * anti-aliasing, dithering and filtering of scaled bitmaps.
     */
    protected void initPaint() {
        time.setToNow();

        paint = new Paint();
        paint.setColor(Color.argb(255, 0, 0, 0));
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    protected boolean isDrawEnabled() {
        return drawEnabled;
    }

    public boolean getShowSeconds() {
        return showSeconds;
    }

    public boolean getShowWeekDays() {
        return showWeekDays;
    }

    /**
     * Defaults for views without modes: -1 here and a setter that does nothing, for subclasses to
     * override.
     */
    public int getViewMode() {
        return -1;
    }

    public void setViewMode(int mode) {

    }

    public int getmComponentHeight() {
        return componentHeight;
    }

    public int getmComponentWidth() {
        return componentWidth;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        componentWidth = r - l;
        componentHeight = b - t;
        updateSizes();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        time.setToNow();
    }

    public void setAnimationRunning(boolean flag) {
        animationRunning = flag;
    }

    public void setBackgroundAlpha(int value) {
        // Clamped to 0..255, so 300 becomes 255 and -5 becomes 0.
        if (value < 0) {
            value = 0;
        } else if (value > 255) {
            value = 255;
        }

        if (backgroundAlpha != value) {
            backgroundAlpha = value;
        }
    }

    public void setClockColor(int newClockColor) {
        // Recomputes sizes only on a real colour change.
        if (newClockColor != clockColor) {
            clockColor = newClockColor;
            updateSizes();
        }
    }

    public void setDrawOnlySeconds(boolean flag) {
        drawOnlySeconds = flag;
    }

    public void setHourMode(int mode) {
        hourMode = mode;
        updateSizes();
    }

    public void setIsPreview(boolean isPreview) {
        this.isPreview = isPreview;
        // Preview views also pull the cached nearest alarm from AlarmController, so it is at hand
        // without a separate setNextAlarm call.
        nextAlarm = AlarmController.getInstance().getCachedNearAlarm();
    }

    public void setIsWidget(boolean isWidget) {
        this.isWidget = isWidget;
    }

    public void setNextAlarm(PreAlarmAlarm preAlarm) {
        nextAlarm = preAlarm;
    }

    public void setShowAlarm(boolean flag) {
        showAlarm = flag;
    }

    public void setShowSeconds(boolean flag) {
        showSeconds = flag;
        updateSizes();
    }

    public void setShowWeekDays(boolean flag) {
        showWeekDays = flag;
        updateSizes();
    }
}
