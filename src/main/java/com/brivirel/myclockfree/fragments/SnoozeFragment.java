/*
 * List screen for choosing a snooze duration. The starting selection comes from the extra
 * arguments under "intent_extra_snooze", or else from the stored snooze duration. Each tap marks
 * the row in the adapter and posts a sticky BundleHolder that carries the adapter's selected value
 * under that same key. Because the event is sticky, a subscriber that registers later still gets
 * the latest choice.
 */
package com.brivirel.myclockfree.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.adapter.SnoozeAdapter;
import com.brivirel.myclockfree.events.BundleHolder;

public class SnoozeFragment extends BaseFragment {

    private ListView snoozeList;
    private SnoozeAdapter snoozeAdapter;
    /**
     * Filled from storage when the fragment is constructed; onCreateView overwrites it before the
     * adapter reads it.
     */
    private int snoozeMinutes = ClockApplication.getSharedStorage().getSnoozeDuration();

    private void postSnoozeEvent() {
        Bundle value = new Bundle();
        // Sends the adapter's getSelected() value, not snoozeMinutes, so it reflects the row that
        // was just tapped.
        value.putInt("intent_extra_snooze", snoozeAdapter.getSelected());

        BundleHolder event = new BundleHolder(value);
        de.greenrobot.event.EventBus.getDefault().postSticky(event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent view, so the layout is not attached to the container.
        View view = inflater.inflate(R.layout.activity_snooze, null);

        Bundle bundle = getExtraArguments();
        if (bundle != null) {
            // When the arguments exist but lack the key, the stored duration is used instead.
            snoozeMinutes = bundle.getInt("intent_extra_snooze", ClockApplication.getSharedStorage().getSnoozeDuration());
        } else {
            snoozeMinutes = ClockApplication.getSharedStorage().getSnoozeDuration();
        }

        setupToolbar(view, R.string.title_activity_snooze);

        snoozeList = (ListView) view.findViewById(R.id.snoozeList);
        // Single-choice mode lets the list mark only one row as checked at a time.
        snoozeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        snoozeAdapter = new SnoozeAdapter(getActivity(), snoozeMinutes);
        snoozeList.setAdapter(snoozeAdapter);

        snoozeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                snoozeAdapter.setSelected(position);
                postSnoozeEvent();
            }
        });

        return view;

    }

    @Override
    public void onPause() {
        // Only calls the superclass; the screen has nothing of its own to save or stop on pause.
        super.onPause();
    }

}
