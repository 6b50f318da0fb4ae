/*
 * Draws an analog clock whose background, dial and hands are bitmaps scaled from UltrasonicImages,
 * with a day indicator drawn over the centre. updateSizes computes a square dial from the smaller
 * view side, reserving room for an ad banner when one may be shown, and layout then rebuilds the
 * bitmaps through loadBitmaps. The draw-enabled flag, set in init and cleared at the end of
 * loadBitmaps, stops drawClock painting before that first rebuild. The background is drawn only
 * outside widget mode, and the widget dial comes from separate artwork stored under the same DIAL
 * key.
 */
package com.brivirel.myclockfree.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.utils.ScalingUtils;
import com.brivirel.myclockfree.utils.TimeUtils;
import com.brivirel.myclockfree.view.ultrasonic.UltrasonicDayBitmap;
import com.brivirel.myclockfree.view.ultrasonic.UltrasonicImages;

import java.util.HashMap;
import java.util.Map;

public class UltrasonicClock extends ClockView {

    private HashMap<UltrasonicImages.Images, Bitmap> bitmaps = new HashMap<UltrasonicImages.Images, Bitmap>(UltrasonicImages.Images.values().length);
    private Point center;
    private UltrasonicImages images;
    private UltrasonicDayBitmap dateIndicator;

    private int dialWidth;
    private int dialHeight;

    private int hourHandSize;
    private int minuteHandSize;
    private int secondHandSize;
    private int alarmSize;

    public UltrasonicClock(Context context) {
        super(context);
        init();
    }

    public UltrasonicClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Drawn from the origin because loadBitmaps crops it to the full view size; skipped during
     * animations and when missing or recycled.
     */
    private void drawBack(Canvas canvas) {
        if (!animationRunning) {
            Bitmap bitmap = bitmaps.get(UltrasonicImages.Images.BACK);
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, 0, 0, paint);
            }
        }
    }

    /**
     * Positioned from dialWidth and dialHeight rather than from the bitmap's own size.
     */
    private void drawDial(Canvas canvas) {
        Bitmap bitmap = bitmaps.get(UltrasonicImages.Images.DIAL);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmaps.get(UltrasonicImages.Images.DIAL), center.x - dialWidth / 2, center.y - dialHeight / 2, paint);
        }
    }

    private void drawDateIndicator(Canvas canvas) {
        if (showWeekDays) {
            // Turns to the new day's label after midnight.
            dateIndicator.updateBitmap(images);
            Bitmap dateIndicatorBitmap = dateIndicator.getBitmap();
            if (dateIndicatorBitmap != null && !dateIndicatorBitmap.isRecycled()) {
                canvas.drawBitmap(dateIndicatorBitmap, center.x - dateIndicatorBitmap.getWidth() / 2, center.y - dateIndicatorBitmap.getHeight() / 2, paint);
            }
        }
    }

    /**
     * Creates the image source and a day indicator bound to the shared time; drawing stays off
     * until loadBitmaps completes.
     */
    private void init() {
        setDrawEnabled(true);
        images = new UltrasonicImages();
        dateIndicator = new UltrasonicDayBitmap(time);
    }


    /**
     * Each hand rotates about the centre inside its own save/restore pair, so rotations never
     * accumulate; the second hand is drawn only when enabled.
     */
    private void drawHands(Canvas canvas) {
        canvas.save();
        canvas.rotate(TimeUtils.getHourAngle(time.hour, time.minute), center.x, center.y);
        canvas.drawBitmap(bitmaps.get(UltrasonicImages.Images.HOUR), center.x - (bitmaps.get(UltrasonicImages.Images.HOUR)).getWidth() / 2, center.y - (bitmaps.get(UltrasonicImages.Images.HOUR)).getHeight() / 2, paint);
        canvas.restore();
        canvas.save();
        canvas.rotate(TimeUtils.toDegrees(time.minute), center.x, center.y);
        canvas.drawBitmap(bitmaps.get(UltrasonicImages.Images.MINUTE), center.x - (bitmaps.get(UltrasonicImages.Images.MINUTE)).getWidth() / 2, center.y - (bitmaps.get(UltrasonicImages.Images.MINUTE)).getHeight() / 2, paint);
        canvas.restore();
        if (showSeconds) {
            canvas.save();
            canvas.rotate(TimeUtils.toAngle(time.second), center.x, center.y);
            canvas.drawBitmap(bitmaps.get(UltrasonicImages.Images.SECOND), center.x - (bitmaps.get(UltrasonicImages.Images.SECOND)).getWidth() / 2, center.y - (bitmaps.get(UltrasonicImages.Images.SECOND)).getHeight() / 2, paint);
            canvas.restore();
        }
    }


    /**
     * Recycles the old bitmaps, rescales all images to the sizes from updateSizes, and creates a
     * fresh day indicator at alarmSize height, rendering it once.
     */
    private void loadBitmaps() {
        setDrawEnabled(true);
        for (Map.Entry<UltrasonicImages.Images, Bitmap> image : bitmaps.entrySet()) {
            Bitmap b = image.getValue();
            if (b != null) {
                b.recycle();
            }
        }
        bitmaps.put(UltrasonicImages.Images.BACK, ScalingUtils.scaleBitmap(images.loadImage(UltrasonicImages.Images.BACK), componentWidth, componentHeight, ScalingUtils.ScalingLogic.CROP));
        // Widgets load the widget dial artwork but store it under DIAL, so drawDial reads one key
        // in both modes.
        if (isWidget) {
            bitmaps.put(UltrasonicImages.Images.DIAL, ScalingUtils.scaleBitmap(images.loadImage(UltrasonicImages.Images.DIAL_WIDGET), dialWidth, dialHeight, ScalingUtils.ScalingLogic.FIT));
        } else {
            bitmaps.put(UltrasonicImages.Images.DIAL, ScalingUtils.scaleBitmap(images.loadImage(UltrasonicImages.Images.DIAL), dialWidth, dialHeight, ScalingUtils.ScalingLogic.FIT));
        }
        bitmaps.put(UltrasonicImages.Images.HOUR, ScalingUtils.scaleBitmap(images.loadImage(UltrasonicImages.Images.HOUR), 0, hourHandSize, ScalingUtils.ScalingLogic.FIT));
        bitmaps.put(UltrasonicImages.Images.MINUTE, ScalingUtils.scaleBitmap(images.loadImage(UltrasonicImages.Images.MINUTE), 0, minuteHandSize, ScalingUtils.ScalingLogic.FIT));
        bitmaps.put(UltrasonicImages.Images.SECOND, ScalingUtils.scaleBitmap(images.loadImage(UltrasonicImages.Images.SECOND), 0, secondHandSize, ScalingUtils.ScalingLogic.FIT));
        dateIndicator = new UltrasonicDayBitmap(time);
        dateIndicator.setHeight(alarmSize);
        dateIndicator.updateBitmap(images);
        setDrawEnabled(false);
    }


    /**
     * Example, full-screen 1080x1920 without a banner: a 1080 square dial, a 162 day indicator, a
     * 799 hour hand, an 810 minute hand and a 1080 second hand. Widgets use 20%, 80%, 80% and
     * 108%, so their second hand exceeds the dial size.
     */
    @Override
    protected void updateSizes() {
        if (componentHeight ==0 || componentWidth == 0) {
            return;
        }
        center = new Point(componentWidth / 2, componentHeight / 2);
        int minScreenSize = Math.min(componentWidth,componentHeight);
        // Leave 50dp free when the ad banner may be shown
        if (!ClockApplication.getInstance().isAdFree() && ClockApplication.getSharedStorage().isBannerEnabled()) {
            minScreenSize = (int)(minScreenSize - scaleDp(50));
        }

        dialWidth = minScreenSize;
        dialHeight = minScreenSize;

        if (!isWidget) {
            alarmSize = (int) (minScreenSize /100.0f * 15.0f);
            hourHandSize = (int) (minScreenSize /100.0f * 74.0f);
            minuteHandSize = (int) (minScreenSize /100.0f * 75.0f);
            secondHandSize = (int) (minScreenSize /100.0f * 100.0f);
        } else {
            alarmSize = (int) (minScreenSize /100.0f * 20.0f);
            hourHandSize = (int) (minScreenSize /100.0f * 80.0f);
            minuteHandSize = (int) (minScreenSize /100.0f * 80.0f);
            secondHandSize = (int) (minScreenSize /100.0f * 108.0f);
        }

        // The current indicator is resized here as well; loadBitmaps later replaces it with a new
        // one at the same height.
        dateIndicator.setHeight(alarmSize);
    }





    /**
     * Background only outside widgets, then dial and hands, with the day indicator drawn over the
     * hands.
     */
    @Override
    public void drawClock(Canvas canvas) {
        if (isDrawEnabled()) return;
        if (!isWidget) {
            drawBack(canvas);
        }
        drawDial(canvas);
        drawHands(canvas);
        drawDateIndicator(canvas);
    }

    /**
     * Every layout with a non-zero size reloads all bitmaps.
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
}
