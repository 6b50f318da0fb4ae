/*
 * Provides a two-tab pager. Tab 0 is a NoiseFragment titled with the sounds string and tab 1 a
 * UserPlaylistFragment titled with the music string, both upper-cased. getItem builds a new
 * fragment on each call, and the FragmentPagerAdapter base calls it only when the FragmentManager
 * holds no fragment for that position.
 */
package com.brivirel.myclockfree.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.fragments.BaseFragment;
import com.brivirel.myclockfree.fragments.NoiseFragment;
import com.brivirel.myclockfree.fragments.UserPlaylistFragment;

public class SoundsPagerAdapter extends FragmentPagerAdapter {
    public SoundsPagerAdapter(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment;
        switch (position) {
            case 0:
                fragment = new NoiseFragment();
                break;
            case 1:
                fragment = new UserPlaylistFragment();
                break;
            // Positions beyond 1 fall back to a NoiseFragment rather than null.
            default:
                fragment = new NoiseFragment();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        switch (position) {
            case 0:
                title = ClockApplication.getAppResources().getString(R.string.tab_sounds).toUpperCase();
                break;
            case 1:
                title = ClockApplication.getAppResources().getString(R.string.tab_music).toUpperCase();
                break;
            default:
                // Any position beyond 1 gets the literal N/A.
                title = "N/A";
                break;
        }
        return title;
    }
}
