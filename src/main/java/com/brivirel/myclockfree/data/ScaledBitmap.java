/*
 * Decodes a drawable resource, scales it with FIT logic and, when key names a digital skin,
 * multiplies it by that skin's color. The result is kept together with its key, resource id and
 * slot.
 */
package com.brivirel.myclockfree.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.utils.BitmapEffects;
import com.brivirel.myclockfree.utils.ClockSkins;
import com.brivirel.myclockfree.utils.ScalingUtils;

public class ScaledBitmap {

    public final int key;
    public final int resId;
    public final int slot;
    public final Bitmap bitmap;
    public final boolean tinted;
    public ScaledBitmap(int key, int resId, int slot) {
        this(key, resId, slot, false);
    }
    public ScaledBitmap(int key, int resId, int slot, boolean tinted) {
        this.key = key;
        this.resId = resId;        
        this.slot = slot;
        this.bitmap = ScalingUtils.scaleBitmap(BitmapFactory.decodeResource(ClockApplication.getAppResources(), resId), 0, 0, ScalingUtils.ScalingLogic.FIT);
        // Whether the color filter runs depends only on key; the tinted field just records the
        // constructor argument.
        if (ClockSkins.isDigitalSkin(key)) {
            final int color = ClockSkins.getSkinColor(key);
            BitmapEffects.applyColorFilter(this.bitmap, color, PorterDuff.Mode.MULTIPLY);
        }
        this.tinted = tinted;
    }

}
