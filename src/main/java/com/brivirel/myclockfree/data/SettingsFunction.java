package com.brivirel.myclockfree.data;

/**
 * One entry of the function settings menu. The target is what a tap opens: a BaseFragment, a
 * MainActivityAction or an Intent. Icon 0 means a text-only entry.
 */
public class SettingsFunction {

    public final int iconResId;
    public final int titleResId;
    public final Object target;

    public SettingsFunction(int iconResId, int titleResId, Object target) {
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.target = target;
    }
}
