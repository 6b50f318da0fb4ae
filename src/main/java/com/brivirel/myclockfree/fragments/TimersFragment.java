/*
 * Shows a two-page pager of timer screens and ties it to the activity's TimerService and
 * SleepTimerService. TimerPagerAdapter.loadFragments feeds pages through the Observer from
 * createObserver, and when that completes the starting page comes from the arguments or from the
 * stored "timers_active_page" value. Each service gets one listener, and its state-change
 * callbacks call refreshPagerState. That method moves to page 0 while the sleep timer is active
 * and to page 1 while the timer is active, then clears swipeEnabled. While swipeEnabled is false,
 * the page-change listener sends the pager back to the stored page and shows a toast instead of
 * saving the new page.
 */
package com.brivirel.myclockfree.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.activity.BaseActivity;
import com.brivirel.myclockfree.adapter.TimerPagerAdapter;
import com.brivirel.myclockfree.data.RingtoneInfo;
import com.brivirel.myclockfree.events.ServiceConnectedEvent;
import com.brivirel.myclockfree.events.Holder13;
import com.brivirel.myclockfree.service.SleepTimerService;
import com.brivirel.myclockfree.service.TimerService;
import com.brivirel.myclockfree.utils.AppLog;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class TimersFragment extends BaseFragment {
    TabLayout tabLayout;
    ViewPager viewPager;

    TimerService timerService;
    TimerService.TimerListener timerListener;
    SleepTimerService sleepTimerService;
    SleepTimerService.SleepTimerListener sleepTimerListener;
    /**
     * Written only by setSwipeEnabled and read by onPageSelected. It starts true, so page changes
     * are saved until a service reports an active timer.
     */
    private boolean swipeEnabled = true;
    /**
     * Filled by the Observer's onSubscribe and disposed in onDestroy.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    TimerPagerAdapter pagerAdapter;

    private void setSwipeEnabled(boolean isEnabled) {
        AppLog.logDebug("SWIPING", "STATE: " + isEnabled);
        swipeEnabled = isEnabled;
        // refreshPagerState runs in onCreate before onCreateView assigns tabLayout, so at that
        // point only the flag is kept; the tab layout is updated on the next refresh, for example
        // in onResume.
        if (tabLayout != null)
            tabLayout.setEnabled(swipeEnabled);
    }

    /**
     * Each service is fetched and given a listener only while its field is null. Repeated calls
     * from onResume and ServiceConnectedEvent therefore add no duplicate listeners. If the activity returns
     * null, the field stays null and the next call retries. Needs the host activity to be a
     * BaseActivity.
     */
    private void bindServices() {
        if (timerService == null) {
            timerService = ((BaseActivity) getActivity()).getTimerService();

            // Every state-change callback recomputes the pager from the services; the per-second
            // onTimeUpdated and onStopped do nothing here.
            timerListener = new TimerService.TimerListener() {

                @Override
                public void onTimeUpdated(int hour, int min, int sec) {
                }

                @Override
                public void onTimerFinished() {
                    refreshPagerState();
                }

                @Override
                public void onPaused() {
                    refreshPagerState();
                }

                @Override
                public void onCancelled() {
                    refreshPagerState();
                }

                @Override
                public void onCountdownStarted() {
                    refreshPagerState();
                }

                @Override
                public void onReset() {
                    refreshPagerState();
                }

                @Override
                public void onStopped() {

                }

                @Override
                public void onAlarmStarted() {
                    refreshPagerState();
                }
            };

            // The listener object is kept even when the service is null and it is not registered;
            // onDestroy removes it only when the service field is non-null.
            if (timerService != null) {
                timerService.addListener(timerListener);
            }
        }

        if (sleepTimerService == null) {
            sleepTimerService = ((BaseActivity) getActivity()).getSleepTimerService();
            // Works the same way as the timer listener; onTimeUpdated and onTrackChanged are
            // ignored because they do not change whether the sleep timer is active.
            sleepTimerListener = new SleepTimerService.SleepTimerListener() {
                @Override
                public void onStopped() {
                    refreshPagerState();
                }

                @Override
                public void onTimeUpdated(int hour, int min, int sec) {

                }

                @Override
                public void onTrackChanged(RingtoneInfo ringtoneInfo) {


                }

                @Override
                public void onStarted() {
                    refreshPagerState();
                }

                @Override
                public void onPaused() {
                    refreshPagerState();
                }

                @Override
                public void onFinished() {
                    refreshPagerState();
                }
            };
            if (sleepTimerService != null) {
                sleepTimerService.addListener(sleepTimerListener);
            }
        }
    }

    /**
     * Checks in priority order: the force-play extra opens page 1 and passes the arguments to that
     * page's TimerFragment, then the sleep-timer extra opens page 0, and otherwise the stored page
     * is used. For example, if both extras are true, page 1 is opened.
     */
    private void restoreActivePage() {
        Bundle arguments = getExtraArguments();

        boolean isForcePlay = arguments != null
                && arguments.getBoolean("intent_extra_force_play");

        // A missing key or a missing bundle reads as false, so the stored-page branch is taken.
        boolean openSleepTimer = arguments != null && arguments.containsKey("intent_extra_open_sleep_rimer") && arguments.getBoolean("intent_extra_open_sleep_rimer", false);

        if (isForcePlay) {
            viewPager.setCurrentItem(1);
            // getFragment(1) may return null, and then the arguments are not passed on; the page
            // still switches.
            TimerFragment timerFragment = (TimerFragment) pagerAdapter.getFragment(1);
            if (timerFragment != null) {
                timerFragment.applyArguments(arguments);
            }
        } else {
            if (openSleepTimer) {

                viewPager.setCurrentItem(0);
            }else {
                int pageNumber = ClockApplication.getSharedStorage().getInt("timers_active_page", 0);
                viewPager.setCurrentItem(pageNumber);
                // Holder13 is posted only on this stored-page path, and also from onPageSelected
                // when a page change is saved.
                de.greenrobot.event.EventBus.getDefault().post(new Holder13());
            }
        }
    }

    // Shows the page of a running timer and locks page switching while one runs
    private void refreshPagerState() {
        // A service that has not been bound yet counts as not running.
        boolean isSleepTimerRunning = sleepTimerService != null && sleepTimerService.isActive();
        boolean isTimerRunning = timerService != null && timerService.isActive();
        if (viewPager != null) {
            // The sleep timer wins when both are active. For example, if both are running while
            // page 1 is showing, the pager moves to page 0 and swiping is disabled.
            if (isSleepTimerRunning && viewPager.getCurrentItem() != 0) {
                viewPager.setCurrentItem(0, true);
            } else {
                if (!isSleepTimerRunning && isTimerRunning && viewPager.getCurrentItem() != 1) {
                    viewPager.setCurrentItem(1, true);
                }
            }
        }
        // Runs after the page move, so when swiping was still enabled, onPageSelected saves the
        // page this method chose instead of reverting it. Swiping is allowed again only when
        // neither service is active.
        setSwipeEnabled(!isSleepTimerRunning && !isTimerRunning);
    }

    /**
     * Passed to TimerPagerAdapter. onSubscribe keeps the disposable for onDestroy and empties the
     * page list, onNext appends each item in arrival order, and onComplete notifies the adapter before
     * restoreActivePage. That order lets setCurrentItem and getFragment(1) see the filled list.
     */
    public Observer<BaseFragment> createObserver() {
        return new Observer<BaseFragment>() {
            @Override
            public void onComplete() {
                pagerAdapter.notifyDataSetChanged();
                restoreActivePage();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
                pagerAdapter.getFragments().clear();
            }

            @Override
            public void onNext(BaseFragment o) {
                a(o);
            }

            public void a(BaseFragment fragment) {
                pagerAdapter.getFragments().add(fragment);
            }
        };
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The pager and tabs may be laid out again after a configuration change, so the position
        // and swipe lock are applied again.
        refreshPagerState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a new instance viewPager is still null here, so this first refresh only sets
        // swipeEnabled.
        bindServices();
        refreshPagerState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_vp_fragment, container, false);

        setupToolbar(view, R.string.timers);

        pagerAdapter = new TimerPagerAdapter(getChildFragmentManager(), createObserver());

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        // Runs after viewPager has its adapter, because the Observer's onComplete calls
        // restoreActivePage, which uses viewPager and pagerAdapter.
        pagerAdapter.loadFragments();

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // Exactly two tabs, titled from adapter pages 0 and 1, the only indexes used elsewhere in
        // this class.
        tabLayout.addTab(
                tabLayout.newTab().setText(pagerAdapter.getPageTitle(0)));
        tabLayout.addTab(
                tabLayout.newTab().setText(pagerAdapter.getPageTitle(1)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (!swipeEnabled) {
                    // A timer is running: go back to the stored page and tell the user why
                    viewPager.setCurrentItem(ClockApplication.getSharedStorage().getInt("timers_active_page", 0));
                    String message;
                    if (sleepTimerService != null && sleepTimerService.isActive()) {
                        message = getResources().getString(R.string.sleep_timer_is_active);
                    } else {
                        message = getResources().getString(R.string.timer_is_active);
                    }
                    Toast msg = Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT);
                    msg.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    msg.show();
                } else {
                    // Only pages the user could freely select are stored; restoreActivePage and
                    // the revert path both read this value.
                    ClockApplication.getSharedStorage().putInt("timers_active_page", position);
                    de.greenrobot.event.EventBus.getDefault().post(new Holder13());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Disposes everything onSubscribe collected from the page loads.
        if (disposables != null) disposables.dispose();
        // The services outlive this fragment, so removing the listeners stops callbacks into a
        // destroyed fragment.
        if (timerService != null) timerService.removeListener(timerListener);
        if (sleepTimerService != null) sleepTimerService.removeListener(sleepTimerListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        bindServices();
        refreshPagerState();
    }

    /**
     * Repeats the onResume binding when a service connection event arrives on the main thread, so
     * a service that was null earlier is picked up and the pager is synced to it.
     */
    public void onEventMainThread(final ServiceConnectedEvent holder11) {

        bindServices();
        refreshPagerState();
    }

}
