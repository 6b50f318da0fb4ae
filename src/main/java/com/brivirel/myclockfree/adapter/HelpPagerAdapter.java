/*
 * Supplies a two-page pager: page 0 is a new HelpFragment and page 1 a new BannerWallFragment. Tab
 * titles are read once from a string array resource when the adapter is built, and getItem creates
 * a fresh fragment on each call.
 */
package com.brivirel.myclockfree.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brivirel.helpmorelib.ads.BannerWallFragment;
import com.brivirel.helpmorelib.help.HelpFragment;
import com.brivirel.myclock.R;

public class HelpPagerAdapter extends FragmentStatePagerAdapter {
    private final String[] titles;

    public HelpPagerAdapter(FragmentManager supportFragmentManager, Context context) {
        super(supportFragmentManager);
        titles = context.getResources().getStringArray(R.array.help_more_page_titles);
    }

    @Override
    public int getCount() {
        // Fixed at two to match the cases in getItem. getPageTitle indexes the title array
        // directly, so an array shorter than two entries would throw.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        // A position other than 0 or 1 returns null.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new HelpFragment();
                break;
            case 1:
                fragment = new BannerWallFragment();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
