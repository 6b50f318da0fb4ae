/*
 * Draws an analog clock from bitmaps: a back plate (widget only), the dial, hour, minute and
 * optional second hands, a weekday name and, in widgets, the next alarm time with an icon.
 * updateSizes derives all sizes from the smaller view side, and layout then rescales every bitmap
 * through loadBitmaps. The draw-enabled flag set in init stays true until the first loadBitmaps,
 * so drawClock paints nothing before a layout with non-zero size. Each hand bitmap is drawn
 * centred on the view centre and rotated about it.
 */
package com.brivirel.myclockfree.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.brivirel.myclockfree.data.DayOfWeekDao;
import com.brivirel.myclockfree.utils.FontManager;
import com.brivirel.myclockfree.utils.ScalingUtils;
import com.brivirel.myclockfree.utils.TimeUtils;
import com.brivirel.myclockfree.view.thinline.ThinlineImages;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ThinlineClock extends ClockView {
    /**
     * Scaled bitmaps keyed by image role; loadBitmaps replaces them all and every draw method
     * reads from here.
     */
    private HashMap<ThinlineImages.Images, Bitmap> bitmaps = new HashMap<ThinlineImages.Images, Bitmap>(ThinlineImages.Images.values().length);
    private Point center;
    private ThinlineImages images;

    private int clockWidth;
    private int clockHeight;
    private int dialWidth;
    private int dialHeight;

    private int hourHandSize;
    private int minuteHandSize;
    private int secondHandSize;

    private Paint textPaint;
    private int dayTextSize;
    private int dayTextOffset;
    private int alarmTextY;
    private int alarmTextSize;

    public ThinlineClock(Context context) {
        super(context);
        init();
    }

    public ThinlineClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Draws the back plate at the user's background alpha, then restores full opacity so later
     * draws with the shared paint are not faded.
     */
    private void drawBack(Canvas canvas) {
        paint.setAlpha(backgroundAlpha);
        canvas.drawBitmap(bitmaps.get(ThinlineImages.Images.BACK), center.x - (bitmaps.get(ThinlineImages.Images.BACK)).getWidth() / 2, center.y - (bitmaps.get(ThinlineImages.Images.BACK)).getHeight() / 2, paint);
        paint.setAlpha(255);
    }

    private void drawDial(Canvas canvas) {
        canvas.drawBitmap(bitmaps.get(ThinlineImages.Images.DIAL), center.x - (bitmaps.get(ThinlineImages.Images.DIAL)).getWidth() / 2, center.y - (bitmaps.get(ThinlineImages.Images.DIAL)).getHeight() / 2, paint);
    }

    /**
     * Centres the alarm text horizontally using its measured bounds, with the baseline at
     * alarmTextY. The icon goes below, shifted right by 20% of its width, its top 30% of the text
     * height under the baseline.
     */
    private void drawAlarmIcon(Canvas canvas) {
        if (isWidget) {
            if (nextAlarm != null) {
                // A copy of the shared paint keeps the white bold text settings out of other
                // draws.
                Paint p = new Paint(paint);
                p.setColor(0xFFFFFFFF);
                p.setFakeBoldText(true);
                p.setTextSize(alarmTextSize);

                Rect boundsRect = new Rect();
                p.getTextBounds(nextAlarm.getTimeText(), 0, nextAlarm.getTimeText().length(), boundsRect);

                int alarmTextHeigth = boundsRect.height();
                int alarmTextWidth = boundsRect.width();

                canvas.drawText(nextAlarm.getTimeText(), center.x - alarmTextWidth / 2, alarmTextY, p);
                int alarmIconWidth = bitmaps.get(ThinlineImages.Images.NEXT_ALARM_ICO).getWidth();
                canvas.drawBitmap(bitmaps.get(ThinlineImages.Images.NEXT_ALARM_ICO),
                        center.x - alarmIconWidth / 2 + ((((float)alarmIconWidth)/100.0f) * 20),
                        alarmTextY + ((((float)alarmTextHeigth)/100.0f) * 30), p);
            }
        }
    }

    /**
     * Creates the image source and a centred white text paint in the regular font; the
     * draw-enabled flag stops painting until loadBitmaps has run.
     */
    private void init() {
        setDrawEnabled(true);
        images = new ThinlineImages();
        textPaint = new Paint(paint);
        textPaint.setTypeface(FontManager.getInstance().regularFont);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Looks up the localised long day name through a Calendar, strips dots and upper-cases it.
     * dayTextOffset is halved, so the name sits below centre full-screen and above centre in
     * widgets, where the offset is negative.
     */
    private void drawDayName(Canvas canvas) {
        if (showWeekDays) {
            textPaint.setTextSize(dayTextSize);
            String s;
            Calendar cal = TimeUtils.getCalendar();
            cal.setTimeInMillis(time.toMillis(true));
            s = DayOfWeekDao.getLongDayName(cal.get(Calendar.DAY_OF_WEEK)).replace(".", "").toUpperCase();
            canvas.drawText(s, center.x, center.y + dayTextOffset / 2, textPaint);
        }
    }

    /**
     * Recycles the previous bitmaps, then loads and scales each image to the sizes from
     * updateSizes; the hands and alarm icon pass a width of 0 and give only a height.
     */
    private void loadBitmaps() {
        setDrawEnabled(true);
        for (Map.Entry<ThinlineImages.Images, Bitmap> image : bitmaps.entrySet()) {
            Bitmap b = image.getValue();
            if (b != null) {
                b.recycle();
            }
        }
        bitmaps.put(ThinlineImages.Images.BACK, ScalingUtils.scaleBitmap(images.loadImage(ThinlineImages.Images.BACK), clockWidth, clockHeight, ScalingUtils.ScalingLogic.FIT));
        bitmaps.put(ThinlineImages.Images.DIAL, ScalingUtils.scaleBitmap(images.loadImage(ThinlineImages.Images.DIAL), dialWidth, dialHeight, ScalingUtils.ScalingLogic.FIT));
        bitmaps.put(ThinlineImages.Images.HOUR, ScalingUtils.scaleBitmap(images.loadImage(ThinlineImages.Images.HOUR), 0, hourHandSize, ScalingUtils.ScalingLogic.FIT));
        bitmaps.put(ThinlineImages.Images.MINUTE, ScalingUtils.scaleBitmap(images.loadImage(ThinlineImages.Images.MINUTE), 0, minuteHandSize, ScalingUtils.ScalingLogic.FIT));
        bitmaps.put(ThinlineImages.Images.SECOND, ScalingUtils.scaleBitmap(images.loadImage(ThinlineImages.Images.SECOND), 0, secondHandSize, ScalingUtils.ScalingLogic.FIT));
        bitmaps.put(ThinlineImages.Images.NEXT_ALARM_ICO, ScalingUtils.scaleBitmap(images.loadImage(ThinlineImages.Images.NEXT_ALARM_ICO), 0, alarmTextSize, ScalingUtils.ScalingLogic.FIT));
        setDrawEnabled(false);
    }

    /**
     * Each hand rotates about the centre inside its own save/restore pair, so rotations never
     * accumulate. The hour angle also takes the minute, and the second hand is drawn only when
     * enabled.
     */
    private void drawHands(Canvas canvas) {
        canvas.save();
        canvas.rotate(TimeUtils.getHourAngle(time.hour, time.minute), center.x, center.y);
        canvas.drawBitmap(bitmaps.get(ThinlineImages.Images.HOUR), center.x - (bitmaps.get(ThinlineImages.Images.HOUR)).getWidth() / 2, center.y - (bitmaps.get(ThinlineImages.Images.HOUR)).getHeight() / 2, paint);
        canvas.restore();
        canvas.save();
        canvas.rotate(TimeUtils.toDegrees(time.minute), center.x, center.y);
        canvas.drawBitmap(bitmaps.get(ThinlineImages.Images.MINUTE), center.x - (bitmaps.get(ThinlineImages.Images.MINUTE)).getWidth() / 2, center.y - (bitmaps.get(ThinlineImages.Images.MINUTE)).getHeight() / 2, paint);
        canvas.restore();
        if (showSeconds) {
            canvas.save();
            canvas.rotate(TimeUtils.toAngle(time.second), center.x, center.y);
            canvas.drawBitmap(bitmaps.get(ThinlineImages.Images.SECOND), center.x - (bitmaps.get(ThinlineImages.Images.SECOND)).getWidth() / 2, center.y - (bitmaps.get(ThinlineImages.Images.SECOND)).getHeight() / 2, paint);
            canvas.restore();
        }
    }

    /**
     * Example, full-screen 1080x1920: the smaller side loses 20% (216) for an 864 clock, giving a
     * 777 dial, a 777 hour hand and 794 minute and second hands. Widgets lose only 5%: 400 gives
     * 380, alarm text at (int)(200 + 83.6) = 283 and a day offset of -133.
     */
    @Override
    protected void updateSizes() {
        if (componentHeight ==0 || componentWidth == 0) {
            return;
        }
        center = new Point(componentWidth / 2, componentHeight / 2);
        int minScreenSize = Math.min(componentWidth,componentHeight);
        int addSize = isWidget ? 5 : 20;
        addSize = (int) ((float) minScreenSize / 100.0f * (float) addSize);
        minScreenSize = minScreenSize - addSize;
        clockWidth = minScreenSize;
        clockHeight = minScreenSize;

        if (!isWidget) {
            dayTextSize = (int) (clockWidth / 100.0f * 8.0f);
            dayTextOffset = (int) (clockWidth /100.0f * 60.0f);
            hourHandSize = (int) (clockWidth /100.0f * 90.0f);
            minuteHandSize = (int) (clockWidth /100.0f * 92.0f);
            secondHandSize = (int) (clockWidth /100.0f * 92.0f);
            dialWidth = (int) (clockWidth / 100.0f * 90.0f);
            dialHeight = (int) (clockHeight /100.0f * 90.0f);
        } else {
            dayTextSize = (int) (clockWidth / 100.0f * 8.0f);
            dayTextOffset = (int) -(clockWidth /100.0f * 35.0f);
            hourHandSize = (int) (clockWidth /100.0f * 60.0f);
            minuteHandSize = (int) (clockWidth /100.0f * 80.0f);
            secondHandSize = (int) (clockWidth /100.0f * 81.0f);
            alarmTextY = (int) (center.y + clockWidth /100.0f * 22.0f);
            alarmTextSize = (int) (clockWidth /100.0f * 9.0f);
            dialWidth = (int) (clockWidth / 100.0f * 80.0f);
            dialHeight = (int) (clockHeight /100.0f * 80.0f);
        }
    }

    /**
     * Paints back to front: back plate (widget), dial, alarm (widget with showAlarm), day name,
     * then the hands on top.
     */
    @Override
    public void drawClock(Canvas canvas) {
        if (isDrawEnabled()) return;
        if (isWidget) {
            drawBack(canvas);
        }
        drawDial(canvas);
        if (isWidget && showAlarm) {
            drawAlarmIcon(canvas);
        }
        drawDayName(canvas);
        drawHands(canvas);
    }

    /**
     * Every layout with a non-zero size rescales the bitmaps, and the first one is what enables
     * drawing.
     */
    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        if (componentWidth == 0 || componentHeight == 0) {
            return;
        }
        loadBitmaps();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawClock(canvas);
    }

    /**
     * Passes the mode to the image source, which loadBitmaps reads from on its next run.
     */
    @Override
    public void setIsWidget(boolean isWidget) {
        super.setIsWidget(isWidget);
        images.setWidgetMode(isWidget);
    }
}
