/*
 * Serves two settings pages, SettingsMainFragment then ClockSettingsFragment, from a list built in
 * the constructor through an RxJava Observable. No scheduler is set, so the observable runs
 * synchronously on the constructing thread. onNext swaps in the new list and onComplete notifies
 * the change before the constructor returns. Page titles come from application resources in upper
 * case, in the same order as the list.
 */
package com.brivirel.myclockfree.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.fragments.BaseFragment;
import com.brivirel.myclockfree.fragments.ClockSettingsFragment;
import com.brivirel.myclockfree.fragments.SettingsMainFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * The fragment list is swapped in when the adapter is made, so a page can be chosen at once, and
 * the pager is told to refresh afterwards.
 */
public class SettingsPagerAdapter extends FragmentPagerAdapter {
    /**
     * Starts empty, so getCount is 0 unless onNext replaces this list.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<>(2);

    public SettingsPagerAdapter(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
        loadFragments();
    }

    private void loadFragments() {
        Observable.create((ObservableOnSubscribe<ArrayList<BaseFragment>>) emitter -> {
            // A disposed subscriber receives nothing, and the list stays empty.
            if (emitter.isDisposed())
                return;
            ArrayList<BaseFragment> list = new ArrayList<>(2);
            list.add(new SettingsMainFragment());
            list.add(new ClockSettingsFragment());
            emitter.onNext(list);
            emitter.onComplete();
        })
                .subscribe(new Observer<ArrayList<BaseFragment>>() {
                    @Override
                    public void onComplete() {
                        // Runs while still inside the constructor, after onNext has replaced the
                        // list.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the list keeps its previous value and no data-change notice is
                        // sent.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ArrayList<BaseFragment> baseFragments) {
                        fragments = baseFragments;
                    }
                });
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        // There is no bounds check: a position at or past the list size throws
        // IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        switch (position) {
            case 0:
                title = ClockApplication.getAppResources().getString(R.string.page_settings_function).toUpperCase();
                break;
            case 1:
                title = ClockApplication.getAppResources().getString(R.string.page_settings_clock).toUpperCase();
                break;
            // Any position beyond 1 gets the literal N/A.
            default:
                title = "N/A";
                break;
        }
        return title;
    }

}
