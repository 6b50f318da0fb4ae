/*
 * A picker that lays five colours out as evenly spaced circles in a row and selects one on touch.
 * onSizeChanged runs layoutColors, which computes the radius and circle centres, and onDraw paints
 * the circles with the selected one highlighted. A touch-down hit-tests the centres and calls
 * setSelectedIndex, which notifies the listener and redraws.
 */
package com.brivirel.myclockfree.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.utils.AppLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ColorChoicer extends View {

    /**
     * Indexes into colors. initColors inserts at these positions, so they must stay 0..4 in this
     * order.
     */
    public static int COLOR_BLUE = 0;
    public static int COLOR_GREEN = 1;
    public static int COLOR_YELLOW = 2;
    public static int COLOR_RED = 3;
    public static int COLOR_WHITE = 4;

    private int viewWidth = 100;
    private int viewHeight = 30;
    private int innerWidth;
    private int innerHeight;
    private int offsetX;
    private int offsetY;
    int segmentWidth;

    int radius;

    private Point center;
    /**
     * Parallel lists: positions.get(i) is where colors.get(i) is drawn.
     */
    private ArrayList<Integer> colors = new ArrayList<Integer>(5);
    private ArrayList<Point> positions = new ArrayList<Point>(5);

    private int selectedIndex = 0;

    /**
     * Held weakly, so the caller must keep its own reference or callbacks stop arriving.
     */
    private WeakReference<OnColorChangeListener> listener;

    public ColorChoicer(Context context) {
        super(context);
        initColors();
    }

    public ColorChoicer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors();
    }

    public ColorChoicer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColors();
    }

    private void initColors() {
        colors.add(COLOR_BLUE, ContextCompat.getColor(getContext(), R.color.digital_blue));
        colors.add(COLOR_GREEN, ContextCompat.getColor(getContext(), R.color.digital_green));
        colors.add(COLOR_YELLOW, ContextCompat.getColor(getContext(), R.color.digital_yellow));
        colors.add(COLOR_RED, ContextCompat.getColor(getContext(), R.color.digital_red));
        colors.add(COLOR_WHITE, ContextCompat.getColor(getContext(), R.color.digital_white));
    }

    private void drawColors(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < colors.size(); i++) {
            paint.setColor(colors.get(i));
            paint.setStyle(Paint.Style.FILL);
            // Unselected circles are drawn at alpha 180. The selected one is opaque and gets a
            // ring 20 percent beyond its radius with a stroke of 6 percent, so radius 25 gives a
            // ring of radius 30 and width 1.5.
            paint.setAlpha(i == selectedIndex ? 255 : 180);
            canvas.drawCircle(positions.get(i).x, positions.get(i).y, radius, paint);
            if (i == selectedIndex) {
                paint.setAlpha(255);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth( (radius / 100.0f) * 6.0f);
                canvas.drawCircle(positions.get(i).x, positions.get(i).y, radius + ((radius / 100.0f) * 20.0f), paint);
            }
        }
    }

    private void selectColorAt(Point point) {
        // The first circle whose centre lies within the radius wins; a touch outside every circle
        // leaves the selection unchanged.
        for (int i = 0; i < positions.size(); i++) {
            if (isWithinRadius(positions.get(i), radius, point)) {
                setSelectedIndex(i);
                break;
            }
        }
    }

    private boolean isWithinRadius(Point center, int radius, Point checked) {
        // The boundary counts as inside because of <=.
        return Math.sqrt((center.x - checked.x) * (center.x - checked.x) + (center.y - checked.y) * (center.y - checked.y)) <= radius;
    }

    private void layoutColors() {
        // The row is four gaps wide, so a view wider than 4:1 is limited by its height and a
        // narrower one by its width. The 10 percent margin uses whole hundreds only, because of
        // integer division.
        float wh = Float.valueOf(viewWidth) / Float.valueOf(viewHeight);
        float colorsRatio = colors.size() - 1;

        if (wh <= colorsRatio) {
            innerWidth = Math.round(viewWidth - (viewWidth / 100) * 10);
            innerHeight = (int) (innerWidth / colorsRatio);
        } else {
            innerHeight = Math.round(viewHeight - (viewHeight / 100) * 10);
            innerWidth = (int) (innerHeight * colorsRatio);
        }

        center = new Point(viewWidth / 2, viewHeight / 2);
        offsetX = (viewWidth - innerWidth) / 2;
        offsetY = (viewHeight - innerHeight) / 2;

        // For 500 by 100 the row is height-limited: inner size 360 by 90, offsets 70 and 5,
        // segment 72 and radius 25, with centres at x 106, 178, 250, 322 and 394 and y 50.
        segmentWidth = innerWidth / colors.size();
        radius = (int) (innerHeight / 3.5f);

        positions.clear();
        for (int i = 0; i < colors.size(); i++) {
            positions.add(i, new Point(offsetX + (segmentWidth / 2) + (segmentWidth * i), center.y));
        }

        invalidate();
    }

    /**
     * Returns the colour value, not the index.
     */
    public int getSelectedColor() {
        return colors.get(selectedIndex);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawColors(canvas);
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        viewWidth = newWidth;
        viewHeight = newHeight;
        layoutColors();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int X = (int) event.getX();
        int Y = (int) event.getY();
        // Only ACTION_DOWN selects; moves and ups are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                AppLog.logDebug("TOUCH_ME", "X: " + X + " Y: " + Y);
                selectColorAt(new Point(X, Y));
            }
            break;
        }
        return super.onTouchEvent(event);
    }

    public void setOnChangeListener(OnColorChangeListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public void setSelectedIndex(int selectedIndex) {
        // Notifies the listener even when the index is unchanged, and does so before redrawing.
        this.selectedIndex = selectedIndex;
        if (listener != null && listener.get() != null) {
            listener.get().onColorChanged(selectedIndex, colors.get(selectedIndex));
        }
        invalidate();
    }

    public interface OnColorChangeListener {
        void onColorChanged(int colorIndex, int color);
    }


}
