/*
 * Hosts the two settings pages in a ViewPager with a matching two-tab TabLayout, under a titled
 * toolbar. Tab taps and page swipes are kept in sync in both directions. If the extra arguments
 * carry a true open-skins flag, the pager starts on page 1 and otherwise stays on page 0.
 */
package com.brivirel.myclockfree.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.adapter.SettingsPagerAdapter;

public class SettingsTabFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching, so the layout params come from the
        // parent and the fragment manager adds the view itself.
        View rootView = inflater.inflate(R.layout.tab_vp_fragment, container, false);

        setupToolbar(rootView, R.string.title_activity_settings);

        // The pages are fragments nested in this one, so they use the child fragment manager and
        // their lifecycle follows this fragment.
        final SettingsPagerAdapter mSettingsPagerAdapter = new SettingsPagerAdapter(getChildFragmentManager());

        final ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        mViewPager.setAdapter(mSettingsPagerAdapter);

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        // Exactly two tabs are added, for pages 0 and 1, with the titles taken from the pager
        // adapter.
        tabLayout.addTab(tabLayout.newTab().setText(mSettingsPagerAdapter.getPageTitle(0)));
        tabLayout.addTab(tabLayout.newTab().setText(mSettingsPagerAdapter.getPageTitle(1)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        Bundle b = getExtraArguments();
        // Page 1 opens only when the extra is present and true. An absent or false flag keeps page
        // 0.
        boolean openSkins = b.containsKey("intent_extra_open_skins") && b.getBoolean("intent_extra_open_skins", false);
        if (openSkins) {
            mViewPager.setCurrentItem(1);
        }

        return rootView;
    }

}
