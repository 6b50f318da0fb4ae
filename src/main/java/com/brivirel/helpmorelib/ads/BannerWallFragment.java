/*
 * onCreateView builds a vertical RecyclerView with a fresh adapter. onResume asks AdManager for an
 * Observable and registers an observer that puts each delivered ad into the adapter. onPause
 * unregisters it, so the adapter only receives ads while the fragment is resumed.
 */
package com.brivirel.helpmorelib.ads;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lists the house ads, one row each, ordered by their configured position. The ads are requested
 * on every resume; those that arrive while paused are dropped.
 */
public class BannerWallFragment extends Fragment {

    private BannerWallAdapter mAdapter;
    private Observable mObservable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        mAdapter = new BannerWallAdapter();
        recyclerView.setAdapter(mAdapter);
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // May be null. Then no observer is registered, no ads arrive, and onPause skips the
        // removal.
        mObservable = AdManager.getInstance().loadAds(getActivity());
        if (mObservable != null) {
            // The observer writes into mAdapter, which onCreateView has already set because it
            // runs before onResume.
            mObservable.registerObserver(new Observer() {
                @Override
                public void notifyAdLoaded(NativeAdWrapper wrapper) {
                    mAdapter.putItem(wrapper);
                }
            });
        }
    }

    @Override
    public void onPause() {
        // Runs before super.onPause, so no ad reaches the adapter after this point.
        if (mObservable != null) {
            mObservable.removeObserver();
        }
        super.onPause();
    }
}
