// Stand-in for the Adjust attribution SDK: told when the attribution of the install changes.
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
