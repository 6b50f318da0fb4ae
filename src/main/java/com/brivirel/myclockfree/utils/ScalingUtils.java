/*
 * Computes rectangles for drawing one bitmap into another. cropRect picks the source region,
 * fitRect picks the destination region, and scaleBitmap draws between them into a new bitmap sized
 * to the destination rectangle. Under CROP, the source is center-cropped to the target aspect and
 * fills the full target size. Under FIT, the whole source is kept and the output shrinks in one
 * dimension to keep its aspect.
 */
package com.brivirel.myclockfree.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ScalingUtils {


    public static enum ScalingLogic {
        CROP, FIT
    }

    public static Rect cropRect( final int inWidth, final int inHeight,
                               final int dstWidth, final int dstHeight, ScalingLogic scalingLogic) {

        Rect rect;

        if( scalingLogic == ScalingLogic.CROP ){
            final float inRatio = (float) inWidth / (float) inHeight;
            final float outRatio = (float) dstWidth / (float) dstHeight;

            // When the source is wider than the target, the full height is kept and a width slice
            // is centered. For example, 400x200 into 100x100 gives scrWidth 200 and startX 100, so
            // the rect is (100,0,300,200). Otherwise a height slice is centered the same way.
            if (inRatio > outRatio) {
                int scrWidth = (int)((float) inHeight * outRatio);
                int startX = (inWidth - scrWidth) / 2;
                rect = new Rect (startX, 0 , scrWidth + startX , inHeight);
            }else{
                int scrHeight = (int)((float) inWidth / outRatio);
                int startY = (inHeight - scrHeight) / 2;
                rect = new Rect (0, startY, inWidth, scrHeight + startY );

            }
        }else{
            // FIT keeps the whole source.
            rect = new Rect(0, 0, inWidth, inHeight);
        }

        return rect;
    }

    public static Rect fitRect(final int inWidth, final int inHeight,
                                final int dstWidth, final int dstHeight, ScalingLogic scalingLogic) {
        Rect rect;
        if( scalingLogic == ScalingLogic.FIT ){
            final float inRatio = (float)inWidth / (float)inHeight;
            final float outRatio = (float)dstWidth / (float)dstHeight;


            // A wider source gets the full target width and a reduced height, for example 400x200
            // into 100x100 gives (0,0,100,50). Taller sources get the full height and a reduced
            // width.
            if (inRatio > outRatio) {
                rect = new Rect (0,0 , dstWidth, (int) (dstWidth / inRatio ));
            }else{
                rect = new Rect (0,0 , (int)(inRatio * dstHeight), dstHeight);
            }
        }else{
            // CROP fills the whole target.
            rect = new Rect(0, 0, dstWidth, dstHeight);
        }

        return rect;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int scaledWidth, int scaledHeight, ScalingLogic logic) {

        Bitmap scaledBitmap = null;

        if (bitmap != null) {

            // 0 for both sizes means a copy at the source's own size.
            if ((scaledWidth == 0) && (scaledHeight == 0)) {
                scaledWidth = bitmap.getWidth();
                scaledHeight = bitmap.getHeight();
            } else {
                if (scaledWidth == 0) {
                    scaledWidth = bitmap.getHeight() * bitmap.getWidth();
                }
                if (scaledHeight == 0) {
                    scaledHeight = bitmap.getWidth() * bitmap.getHeight();
                }
            }

            Rect srcRect = ScalingUtils.cropRect(bitmap.getWidth(), bitmap.getHeight(), scaledWidth, scaledHeight, logic);
            Rect destRect = ScalingUtils.fitRect(bitmap.getWidth(), bitmap.getHeight(), scaledWidth, scaledHeight, logic);
                try {
                    // The output size is the destination rect, not the requested size, so FIT can
                    // return a smaller bitmap than asked for.
                    Bitmap result = Bitmap.createBitmap(destRect.width(), destRect.height(), bitmap.getConfig());
                    Canvas canvas = new Canvas(result);
                    canvas.drawBitmap(bitmap, srcRect, destRect, new Paint(Paint.FILTER_BITMAP_FLAG));
                    scaledBitmap = result;

                } catch (OutOfMemoryError oome) {
                    // out of memmory
                    System.gc();
                }

        }
        // Null when the input is null or allocation ran out of memory.
        return scaledBitmap;
    }
}
