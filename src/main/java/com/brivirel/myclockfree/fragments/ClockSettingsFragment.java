/*
 * Lists the clock styles in a vertical RecyclerView and applies the one the user picks. A tap on a
 * new item stores its key as the clock config, refreshes the list's selection marks and asks a
 * MainActivity host to return its screen to the default state. A second tap on the item just
 * applied leaves the fragment instead. A double tap stores the key too, then calls
 * resetScreen(true) on the host.
 */
package com.brivirel.myclockfree.fragments;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.activity.MainActivity;
import com.brivirel.myclockfree.adapter.ClockStyleAdapter;
import com.brivirel.myclockfree.data.ScaledBitmap;
import com.brivirel.myclockfree.listeners.RecyclerTouchListener;

public class ClockSettingsFragment extends BaseFragment {

    /**
     * Position applied by the last single tap, or -1 before any. Since no list position is -1, the
     * first tap always applies a style and never goes back. Double taps never update it.
     */
    private int selectedPosition = -1;
    private ClockStyleAdapter clockAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_clock, null);

        clockAdapter = new ClockStyleAdapter(getActivity());

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rvClock);
        recyclerView.setAdapter(clockAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Negative positions are skipped, as is any position for which the adapter returns
                // no clock.
                if (position >= 0) {
                    ScaledBitmap clock = clockAdapter.getClock(position);
                    if (clock != null) {
                        // Tapping the applied item again, for example position 3 twice, closes the
                        // screen rather than storing the same key a second time.
                        if (selectedPosition == position) {
                            goBack();
                        } else {
                            ClockApplication.getSharedStorage().setClockConfig(clock.key);

                            // Called after the config is written, so the adapter can mark the
                            // newly stored style.
                            clockAdapter.refreshSelection();

                            // Only a MainActivity host is reset. In any other host the setting is
                            // still saved.
                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).resetScreenDefault();
                            }

                            selectedPosition = position;
                        }
                    }
                }
            }

            @Override
            public void onItemSingleTap(View view, int position) { }

            @Override
            public void onItemDoubleTap(View view, int position) {
                if (position >= 0) {
                    ScaledBitmap clock = clockAdapter.getClock(position);
                    if (clock != null) {
                        // Unlike a single tap, this does not record selectedPosition, so a later
                        // single tap on this item applies it again rather than going back.
                        ClockApplication.getSharedStorage().setClockConfig(clock.key);
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).resetScreen(true);
                        }
                    }
                }
            }

            @Override
            public void onItemLongPress(View view, int position) {

            }
        }));
        return rootView;
    }
}
