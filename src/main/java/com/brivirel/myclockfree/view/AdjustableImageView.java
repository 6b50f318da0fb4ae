/*
 * Extends ImageView so that, with adjustViewBounds on, one side is derived from the drawable's
 * aspect ratio when only the other side has an exact size. When both or neither are exact, there
 * is no drawable, or the flag is off, it defers to ImageView. A derived size is capped by the
 * measure spec, except when some ancestor ViewGroup reports that it delays child pressed state.
 */
package com.brivirel.myclockfree.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Adjustable imageView.
 */
public class AdjustableImageView extends ImageView {

    /**
     * Copy of the value passed to setAdjustViewBounds, read by onMeasure. It stays false until
     * that setter is called, so the custom sizing is off by default.
     */
    boolean adjustViewBounds;

    public AdjustableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdjustableImageView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public AdjustableImageView(Context context) {

        super(context);
    }

    // allows adjustments when wrap content is applied
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Drawable drawable = getDrawable();

        if (drawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (adjustViewBounds) {
            int dw = drawable.getIntrinsicWidth();
            int dh = drawable.getIntrinsicHeight();

            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);

            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);

            if ((heightMode == MeasureSpec.EXACTLY) &&
                    (widthMode != MeasureSpec.EXACTLY)) {
                // Fixed Height & Adjustable Width
                int width = heightSize * dw / dh;

                if (hasDelayingParent()) {
                    setMeasuredDimension(width, heightSize);
                } else {
                    setMeasuredDimension(Math.min(width, widthSize), Math.min(heightSize, heightSize));
                }
            } else if ((widthMode == MeasureSpec.EXACTLY) &&
                    (heightMode != MeasureSpec.EXACTLY)) {
                // Fixed Width & Adjustable Height
                int height = widthSize * dh / dw;
                if (hasDelayingParent()) {
                    setMeasuredDimension(widthSize, height);
                } else {
                    setMeasuredDimension(Math.min(widthSize, widthSize), Math.min(height, heightSize));
                }
            } else {
                // Both fixed or both adjustable
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Walks up the parent chain and returns true at the first ViewGroup whose
     * shouldDelayChildPressedState() is true. Below API 14 that check is skipped, so the result is
     * always false there.
     */
    private boolean hasDelayingParent() {
        ViewParent currentParent = getParent();

        while (currentParent != null && currentParent instanceof ViewGroup) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (((ViewGroup) currentParent).shouldDelayChildPressedState()) {
                    return true;
                }
            }
            currentParent = currentParent.getParent();
        }

        return false;
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {

        this.adjustViewBounds = adjustViewBounds;
        super.setAdjustViewBounds(adjustViewBounds);
    }
}
