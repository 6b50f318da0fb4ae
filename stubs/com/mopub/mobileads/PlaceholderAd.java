// Part of the MoPub SDK stand-in: the plain placeholder that it shows wherever an ad would be, a
// solid panel with the word "Ad".
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

public final class PlaceholderAd {

    private PlaceholderAd() {
    }

    public static TextView create(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setTextColor(Color.rgb(0x26, 0x32, 0x38));
        view.setBackgroundColor(Color.rgb(0xCF, 0xD8, 0xDC));
        return view;
    }
}
