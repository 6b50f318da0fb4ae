/*
 * Sets up the settings screen: a navigation bar that closes the activity and a ViewPager of
 * settings pages supplied by SettingsPagerAdapter, labelled by a TitlePageIndicator. While pages
 * scroll, a PageChangedEvent is posted on the default EventBus for any subscribers.
 */
package com.brivirel.myclockfree.activity;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.adapter.SettingsPagerAdapter;
import com.brivirel.myclockfree.events.PageChangedEvent;
import com.brivirel.myclockfree.service.SleepTimerService;
import com.brivirel.myclockfree.service.TimerService;
import com.brivirel.myclockfree.view.NavigationBar;
import com.viewpagerindicator.TitlePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity {

	private NavigationBar navigationBar;
	
	@TargetApi(16)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);

		navigationBar = (NavigationBar) findViewById(R.id.navBar);
		navigationBar.setIcon(R.drawable.bar_icon_settings);
		navigationBar.setTitle(R.string.title_activity_settings);
		navigationBar.setButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				finish();
			}
		});
		
		
		LayoutInflater inflater = LayoutInflater.from(this);
                
        final List<View> pages = new ArrayList<View>();
        
        View p1 = inflater.inflate(R.layout.fragment_settings_functions, null);
        pages.add(p1);
        View p2 = inflater.inflate(R.layout.fragment_settings_clock, null);
        pages.add(p2);
                
        // The adapter builds its pages through the support fragment manager, and the pager gets
        // its adapter before the indicator is bound, because TitlePageIndicator reads page titles
        // from the pager's adapter and rejects a pager without one.
        SettingsPagerAdapter pagerAdapter = new SettingsPagerAdapter(getSupportFragmentManager());
     	ViewPager pager = (ViewPager) findViewById(R.id.settingsPages);
        pager.setAdapter(pagerAdapter);        
        TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.segttingsPagesTitles);       
        indicator.setViewPager(pager);
        
                
        
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				  // onPageScrolled fires repeatedly during a single swipe, so subscribers receive
				  // a stream of these events per page change, each carrying no page data.
				  EventBus.getDefault().post(new PageChangedEvent());
			}

			@Override
			public void onPageSelected(int arg0) {
				
			}
		});
	}

	@Override
	protected void onSleepTimerConnected(SleepTimerService service) {
	}

	@Override
	protected void onTimerConnected(TimerService service) {
	}

	@Override
	protected View getRootView() {
		return null;
	}
}
