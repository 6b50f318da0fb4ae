package com.brivirel.myclockfree.utils;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Options menu of the older screens: the menu has no entries of its own, and the up arrow goes
 * back.
 */
public class OptionsMenuHelper {

    private final Activity activity;

    public OptionsMenuHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.onBackPressed();
            return true;
        }
        return false;
    }
}
