package com.brivirel.myclockfree.view.label;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.brivirel.myclockfree.utils.FontManager;

/**
 * A box of the digital clock face holding one line of text in the digital font. The text size is
 * the largest at which the sizing text fits the box. The text is placed by the alignment and the
 * edge offsets, and dim placeholder glyphs are drawn under it unless the label is hidden.
 */
public class WordLabel {

    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_TOP = 1;
    public static final int ALIGN_BOTTOM = 2;
    public static final int ALIGN_LEFT = 3;

    public static final int EDGE_TOP = 1;
    public static final int EDGE_BOTTOM = 2;

    /** When set, the placeholder glyphs are not drawn. */
    public boolean hidden;

    public int boundTop;
    public int boundBottom;
    public int boundRight;
    public int boundWidth;
    public int boundHeight;
    public int anchorBottom;
    public int topGap;
    public int bottomGap;
    public int textX;
    public int textY;
    public int textHeight;
    public int textRight;

    private final int boundLeft;
    private final Rect textBounds = new Rect();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ghostPaint;
    private int horizontalAlignment = ALIGN_CENTER;
    private int verticalAlignment = ALIGN_CENTER;
    private float topOffset;
    private float bottomOffset;

    public WordLabel(String sizingText, int x, int y, int w, int h) {
        boundLeft = x;
        boundTop = y;
        boundWidth = w;
        boundHeight = h;
        boundRight = x + w;
        boundBottom = y + h;
        anchorBottom = boundBottom;

        paint.setTypeface(FontManager.getInstance().digitalFont);
        paint.setTextSize(Math.max(h, 1));
        paint.getTextBounds(sizingText, 0, sizingText.length(), textBounds);
        if (textBounds.width() > 0 && textBounds.height() > 0) {
            float scale = Math.min((float) w / textBounds.width(), (float) h / textBounds.height());
            paint.setTextSize(paint.getTextSize() * scale);
            paint.getTextBounds(sizingText, 0, sizingText.length(), textBounds);
        }
        ghostPaint = new Paint(paint);
        setColor(Color.WHITE);
        place();
    }

    private void place() {
        textHeight = textBounds.height();
        int textWidth = textBounds.width();
        int left = horizontalAlignment == ALIGN_LEFT ? boundLeft : boundLeft + (boundWidth - textWidth) / 2;
        int top;
        if (verticalAlignment == ALIGN_TOP) {
            top = boundTop + (int) topOffset;
        } else if (verticalAlignment == ALIGN_BOTTOM) {
            top = boundBottom - (int) bottomOffset - textHeight;
        } else {
            top = boundTop + (boundHeight - textHeight) / 2;
        }
        textX = left - textBounds.left;
        textY = top - textBounds.top;
        textRight = left + textWidth;
        topGap = top - boundTop;
        bottomGap = boundBottom - (top + textHeight);
    }

    public void setAlignment(int horizontal, int vertical) {
        horizontalAlignment = horizontal;
        verticalAlignment = vertical;
        place();
    }

    /**
     * The distance kept between the text and the given edge of the box.
     */
    public void setOffset(int edge, float offset) {
        if (edge == EDGE_TOP) {
            topOffset = offset;
        } else if (edge == EDGE_BOTTOM) {
            bottomOffset = offset;
        }
        place();
    }

    public void setColor(int color) {
        paint.setColor(color);
        ghostPaint.setColor(color);
        ghostPaint.setAlpha(0x26);
    }

    public void draw(Canvas canvas, String text) {
        if (text != null) {
            canvas.drawText(text, textX, textY, paint);
        }
    }

    /**
     * Placeholder glyphs first, then the text with a soft shadow. A null text leaves only the
     * placeholder.
     */
    public void drawWithShadow(Canvas canvas, String placeholder, String text) {
        if (!hidden && placeholder != null) {
            canvas.drawText(placeholder, textX, textY, ghostPaint);
        }
        if (text != null) {
            paint.setShadowLayer(Math.max(textHeight / 20f, 1f), 0, 0, paint.getColor());
            canvas.drawText(text, textX, textY, paint);
            paint.clearShadowLayer();
        }
    }
}
