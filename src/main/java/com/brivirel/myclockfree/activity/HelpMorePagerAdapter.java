/*
 * Serves two help-screen fragments to a view pager, page 0 showing the help page and page 1 the
 * more page. getItem records the page's enum name in the fragment's arguments, and PageFragment
 * reads it back in onCreate, so a fragment that the system recreates restores its own page. The
 * activity and tabs passed to the constructor are not kept.
 */
package com.brivirel.myclockfree.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.RelativeLayout;

import com.brivirel.help.assist.HelpMorePage;
import com.brivirel.help.fragments.HelpMoreFragment;

/**
 * The two pages of HelpMoreActivity: Help, then More. Links on them that leave the pages go
 * through the activity's WebViewClient.
 */
public class HelpMorePagerAdapter extends FragmentPagerAdapter {

    public HelpMorePagerAdapter(Activity activity, RelativeLayout tabs, FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        PageFragment page = new PageFragment();
        Bundle args = new Bundle();
        // Position 0 maps to the help page and any other position maps to the more page. The enum
        // name is stored as a string and turned back by valueOf.
        args.putString("page", (position == 0 ? HelpMorePage.HELP_PAGE : HelpMorePage.MORE_PAGE).name());
        page.setArguments(args);
        return page;
    }

    public static class PageFragment extends HelpMoreFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setDefaultPage(HelpMorePage.valueOf(getArguments().getString("page")));
        }

        @Override
        protected void setupWebView() {
            super.setupWebView();
            // Outside HelpMoreActivity, the web view keeps the client set by the base class.
            if (getActivity() instanceof HelpMoreActivity) {
                mWebView.setWebViewClient(((HelpMoreActivity) getActivity()).webViewClient);
            }
        }
    }
}
