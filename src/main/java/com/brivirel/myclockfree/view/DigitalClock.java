/*
 * Draws a digital clock, full-screen or as a widget, as glyph strings laid out in WordLabel boxes
 * over a scaled, tinted background bitmap. updateSizes fits a dial rectangle into the view using
 * the aspect ratio that viewMode selects. It builds every label from that rectangle and then calls
 * reloadBitmaps to rescale the background and alarm icon. On each draw, drawClock refreshes the
 * time strings through updateTime2, then paints background, time, weekday and next alarm in that
 * order. The inherited draw-enabled flag is held true while bitmaps are rebuilt, and drawClock
 * paints nothing while it is set.
 */
package com.brivirel.myclockfree.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.device.DeviceScreenHelper;
import com.brivirel.myclockfree.utils.BitmapEffects;
import com.brivirel.myclockfree.utils.FontManager;
import com.brivirel.myclockfree.utils.ScalingUtils;
import com.brivirel.myclockfree.utils.TimeUtils;
import com.brivirel.myclockfree.view.label.WordLabel;

import java.util.Calendar;

public class DigitalClock extends ClockView {

    public DigitalClock(Context context) {
        super(context);
        init();
    }

    public DigitalClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Layout variant: 1 is the full-screen clock and any other value marks a widget (see
     * setViewMode). It also picks the aspect ratio and the background resource, and mode 3 is the
     * only widget mode that shows the single day glyph.
     */
    private int viewMode = 1;

    private Bitmap backgroundBitmap;
    private Bitmap alarmIconBitmap;

    private WordLabel timeBox;
    private WordLabel secondsBox;
    private WordLabel amPmBox;
    private WordLabel dayBox;

    private WordLabel alarmTimeBox;
    private WordLabel alarmAmPmBox;

    /**
     * Glyph strings for the time, seconds and half-day label; updateTime2 refreshes them before
     * each draw and drawTime paints them.
     */
    String timeText = "00:00";
    String secondsText = "00";
    String amPmText = "";

    /**
     * Size and top-left corner of the dial rectangle from updateSizes; every label and the widget
     * background are placed or sized relative to it.
     */
    private int dialWidth;
    private int dialHeight;

    private int offsetX;
    private int offsetY;

    Paint textPaint = new Paint();

    /**
     * Picks one of two fixed glyph strings depending on whether the time is before noon, with a
     * shorter variant for widgets.
     */
    private String getAmPmLabel(long time) {
        if (TimeUtils.isAm(time)) {
            return  isWidget ? "A" : "AK";
        } else {
            return isWidget ? "B" : "KB";
        }
    }

    /**
     * Formats an arbitrary timestamp (the next alarm) using its own calendar from TimeUtils rather
     * than the calendar field. In 12-hour mode 9:05 gives "9:05", which is 4 characters, while
     * "kk" always yields two hour digits, so the padding below can only apply in 12-hour mode.
     */
    private String formatTimeMillis(boolean clock24, long time) {
        Calendar cal = TimeUtils.getCalendar();
        cal.setTimeInMillis(time);
        String result = DateFormat.format(hourMode == HOUR_MODE_12H ? "h:mm" : "kk:mm", cal).toString();
        // Short times get a leading "L" so the text keeps a fixed width
        if (clock24) {
            if (result.length() == 4) {
                return "L" + result;
            }
        }
        return result;
    }

    /**
     * Same formatting as formatTimeMillis but reads the calendar field, so updateTime2 must set it
     * first; with clock24 true, 9:05 in 12-hour mode becomes "L9:05".
     */
    private String formatCurrentTime(boolean clock24) {
        String result = DateFormat.format(hourMode == HOUR_MODE_12H ? "h:mm" : "kk:mm", calendar).toString();
        if (clock24) {
            if (result.length() == 4) {
                return "L" + result;
            }
        }
        return result;
    }

    /**
     * Skipped while an animation runs or bitmaps are being rebuilt; the bitmap is centred on the
     * whole view, not on the dial. Alpha is the user's backgroundAlpha for widgets and a fixed
     * 0xC0 otherwise.
     */
    private void drawBackground(Canvas canvas) {
        if (!animationRunning && !isDrawEnabled() && backgroundBitmap != null) {
            textPaint.setAlpha((isWidget) ? backgroundAlpha : 0xC0);
            canvas.drawBitmap(backgroundBitmap, componentWidth / 2 - backgroundBitmap.getWidth() / 2, componentHeight / 2 - backgroundBitmap.getHeight() / 2, textPaint);
        }
    }

    private void drawTime(Canvas canvas) {
        if (timeBox != null) {
            timeBox.drawWithShadow(canvas, "88:88", timeText);
        }
        // Seconds and half-day labels share the column beside the time, so both are skipped unless
        // one of them is enabled; each then passes null instead of text when its own setting is
        // off.
        if (shouldShowAmPm()) {
            if (secondsBox != null) {
                secondsBox.drawWithShadow(canvas, "88", showSeconds ? secondsText : null);
            }
            if (amPmBox != null) {
                amPmBox.drawWithShadow(canvas, isWidget ? "K" : "AB" , hourMode == HOUR_MODE_12H ? amPmText : null);
            }
        }
    }

    /**
     * Full-screen mode draws the whole week row; widgets draw only the current day's glyph and
     * only in view mode 3.
     */
    private void drawDay(Canvas canvas) {
        if (dayBox != null) {
            if (!isWidget) {
                dayBox.drawWithShadow(canvas, "C D E F G H I", showWeekDays ? getDayString() : null);
            } else {
                if (viewMode == 3 && dayBox != null && showWeekDays) {
                    dayBox.draw(canvas, getDayChar());
                }
            }
        }
    }


    /**
     * Runs from both constructors and on configuration change; resets the paint and fills the time
     * strings from the current time.
     */
    private void init() {
        setLayerType(View.LAYER_TYPE_NONE, null);

        textPaint.setTextSize(23);
        textPaint.setColor(0xFFFF0000);

        updateTime2();
    }

    /**
     * Widget-only: draws the next alarm time, a half-day glyph in 12-hour mode, and the icon left
     * of the text, its right edge 0.1 icon widths before textX and its bottom at textY.
     */
    private void drawAlarm(Canvas canvas) {
        if (!isDrawEnabled() && isWidget && alarmIconBitmap != null && alarmTimeBox != null) {
            if (showAlarm && nextAlarm != null) {
                String away;
                // clock24 is false here, so no padding glyph is added to the alarm time.
                away = formatTimeMillis(false, nextAlarm.getNextTime());
                alarmTimeBox.drawWithShadow(canvas, away, away);
                if (hourMode == HOUR_MODE_12H) {
                    alarmAmPmBox.draw(canvas, getAmPmLabel(nextAlarm.getNextTime()));
                }
                canvas.drawBitmap(alarmIconBitmap, alarmTimeBox.textX - alarmIconBitmap.getWidth() * 1.1f, alarmTimeBox.textY - alarmIconBitmap.getHeight(), paint);
            }
        }
    }

    /**
     * True when either the seconds or the half-day label is on; updateSizes also uses it to
     * left-align the time instead of centring it.
     */
    private boolean shouldShowAmPm() {
        if (showSeconds || hourMode == HOUR_MODE_12H) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Refreshes both time sources: time feeds the half-day label and the weekday glyph, while
     * calendar feeds the hour, minute and seconds strings.
     */
    private void updateTime2() {
        time.setToNow();
        calendar.setTimeInMillis(System.currentTimeMillis());
        timeText = getFormatedTime();
        secondsText = getFormatedSeconds();
        amPmText = getAmPmString();
    }

    private String getAmPmString() {
        return getAmPmLabel(time.toMillis(true));
    }

    /**
     * Width-to-height ratio of the dial: mode 3 is square, modes 2, 4 and 5 are 2:1, and mode 1 or
     * any unknown mode is 2.6:1.
     */
    private float getAspectRatio() {
        float aspectRatio;
        switch (viewMode) {
            case 1:
                aspectRatio = 2.6f;
                break;
            case 2:
                aspectRatio = 2f;
                break;
            case 3:
                aspectRatio = 1f;
                break;
            case 4:
                aspectRatio = 2f;
                break;
            case 5:
                aspectRatio = 2f;
                break;
            default:
                aspectRatio = 2.6f;
                break;
        }
        return aspectRatio;
    }

    /**
     * Maps Time.weekDay, where 0 is Sunday, to a glyph: Sunday is "I", Monday to Saturday are "C"
     * to "H" in order, and an out-of-range value falls back to the Monday glyph.
     */
    private String getDayChar() {
        String result;
        switch (time.weekDay) {
            case 0:
                result = "I";
                break;
            case 1:
                result = "C";
                break;
            case 2:
                result = "D";
                break;
            case 3:
                result = "E";
                break;
            case 4:
                result = "F";
                break;
            case 5:
                result = "G";
                break;
            case 6:
                result = "H";
                break;

            default:
                result = "C";
                break;
        }

        return result;
    }

    /**
     * Example: on a Tuesday getDayChar gives "D", so the pattern is [^D\s] and the result is "J D
     * J J J J J"; spaces survive because \s is in the excluded set.
     */
    private String getDayString() {
        String day = "C D E F G H I";
        // Every day glyph except the current one is replaced with "J"
        return day.replaceAll("[^" + getDayChar() + "\\s]", "J");
    }

    private String getFormatedSeconds() {
        String result = DateFormat.format("ss", calendar).toString();
        return result;
    }

    private String getFormatedTime() {
        return formatCurrentTime(true);
    }

    /**
     * Must run after updateSizes, since it reads dialWidth, dialHeight and alarmTimeBox. The
     * draw-enabled flag is held true meanwhile so drawing is skipped, and old bitmaps are recycled
     * before being replaced.
     */
    private void reloadBitmaps() {
        setDrawEnabled(true);
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if (alarmIconBitmap != null && !alarmIconBitmap.isRecycled()) {
            alarmIconBitmap.recycle();
            alarmIconBitmap = null;
        }
        if (isWidget) {
            // The widget background is the dial plus 20% each way, e.g. a 720x277 dial gives
            // 864x332; mode 3 uses the 2x2 artwork.
            backgroundBitmap = ScalingUtils.scaleBitmap(BitmapFactory.decodeResource(this.getResources(), viewMode == 3 ? R.drawable.widget_digital_clock_background_2x2 : R.drawable.widget_digital_clock_background_4x2),
                    (int) ((float) dialWidth + (float) dialWidth / 100.0f * 20.0f), (int) ((float) dialHeight + (float) dialHeight / 100.0f * 20.0f), ScalingUtils.ScalingLogic.CROP);
            BitmapEffects.applyOverlay(backgroundBitmap, clockColor);
            if (isWidget && alarmTimeBox != null) {
                // Square icon sized to the alarm label's text height and tinted with the clock
                // colour.
                alarmIconBitmap = ScalingUtils.scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.s4_icon_alarm_2x3),
                        (int)(alarmTimeBox.textHeight * 1.0f), (int)(alarmTimeBox.textHeight * 1.0f), ScalingUtils.ScalingLogic.FIT);
                BitmapEffects.applyColorTint(alarmIconBitmap, clockColor);
            }
        } else {
            // The full-screen background spans the view's full width but only the dial's height.
            backgroundBitmap = ScalingUtils.scaleBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.digital_background),
                    componentWidth, dialHeight, ScalingUtils.ScalingLogic.CROP);
            BitmapEffects.applyOverlay(backgroundBitmap, clockColor);
        }
        setDrawEnabled(false);
    }

    /**
     * Fits the dial into the view and rebuilds every label and bitmap; does nothing until the view
     * has a non-zero size.
     */
    @Override
    protected void updateSizes() {
        if (componentHeight ==0 || componentWidth == 0) {
            return;
        }
        float targetRatio = Float.valueOf(componentWidth) / Float.valueOf(componentHeight);
        float aspectRatio = getAspectRatio();

        // Example, 1000x500 in mode 1: targetRatio 2.0 is at most 2.6, so width limits. dialWidth
        // = 1000 - 10*10 = 900 (componentWidth / 100 is integer division) and dialHeight = 346. A
        // wider view would take 90% of the height instead.
        if (targetRatio <= aspectRatio) {
            dialWidth = Math.round(componentWidth - componentWidth / 100 * 10.0f);
            dialHeight = (int) (dialWidth / aspectRatio);
        } else {
            dialHeight = Math.round(componentHeight - componentHeight / 100 * 10.0f);
            dialWidth = (int) ((float) dialHeight * aspectRatio);
        }

        // Landscape views shrink the dial by another 20%, so the example becomes 720x277, centred
        // at offsetX 140 and offsetY 111.
        if (componentWidth > componentHeight) {
            dialWidth = dialWidth - (int) ((float)dialWidth / 100.0f * 20.0f);
            dialHeight = dialHeight - (int) ((float)dialHeight / 100.0f * 20.0f);
        }

        offsetX = (componentWidth - dialWidth) / 2;
        offsetY = (componentHeight - dialHeight) / 2;


        // In right-to-left layouts 14% of the dial width is reserved on the left for the half-day
        // label, and the time label is shifted right and narrowed by the same amount.
        int rtlOffset;
        if (DeviceScreenHelper.isRtl()) {
            rtlOffset = (int) ((float) dialWidth / 100.0f * 14.0f);
        } else {
            rtlOffset = 0;
        }

        // Shares of the dial width: 84% for the time and 14% each for the half-day and seconds
        // labels, which take the upper and lower half of the time label's height.
        int ampmWidth = (int) ((float) dialWidth / 100.0f * 14.0f);
        int seconds2Width = (int) ((float) dialWidth / 100.0f * 14.0f);
        int timeBoxWidth = (int) ((float) dialWidth / 100.0f * 84.0f);


        int timeBoxHeight;
        if (!isWidget) {
            timeBoxHeight = (int) (((float) dialHeight / 100.0f) * 70.0f);
        } else {
            timeBoxHeight = (int) (((float) dialHeight / 100.0f) * (viewMode == 3 ? 50 : 60));
        }

        // The time label is centred vertically in the dial; it is left-aligned when the side
        // column is in use and centred otherwise.
        int timeBoxY = offsetY + (dialHeight / 2 - timeBoxHeight / 2);
        int timeBoxX = shouldShowAmPm() ? offsetX : offsetX + (dialWidth / 2 - timeBoxWidth / 2);

        timeBox = new WordLabel("88:88", timeBoxX + rtlOffset, timeBoxY, (timeBoxWidth - rtlOffset), timeBoxHeight);
        timeBox.hidden = isWidget;

        amPmBox = new WordLabel(isWidget ? "A" : "AB", rtlOffset > 0 ? offsetX : offsetX + dialWidth - ampmWidth, timeBox.boundTop, (rtlOffset > 0 ? rtlOffset : ampmWidth), timeBox.boundHeight / 2);
        amPmBox.setAlignment(0, 1);
        amPmBox.setOffset(1, (float) timeBox.topGap);
        amPmBox.hidden = isWidget;

        secondsBox = new WordLabel("88", timeBox.boundRight, timeBox.anchorBottom - timeBox.boundHeight / 2, seconds2Width, timeBox.boundHeight / 2);
        secondsBox.setAlignment(0, 2);
        secondsBox.setOffset(2, (float) timeBox.bottomGap);
        secondsBox.hidden = isWidget;

        if (!isWidget) {
            dayBox = new WordLabel("C D E F G H I", offsetX, timeBox.boundBottom, dialWidth - rtlOffset, (int) ((float) dialHeight / 100.0f * 20.0f));
        } else {
            if (viewMode == 3) {
                int dayBoxHeight = (int)((float) dialHeight / 100.0f * 10.0f);
                dayBox = new WordLabel(getDayChar(), offsetX, timeBox.boundTop - dayBoxHeight, dialWidth, dayBoxHeight);
                dayBox.setAlignment(0, 0);
            }

            // The alarm label width is 46% of the time label's width in square mode 3 and 40%
            // otherwise; it is centred on the dial at timeBox.anchorBottom.
            int textScale = (viewMode == 3) ? 46 : 40;

            // Every "1" becomes "8" so the label is sized for the widest digits
            alarmTimeBox = new WordLabel(nextAlarm != null ? formatCurrentTime(false).replace("1", "8") : "00:00", offsetX + dialWidth / 2 - (int)((float) timeBox.boundWidth / 100.0f * textScale) / 2, timeBox.anchorBottom, (int)((float) timeBox.boundWidth / 100.0f * textScale), (int)(textScale * ((float) timeBox.textHeight / 100.0f)));
            alarmTimeBox.setAlignment(0, 0);
            alarmTimeBox.hidden = true;

            // The alarm half-day glyph is 80% of the alarm text height and sits right of the alarm
            // text, after a gap of 20% of its own size.
            int alarmAmPmSize = (int)((float)alarmTimeBox.textHeight * 0.8f);
            alarmAmPmBox = new WordLabel("A", alarmTimeBox.textRight + (int)(alarmAmPmSize * 0.2f), alarmTimeBox.boundTop, alarmAmPmSize, alarmAmPmSize);
            alarmAmPmBox.setAlignment(3, 1);
            alarmAmPmBox.setOffset(1, (float) alarmTimeBox.topGap);
            alarmAmPmBox.hidden = isWidget;
        }

        timeBox.setColor(clockColor);
        amPmBox.setColor(clockColor);
        secondsBox.setColor(clockColor);

        if (dayBox != null) {
            dayBox.hidden = isWidget;
            dayBox.setColor(clockColor);
        }
        if (alarmTimeBox != null) {
            alarmTimeBox.setColor(clockColor);
            if (alarmAmPmBox != null) {
                alarmAmPmBox.setColor(clockColor);
            }
        }

        // Bitmaps depend on the dial and label sizes just computed, so they are rebuilt last.
        reloadBitmaps();
    }

    /**
     * Time strings are refreshed on every draw, then layers are painted back to front.
     */
    @Override
    public void drawClock(Canvas canvas) {
        if (isDrawEnabled()) return;
        updateTime2();
        drawBackground(canvas);
        drawTime(canvas);
        drawDay(canvas);
        drawAlarm(canvas);
    }

    /**
     * Widget and full-screen layouts differ, so switching recomputes every size.
     */
    @Override
    public void setIsWidget(boolean isWidget) {
        super.setIsWidget(isWidget);
        updateSizes();
    }

    /**
     * Acts only when the mode changes; mode 1 is full-screen, every other mode makes the view a
     * widget, and setIsWidget recomputes sizes.
     */
    @Override
    public void setViewMode(int viewMode) {
        if (this.viewMode != viewMode) {
            this.viewMode = viewMode;
            setIsWidget(viewMode != 1);
            if (!isWidget) {
                updateSizes();
            }
        }
    }

    /**
     * Widgets report their own viewMode; the full-screen clock returns the base class value.
     */
    @Override
    public int getViewMode() {
        if (isWidget) {
            return viewMode;
        } else {
            return super.getViewMode();
        }
    }

    /**
     * Reloads the digital font and resets the paint and time strings, then lays everything out
     * again for the new configuration.
     */
    @Override
    protected void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        FontManager.getInstance().loadDigitalFont();
        init();
        updateSizes();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawClock(canvas);
    }
}
