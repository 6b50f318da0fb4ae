/*
 * Help screen with a toolbar whose up button closes it. The build variant picks the layout: the
 * two free variants get a tabbed ViewPager fed by HelpPagerAdapter and opened on the second page.
 * Other variants get a layout without tabs and skip the pager setup entirely.
 */
package com.brivirel.myclockfree.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.adapter.HelpPagerAdapter;
import com.brivirel.myclockfree.service.SleepTimerService;
import com.brivirel.myclockfree.service.TimerService;

public class HelpMoreBannerWallActivity extends BaseActivity {


    private ViewPager viewPager;
    private boolean showAds;

    /**
     * Launches the screen without extras, so callers need only a context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, HelpMoreBannerWallActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pager and the tabs exist only in the ad layout, so this flag also guards the view
        // lookups below; in the other layout those lookups would return null.
        showAds = Const.buildVariant == Const.BuildVariant.GOOGLE_FREE || Const.buildVariant == Const.BuildVariant.SAMSUNG_FREE;
        setContentView(showAds ? R.layout.activity_help_more_banner_wall : R.layout.activity_help_more_banner_wall_no_ads);


        //ACTION BAR
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.help);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //TAB STUFF
        if (showAds) {
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            viewPager.setAdapter(new HelpPagerAdapter(getSupportFragmentManager(), getApplicationContext()));

            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);

            // Index 1 opens the pager on the second tab rather than the first.
            viewPager.setCurrentItem(1);
        }

    }

    @Override
    protected void onTimerConnected(TimerService timerService) {
    }

    @Override
    protected void onSleepTimerConnected(SleepTimerService sleepTimer) {
    }

    @Override
    protected View getRootView() {
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item closes the activity and is reported as handled; any other item goes
        // to the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
