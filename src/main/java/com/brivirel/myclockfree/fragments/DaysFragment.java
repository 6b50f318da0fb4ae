/*
 * Shows the weekdays for an alarm as checkboxes, starting from the ids passed in the fragment's
 * extra arguments. Each tap toggles the row, updates the adapter and republishes the whole
 * selection as a sticky event, so the latest choice stays on the bus for a later subscriber.
 * Nothing is written to storage here.
 */
package com.brivirel.myclockfree.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.adapter.DayAdapter;
import com.brivirel.myclockfree.data.DayOfWeekDao;
import com.brivirel.myclockfree.data.MusicTrack;
import com.brivirel.myclockfree.events.BundleHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * This fragment displays the days that can be selected for an alarm.
 */
public class DaysFragment extends BaseFragment {

	private DayOfWeekDao dayProvider;
	private ListView dayList;
	private DayAdapter dayAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_days, null);
		setupToolbar(view, R.string.title_activity_days);

		// Read under the same key that postSelectedDays writes back, so the editor and this list
		// exchange one format.
		ArrayList<Integer> selectedDays = getExtraArguments().getIntegerArrayList("intent_extra_selected_days");

		dayList = (ListView) view.findViewById(R.id.dayList);
        dayProvider = new DayOfWeekDao();
		dayAdapter = new DayAdapter(getActivity(), dayProvider.getAllDays(), selectedDays);
		dayList.setAdapter(dayAdapter);
		dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final MusicTrack day = dayAdapter.getDay(position);
				// The row's checkbox is flipped directly and its new state goes into the adapter.
				// Then the full selection is posted.
				CheckBox cbSelected = (CheckBox) view.findViewById(R.id.daySelected);
				cbSelected.setChecked(!cbSelected.isChecked());
				dayAdapter.setChecked((int) day.getId(), cbSelected.isChecked());

				postSelectedDays();
			}
		});

		return view;
	}

	/**
	 * Builds the list of checked day ids above 0 and posts it on the default EventBus, in a sticky
	 * BundleHolder under intent_extra_selected_days: the editor takes it when it resumes.
	 */
	private void postSelectedDays() {
		// Post the event.
		HashMap<Integer, Boolean> checkedDays = dayAdapter.getCheckedDays();
		ArrayList<Integer> selectedDays = new ArrayList<Integer>(checkedDays.size());
		// Build the selected days ArrayList<Integer>.
		for (Map.Entry<Integer, Boolean> entry : checkedDays.entrySet()) {
			final int day = entry.getKey();
			// Ids of 0 or below are left out even when checked. Example: {2:true, 5:false, 0:true}
			// gives [2]. The list order follows the HashMap's iteration, not weekday order.
			if (entry.getValue() && day > 0) {
				selectedDays.add(day);
			}
		}

		Bundle bundle = new Bundle();
		bundle.putIntegerArrayList("intent_extra_selected_days", selectedDays);
		BundleHolder event = new BundleHolder(bundle);
		// A sticky post replaces the previous sticky event of the same class, so only the latest
		// selection is kept.
		EventBus.getDefault().postSticky(event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
