/*
 * Serves a sleep-timer page and a timer page held in a list that this class never fills itself.
 * loadFragments builds a SleepTimerFragment then a TimerFragment on an io thread and delivers them
 * on the main thread to the Observer passed at construction. getCount and getItem read only the
 * list, which code outside this class fills through getFragments, so the pager has no pages until
 * that happens.
 */
package com.brivirel.myclockfree.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.fragments.BaseFragment;
import com.brivirel.myclockfree.fragments.TimerFragment;
import com.brivirel.myclockfree.fragments.SleepTimerFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class TimerPagerAdapter extends FragmentPagerAdapter {
    /**
     * Final and returned by getFragments, so it is filled in place from outside; the order of
     * insertion sets the page order.
     */
    private final ArrayList<BaseFragment> fragments = new ArrayList<>(2);
    private final Observer<BaseFragment> callback;

    public TimerPagerAdapter(FragmentManager supportFragmentManager, Observer<BaseFragment> callback) {
        super(supportFragmentManager);
        this.callback = callback;
    }

    public BaseFragment getFragment(int position) {
        BaseFragment fragment = null;
        switch (position) {
            case 0:
            case 1:
                // Positions 0 and 1 return null until the list holds that many fragments; any
                // other position always returns null.
                if (fragments.size() > position)
                    fragment = fragments.get(position);
                break;
        }
        return fragment;
    }

    public void loadFragments() {
        // subscribeOn runs this emitter on an io thread, so both fragments are constructed there.
        // observeOn then hands each one, in order, to callback on the main thread.
        Observable.create((ObservableOnSubscribe<BaseFragment>) emitter -> {
            emitter.onNext(new SleepTimerFragment());
            emitter.onNext(new TimerFragment());
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public ArrayList<BaseFragment> getFragments() {
        return fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // getCount follows the list size, so if more than two fragments are added, positions past
        // 1 still yield null here.
        return getFragment(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        switch (position) {
            case 0:
                title = ClockApplication.getAppResources().getString(R.string.sleep_timer).toUpperCase();
                break;
            case 1:
                title = ClockApplication.getAppResources().getString(R.string.timer).toUpperCase();
                break;
            // Any position beyond 1 gets the literal N/A.
            default:
                title = "N/A";
                break;
        }
        return title;
    }
}
