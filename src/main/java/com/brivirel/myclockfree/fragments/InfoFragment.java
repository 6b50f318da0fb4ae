package com.brivirel.myclockfree.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.adapter.HelpPagerAdapter;

/**
 * Help & More in the side panel of the main screen, as the info button opens it: the help page
 * and, in the ad editions, the house-ads wall, on which it opens.
 */
public class InfoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean showAds = Const.buildVariant == Const.BuildVariant.GOOGLE_FREE || Const.buildVariant == Const.BuildVariant.SAMSUNG_FREE;
        View view = inflater.inflate(showAds ? R.layout.activity_help_more_banner_wall : R.layout.activity_help_more_banner_wall_no_ads, container, false);

        setupToolbar(view, R.string.help);

        if (showAds) {
            ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
            viewPager.setAdapter(new HelpPagerAdapter(getChildFragmentManager(), getActivity()));
            ((TabLayout) view.findViewById(R.id.tabs)).setupWithViewPager(viewPager);
            viewPager.setCurrentItem(1);
        }
        return view;
    }
}
