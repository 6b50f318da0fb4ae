/*
 * Renders an analog clock from bitmap layers (back plate, rotating week-day disc, dial, hour,
 * minute and second hands, glass overlay), all centred on the view. A size change flows from
 * onSizeChanged into updateSizes, which derives each layer's size from the shorter side, and then
 * into scaleBitmaps, which fills the bitmaps map and clears the draw flag. drawClock paints only
 * once that flag is cleared, so nothing is drawn before the first non-zero size has been scaled.
 * Widget mode uses other proportions, other dial art and another image style.
 */
package com.brivirel.myclockfree.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.utils.ScalingUtils;
import com.brivirel.myclockfree.utils.TimeUtils;
import com.brivirel.myclockfree.view.antique.AntiqueImages;

import java.util.HashMap;

public class AntiqueClock extends ClockView {

    //Components
    private Point center;
    /**
     * Scaled bitmaps keyed by image kind, filled by scaleBitmaps and read by the draw methods.
     * Those methods would fail on a missing key, so drawing must wait until scaling has run.
     */
    private HashMap<AntiqueImages.Images, Bitmap> bitmaps = new HashMap<>(AntiqueImages.Images.values().length);
    private AntiqueImages images;

    // Sizes
    private int dialWidth;
    private int dialHeight;
    private int daysWidth;
    private int daysHeight;
    private int hourHeight;
    private int minuteHeight;
    private int secondHeight;
    private int glassWidth;
    private int glassHeight;


    public AntiqueClock(Context context) {
        super(context);
        init();
    }

    public AntiqueClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Centres the back bitmap by offsetting half of its own scaled size from the centre point.
     */
    private void drawBack(Canvas canvas) {
        canvas.drawBitmap(bitmaps.get(AntiqueImages.Images.BACK),
                center.x - bitmaps.get(AntiqueImages.Images.BACK).getWidth() / 2,
                center.y - bitmaps.get(AntiqueImages.Images.BACK).getHeight() / 2, paint);
    }

    /**
     * The dial is a resource Drawable stretched into the square dialWidth by dialHeight box around
     * the centre. Widgets choose art with or without week days, while the full view always uses
     * the same dial.
     */
    private void drawDial(Canvas canvas) {
        if (isWidget) {
            Drawable dial = getResources().getDrawable(showWeekDays ? R.drawable.antique_new_dial : R.drawable.widget_antique_dial_without_week);
            dial.setBounds(center.x - dialWidth / 2, center.y - dialHeight / 2,
                    center.x + dialWidth / 2, center.y + dialHeight / 2);
            dial.draw(canvas);
        } else {
            Drawable dial = getResources().getDrawable(R.drawable.antique_dial);
            dial.setBounds(center.x - dialWidth / 2, center.y - dialHeight / 2,
                    center.x + dialWidth / 2, center.y + dialHeight / 2);
            dial.draw(canvas);
        }

    }

    /**
     * Rotates around the centre by the week-day angle so the current day lines up. restore pops
     * the save made earlier in drawClock, and a fresh save keeps the stack level for the next
     * layer.
     */
    private void drawDays(Canvas canvas) {
        canvas.rotate(TimeUtils.toWeekDayAngle(time.weekDay), center.x, center.y);
        canvas.drawBitmap(bitmaps.get(AntiqueImages.Images.DAYS), center.x - bitmaps.get(AntiqueImages.Images.DAYS).getWidth() / 2,
                center.y - bitmaps.get(AntiqueImages.Images.DAYS).getHeight() / 2, paint);
        canvas.restore();
        canvas.save();
    }

    /**
     * The draw flag starts true, which here blocks drawClock until scaleBitmaps sets it to false.
     */
    private void init() {
        images = new AntiqueImages();
        setDrawEnabled(true);
    }

    /**
     * Drawn unrotated in place of the rotating disc when week days are hidden outside widget mode,
     * after the dial so it sits above it.
     */
    private void drawDaysDummy(Canvas canvas) {
        canvas.drawBitmap(bitmaps.get(AntiqueImages.Images.DAYS_DUMMY),
                center.x - bitmaps.get(AntiqueImages.Images.DAYS_DUMMY).getWidth() / 2,
                center.y - bitmaps.get(AntiqueImages.Images.DAYS_DUMMY).getHeight() / 2, paint);

    }

    /**
     * Rebuilds every layer from the source images at the sizes set by updateSizes, so updateSizes
     * must run first. Outside widgets the back is cropped to fill the whole view. In a widget it
     * is fitted into 30 percent of the dial, so a 400 px dial gives a 120 px box.
     */
    private void scaleBitmaps() {
        if (!isWidget) {
            bitmaps.put(AntiqueImages.Images.BACK, ScalingUtils.scaleBitmap(images.getBitmap(AntiqueImages.Images.BACK), componentWidth, componentHeight, ScalingUtils.ScalingLogic.CROP));
        } else {
            // BACK (widget)
            bitmaps.put(AntiqueImages.Images.BACK, ScalingUtils.scaleBitmap(images.getBitmap(AntiqueImages.Images.BACK), (int) (dialWidth / 100.0f * 30.0f), (int) (dialHeight / 100.0f * 30.0f), ScalingUtils.ScalingLogic.FIT));
        }

        // DIAL
        bitmaps.put(AntiqueImages.Images.DIAL, ScalingUtils.scaleBitmap(images.getBitmap(AntiqueImages.Images.DIAL), dialWidth, dialHeight, ScalingUtils.ScalingLogic.FIT));

        // DAYS
        bitmaps.put(AntiqueImages.Images.DAYS, ScalingUtils.scaleBitmap(images.getBitmap(AntiqueImages.Images.DAYS), daysWidth, daysHeight, ScalingUtils.ScalingLogic.FIT));
        bitmaps.put(AntiqueImages.Images.DAYS_DUMMY, ScalingUtils.scaleBitmap(images.getBitmap(AntiqueImages.Images.DAYS_DUMMY), daysWidth, daysHeight, ScalingUtils.ScalingLogic.FIT));

        // GLASS
        bitmaps.put(AntiqueImages.Images.GLASS, ScalingUtils.scaleBitmap(images.getBitmap(AntiqueImages.Images.GLASS), glassWidth, glassHeight, ScalingUtils.ScalingLogic.FIT));

        // HOUR HAND
        bitmaps.put(AntiqueImages.Images.HOUR, ScalingUtils.scaleBitmap(images.getBitmap(AntiqueImages.Images.HOUR), 0, hourHeight, ScalingUtils.ScalingLogic.FIT));

        // MINUTE HAND
        bitmaps.put(AntiqueImages.Images.MINUTE, ScalingUtils.scaleBitmap(images.getBitmap(AntiqueImages.Images.MINUTE), 0, minuteHeight, ScalingUtils.ScalingLogic.FIT));

        // SECOND HAND
        bitmaps.put(AntiqueImages.Images.SECOND, ScalingUtils.scaleBitmap(images.getBitmap(AntiqueImages.Images.SECOND), 0, secondHeight, ScalingUtils.ScalingLogic.FIT));

        // Clearing the flag is what lets drawClock paint from now on.
        setDrawEnabled(false);
    }

    /**
     * Positioned by the computed glass size rather than the scaled bitmap's own size.
     */
    private void drawGlass(Canvas canvas) {
        canvas.drawBitmap(bitmaps.get(AntiqueImages.Images.GLASS), center.x - glassWidth / 2, center.y - glassHeight / 2, paint);
    }

    // Draw method
    private void drawHands(Canvas canvas) {
        // Draw hour hand
        canvas.save();
        // The hour angle takes minutes too, so the hour hand moves between hour marks. Each hand
        // is drawn inside its own save and restore so one rotation does not add to the next.
        canvas.rotate(TimeUtils.getHourAngle(time.hour, time.minute), center.x, center.y);
        canvas.drawBitmap(bitmaps.get(AntiqueImages.Images.HOUR), center.x - bitmaps.get(AntiqueImages.Images.HOUR).getWidth() / 2, center.y - bitmaps.get(AntiqueImages.Images.HOUR).getHeight() / 2, paint);


        // Draw minute hand
        canvas.restore();
        canvas.save();

        canvas.rotate(TimeUtils.toDegrees(time.minute), center.x, center.y);
        canvas.drawBitmap(bitmaps.get(AntiqueImages.Images.MINUTE), center.x - bitmaps.get(AntiqueImages.Images.MINUTE).getWidth() / 2, center.y - bitmaps.get(AntiqueImages.Images.MINUTE).getHeight() / 2, paint);

        canvas.restore();
        canvas.save();

        // Draw second hand
        drawSecondHand(canvas);
    }

    private void drawSecondHand(Canvas canvas) {
        if (showSeconds) {
            canvas.save();
            canvas.rotate(TimeUtils.toAngle(time.second), center.x, center.y);
            // In widgets the bitmap top sits 80 percent of its height above the centre, which
            // makes that point the pivot; a 216 px hand starts 172.8 px above centre. Otherwise
            // the bitmap is centred on the pivot.
            canvas.drawBitmap(bitmaps.get(AntiqueImages.Images.SECOND), center.x - bitmaps.get(AntiqueImages.Images.SECOND).getWidth() / 2, isWidget ? (center.y - (bitmaps.get(AntiqueImages.Images.SECOND).getHeight() * 0.8f)) : (center.y - bitmaps.get(AntiqueImages.Images.SECOND).getHeight() / 2), paint);
            canvas.restore();
            canvas.save();
        }
    }

    @Override
    protected void updateSizes() {
        // Before the first real layout either side can be zero; returning keeps the previous sizes
        // and centre, which are unset before any real size.
        if (componentHeight == 0 || componentWidth == 0) {
            return;
        }
        center = new Point(componentWidth / 2, componentHeight / 2);

        // Every size is a percentage of the shorter side. On a free-build tablet outside widget
        // mode, 50 dp is taken off first.
        int minWidth = Math.min(componentWidth, componentHeight);

        if (Const.isFreeBuild() && ClockApplication.getSharedStorage().isTablet() && !isWidget) {
            minWidth -= scaleDp(50);
        }

        dialWidth = minWidth;
        dialHeight = minWidth;

        if (!isWidget) {
            // For a 1080 px shorter side: days 265 px, glass 622 px and all three hands 864 px
            // tall, after truncating to int.
            daysWidth = daysHeight = (int) (minWidth / 100f * 24.6f);
            glassWidth = glassHeight = (int) (minWidth / 100f * 57.6f);

            hourHeight = (int) (minWidth / 100f * 80f);
            minuteHeight = (int) (minWidth / 100f * 80f);
            secondHeight = (int) (minWidth / 100f * 80f);
        } else {
            daysWidth = daysHeight = (int) (minWidth / 100f * 67f);
            // In widgets the glass is 102 percent of the dial and each hand has its own length. A
            // 400 px side gives days 268, glass 408, hour 240, minute 320 and second 216.
            glassWidth = glassHeight = (int) (minWidth / 100f * 102f);

            hourHeight = (int) (minWidth / 100f * 60f);
            minuteHeight = (int) (minWidth / 100f * 80f);
            secondHeight = (int) (minWidth / 100f * 54f);
        }
    }

    @Override
    public void drawClock(Canvas canvas) {
        canvas.save();
        // Layers are painted back to front, so each later layer covers the earlier ones: days disc
        // before the dial, glass last.
        if (!isDrawEnabled()) {
            drawBack(canvas);
            if (!isWidget || showWeekDays) drawDays(canvas);
            drawDial(canvas);
            if (!showWeekDays && !isWidget) drawDaysDummy(canvas);
            drawHands(canvas);
            drawGlass(canvas);
            canvas.save();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawClock(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // Stores the size before updateSizes, which reads these fields. Scaling is skipped for an
        // empty size because the derived sizes would be zero.
        componentWidth = w;
        componentHeight = h;
        updateSizes();
        if (w == 0 || h == 0) {
            return;
        }
        scaleBitmaps();
    }

    @Override
    public void setIsWidget(boolean isWidget) {
        super.setIsWidget(isWidget);
        // Switches the image source's style but does not rescale, so already-scaled bitmaps stay
        // until the next size change.
        images.setNewStyle(isWidget);
    }
}
