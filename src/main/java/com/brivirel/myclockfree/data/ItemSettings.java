/*
 * Describes one entry of a settings list as an immutable value: its kind, title, icon and summary
 * resources, and the optional target used to open it. getLayoutResId maps the kind to one of two
 * row layouts.
 */
package com.brivirel.myclockfree.data;

import android.content.Intent;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.fragments.BaseFragment;

/**
 * One row of a settings list, and the type picks the row layout. Each constructor sets at most one
 * of intent, fragment and dialogBuilder and leaves the others null.
 */
public class ItemSettings {
    public enum ItemType {
        CHECK_BOX,
        SUB_ACTIVITY,
        FRAGMENT,
        DIALOG
    }

    public final ItemType type;
    public final int iconResId;
    public final int summaryResId;
    public final String title;
    /**
     * Set only by the Intent constructor; null in every other row.
     */
    public final Intent intent;
    public final BaseFragment fragment;
    /**
     * Holds an AlertDialog that is already built; it is non-null only when the AlertDialog
     * constructor was used.
     */
    public final android.support.v7.app.AlertDialog dialogBuilder;

    public ItemSettings(ItemType type, String title, int iconResId, int summaryResId) {
        this.type = type;
        this.title = title;
        this.iconResId = iconResId;
        this.summaryResId = summaryResId;
        this.intent = null;
        this.fragment = null;
        this.dialogBuilder = null;
    }

    /**
     * Nothing checks that type matches the supplied target, so, e.g., a FRAGMENT row built with
     * this constructor has a null fragment.
     */
    public ItemSettings(ItemType type, String title, int iconResId, int summaryResId, Intent intent) {
        this.type = type;
        this.title = title;
        this.iconResId = iconResId;
        this.summaryResId = summaryResId;
        this.intent = intent;
        this.fragment = null;
        this.dialogBuilder = null;
    }

    public ItemSettings(ItemType type, String title, int iconResId, int summaryResId, android.support.v7.app.AlertDialog dialogBuilder) {
        this.type = type;
        this.title = title;
        this.iconResId = iconResId;
        this.summaryResId = summaryResId;
        this.intent = null;
        this.fragment = null;
        this.dialogBuilder = dialogBuilder;
    }

    public ItemSettings(ItemType type, String title, int iconResId, int summaryResId, BaseFragment fragment) {
        this.type = type;
        this.title = title;
        this.iconResId = iconResId;
        this.summaryResId = summaryResId;
        this.intent = null;
        this.fragment = fragment;
        this.dialogBuilder = null;
    }

    /**
     * SUB_ACTIVITY, FRAGMENT and DIALOG share the basic layout; CHECK_BOX reaches the default
     * branch and gets the checkbox layout, as would any type later added to the enum.
     */
    public int getLayoutResId() {
        switch (type) {
            case SUB_ACTIVITY:
            case FRAGMENT:
            case DIALOG:
                return R.layout.item_settings_basic;
            default:
                return R.layout.item_settings_checkbox;
        }
    }
}
