/*
 * Shows the sound pages in a two-tab ViewPager and stores which page the user ends up on. The
 * start page comes from the stored white-noise flag, 0 when it is set and 1 otherwise. Each later
 * page change writes whether page 0 is selected back as the sleep-timer white-noise setting.
 */
package com.brivirel.myclockfree.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.adapter.SoundsPagerAdapter;

public class SoundAndMusicFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_selected_music, null);

        setupToolbar(rootView, R.string.sound_and_music);

        // Page 0 holds the white-noise option and page 1 the other sounds. The setting written
        // later follows the same rule.
        int currentPage = ClockApplication.getSharedStorage().isWhiteNoise() ? 0 : 1;

        SoundsPagerAdapter adapter = new SoundsPagerAdapter(getChildFragmentManager());
        final ViewPager vp = (ViewPager) rootView.findViewById(R.id.music_pages);
        vp.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(adapter.getPageTitle(0)));
        tabLayout.addTab(tabLayout.newTab().setText(adapter.getPageTitle(1)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        vp.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Tab taps move the pager. The page listener added above moves the indicator on swipes.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                vp.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The start page is set before the saving listener is added, so opening the screen does
        // not write the setting back.
        vp.setCurrentItem(currentPage);

        vp.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                // For example, swiping to page 1 stores false, and returning to page 0 stores
                // true.
                boolean isWhiteNoise = page == 0;
                ClockApplication.getSharedStorage().setSleepTimerWhiteNoise(isWhiteNoise);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) { }

            @Override
            public void onPageScrollStateChanged(int arg0) { }
        });

        return rootView;
    }
}
