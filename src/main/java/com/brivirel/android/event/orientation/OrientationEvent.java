/*
 * Builds the "Orientation Used" event: Orientation is "Landscape" for ORIENTATION_LANDSCAPE and
 * "Portrait" for any other value, including undefined.
 */
package com.brivirel.android.event.orientation;

import android.content.res.Configuration;
import android.os.Bundle;

import com.brivirel.android.event.AppEvent;

class OrientationEvent extends AppEvent {

    OrientationEvent(int orientation) {
        super("Orientation Used");
        mData = new Bundle();
        mData.putString("Orientation", (orientation == Configuration.ORIENTATION_LANDSCAPE) ? "Landscape" : "Portrait");
    }
}
