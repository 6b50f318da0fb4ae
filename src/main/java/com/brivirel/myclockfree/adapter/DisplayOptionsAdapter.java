package com.brivirel.myclockfree.adapter;

import android.content.Context;

import com.brivirel.myclockfree.data.ItemSettings;

/**
 * The display options of DisplayActivity: the check-box rows of SettingsAdapter2. Its last row, the
 * rotation dialog, acts on the main screen and is left out here.
 */
public class DisplayOptionsAdapter extends SettingsAdapter2 {

    public DisplayOptionsAdapter(Context context) {
        super(context);
    }

    public ItemSettings getOption(int position) {
        return getSettingsAt(position);
    }

    @Override
    public int getCount() {
        return super.getCount() - 1;
    }
}
