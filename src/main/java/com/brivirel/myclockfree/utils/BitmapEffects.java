/*
 * Recolors and decorates bitmaps in place by drawing each bitmap onto a Canvas backed by the same
 * bitmap, using a Paint that carries a color filter or a blur mask. Because of this, every
 * in-place method needs a mutable bitmap. applyTintAndBlur chains a solid tint with an outer glow.
 * makeMutableTinted first copies an immutable input so the tint can be applied.
 */
package com.brivirel.myclockfree.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.brivirel.myclockfree.view.BaseView;

public class BitmapEffects {

    public static Bitmap getViewBitmap(BaseView view) {
        // The drawing cache stays enabled after this returns, and getDrawingCache can return null
        // when the view cannot render one.
        view.setDrawingCacheEnabled(true);
        return view.getDrawingCache();
    }

    public static void applyTintAndBlur(Bitmap bitmap, int tintColor) {
        applyColorTint(bitmap, tintColor);
        // Tinting first gives the glow, which is drawn from the alpha mask, the same color as the
        // shape. The blur radius is 5 pixels.
        drawOuterBlur(bitmap, tintColor, 5);
    }

    public static void drawOuterBlur(Bitmap srcBitmap, int color, int blurRadius) {
        // An alpha-only copy of the shape. The blur works on this mask, so the glow follows the
        // opaque pixels, not their colors.
        android.graphics.Bitmap mask = srcBitmap.extractAlpha();

        // OUTER draws the blur only outside the shape's edge and leaves the interior untouched.
        android.graphics.BlurMaskFilter blurFilter =
                new android.graphics.BlurMaskFilter(
                        blurRadius,
                        android.graphics.BlurMaskFilter.Blur.OUTER);
        android.graphics.Paint shaderPaint = new android.graphics.Paint();
        shaderPaint.setMaskFilter(blurFilter);
        shaderPaint.setColor(color);
        shaderPaint.setFilterBitmap(true);

        android.graphics.Canvas c = new android.graphics.Canvas(srcBitmap);
        c.drawBitmap(mask, 0, 0, shaderPaint);
    }

    public static void applyColorFilter(Bitmap srcBitmap, int color, PorterDuff.Mode mode){
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, mode);
        Paint paint = new Paint();
        paint.setColorFilter(colorFilter);
        Canvas c = new Canvas();
        // A null bitmap is skipped, so nothing is drawn.
        if(srcBitmap != null) {
            c.setBitmap(srcBitmap); // set the bitmap you want to draw your result on
            c.drawBitmap(srcBitmap, 0, 0, paint); // draw the result
        }
    }

    public static void applyColorTint(Bitmap srcBitmap, int targetColor){
        ColorMatrix colorMatrix = new ColorMatrix();
        // Each output channel ignores the input color and takes the target's component as a
        // constant offset, while alpha passes through. For example, a half-transparent pixel
        // tinted red becomes half-transparent red.
        colorMatrix.set(new float[]{
                0, 0, 0, 0, Color.red(targetColor),
                0, 0, 0, 0, Color.green(targetColor),
                0, 0, 0, 0, Color.blue(targetColor),
                0, 0, 0, 1.0f, 0 });

        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        Paint paint = new Paint();
        paint.setColorFilter(colorFilter);
        Canvas c = new Canvas();
        c.setBitmap(srcBitmap); // set the bitmap you want to draw your result on
        c.drawBitmap(srcBitmap, 0, 0, paint); // draw the result
    }

    /**
     * Draws the given color over the bitmap using overlay blending.
     */
    @SuppressLint("NewApi")
    public static void applyOverlay(Bitmap src, int alpha) {
        // The alpha argument is used as the full ARGB color of the overlay filter.
        applyColorFilter(src, alpha, PorterDuff.Mode.OVERLAY);
    }

    public static Bitmap makeMutableTinted(Bitmap bitmap, int color) {
        Bitmap workingBitmap;
        // An immutable bitmap is first redrawn at its own size into a new bitmap from
        // createBitmap, which is mutable. A mutable bitmap is tinted in place and returned as is.
        if (!bitmap.isMutable()) {
            workingBitmap = ScalingUtils.scaleBitmap(bitmap, 0, 0, ScalingUtils.ScalingLogic.FIT);
        } else {
            workingBitmap = bitmap;
        }

        applyColorTint(workingBitmap, color);
        return workingBitmap;
    }
}
