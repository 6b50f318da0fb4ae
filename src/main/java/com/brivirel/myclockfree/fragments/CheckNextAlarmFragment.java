/*
 * Edits the next-alarm check, which is a time of day and a set of weekdays loaded from the shared
 * settings when the view is built. Choosing a time updates the fields, redraws the label and
 * saves. Toggling a day rebuilds the selected list from the adapter and saves. Pausing saves once
 * more. Each save derives the on/off flag from whether any day is selected, writes all four values
 * and asks AlarmCheckScheduler to reschedule, so the feature has no separate switch.
 */
package com.brivirel.myclockfree.fragments;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.adapter.DayAdapter;
import com.brivirel.myclockfree.data.AlarmCheckScheduler;
import com.brivirel.myclockfree.data.DayOfWeekDao;
import com.brivirel.myclockfree.data.MusicTrack;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class CheckNextAlarmFragment extends BaseFragment {
	/**
	 * Read once, when the fragment object is constructed, not each time the view is built.
	 */
	private AppSettings settings = ClockApplication.getSharedStorage();
	/**
	 * These starting values are replaced in onCreateView by the stored time before anything reads
	 * them.
	 */
	private int hour = Const.DAYS_IN_WEEK;
	private int minute = Const.PRO_LIMIT;
	private ArrayList<Integer> selectedDays;
	private boolean checkEnabled;

	private RelativeLayout timeSection;
	private TextView timeLabel;
	private TextView ampmLabel;

	private ListView daysList;

	private DayAdapter daysAdapter;

	private TextView notesText;
	private TimePickerDialog timePickerDialog2;
	TimePickerDialog timePickerDialog;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		if (timePickerDialog2 != null && timePickerDialog2.getDialog().isShowing()) {
			timePickerDialog2.dismiss();
		}
		if (timePickerDialog != null && timePickerDialog.getDialog() != null && timePickerDialog.getDialog().isShowing()) {
			timePickerDialog.dismiss();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_check_next_alarm, null);
		setupToolbar(view, R.string.settings_advanced_check_next_alarm);
		
		
		// When nothing is stored, the defaults are 21:00 and a one-element list holding day 1.
		hour = settings.getInt("settings_adv_check_next_alarm_hour", 21);
		minute = settings.getInt("settings_adv_check_next_alarm_minute", 0);
		selectedDays = settings.getIntList(
				"settings_adv_check_next_alarm_days", new ArrayList<Integer>(
						Arrays.asList(1)));
		
		// If the default list is returned it holds one day, so the check starts enabled.
		checkEnabled =  selectedDays != null && selectedDays.size() > 0;
		
		// Entries equal to 0 are removed, and the index steps back after each removal so the
		// element shifted into the freed slot is checked too. Example: [0,0,3] becomes [0,3] and
		// then [3]. saveSettings, reached through updateTimeLabel at the end of onCreateView,
		// recomputes checkEnabled from the filtered list.
		if(selectedDays!=null){
			for (int i = 0; i < selectedDays.size(); i++) {
				if(selectedDays.get(i)==0){
					selectedDays.remove(i);
					i--;
				}
			}
		}
		
		timeSection = (RelativeLayout) view.findViewById(R.id.timeLabelSection);
		timeSection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCheckTimePicker();
			}
		});
		
		timeLabel = (TextView)view.findViewById(R.id.timeLabel);
		ampmLabel = (TextView)view.findViewById(R.id.ampmLabel);

		DayOfWeekDao dayProvider = new DayOfWeekDao();
		
		// The adapter receives this same list object. The click handler below replaces
		// selectedDays with the adapter's getSelectedIds.
		daysAdapter = new DayAdapter(getActivity(),dayProvider.getAllDays(), selectedDays);
		daysList = (ListView) view.findViewById(R.id.lvDays);
		daysList.setAdapter(daysAdapter);
		daysList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The item's id, cast to int, is the key the adapter tracks in setChecked.
				final MusicTrack day = daysAdapter.getDay(position);
				CheckBox cbSelected = (CheckBox) view
						.findViewById(R.id.daySelected);
				// The row's own checkbox is flipped first and its new state is pushed into the
				// adapter, so the view and the adapter agree without a redraw.
				cbSelected.setChecked(!cbSelected.isChecked());
				daysAdapter.setChecked((int) day.getId(), cbSelected.isChecked());
				selectedDays = daysAdapter.getSelectedIds();
				// Each tap saves and reschedules at once rather than waiting for onPause.
				saveSettings();
			}
		});

		notesText = (TextView)view.findViewById(R.id.txtNotes);
		notesText.setText(getResources().getString(R.string.settings_advanced_check_next_alarm_text, 
				getResources().getString(R.string.app_name)));
		
		updateTimeLabel();
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		saveSettings();
	}

	/**
	 * A null or empty day list turns the check off. scheduleCheck runs on every call, which means
	 * on each day tap, each time pick, each label refresh and onPause.
	 */
	private void saveSettings() {
		checkEnabled = selectedDays != null && !selectedDays.isEmpty();
		settings.putFlag("settings_adv_check_next_alarm", checkEnabled);
		settings.putInt("settings_adv_check_next_alarm_hour", hour);
		settings.putInt("settings_adv_check_next_alarm_minute", minute);
		settings.putIntList("settings_adv_check_next_alarm_days", selectedDays);
		
		new AlarmCheckScheduler().scheduleCheck();
	}
	
	/**
	 * 12-hour examples: hour 0 gives 12 AM, and hour 12 gives displayHour 0, which becomes 12 with
	 * am false, so 12 PM. Hour 15 gives 3 PM and hour 9 gives 9 AM. In 24-hour mode both fields
	 * are zero-padded, so 9:05 shows as 09:05.
	 */
	private void updateTimeLabel() {
		String timeString;
		boolean am = true;
		
		if (!settings.isUse24h()) {
			ampmLabel.setVisibility(View.VISIBLE);
			int displayHour = hour;
			am = hour < 12;
			if (hour >= 12) {
				displayHour -= 12;
			}
			
			if (displayHour == 0) {
				am = hour == 0;
				displayHour = 12;
			}
			timeString = String.format("%01d:%02d", displayHour, minute);
			ampmLabel.setText(am ? "AM" : "PM");
		} else {
			ampmLabel.setVisibility(View.GONE);
			timeString = String.format("%02d:%02d", hour, minute);
		}
		
		timeLabel.setText(timeString);
		// Refreshing the label also saves. So onCreateView saves the loaded values once, and every
		// time pick is persisted through this call.
		saveSettings();
	}
	
	void showCheckTimePicker() {
		// Same rule as the auto-start screen: the library picker only on Lollipop or newer with
		// stored picker type 0.
		boolean motionTimrPickerDisabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ClockApplication.getSharedStorage().getTimePickerType() == 0;
		
		if(motionTimrPickerDisabled) {
			timePickerDialog = showTimePicker(hour, minute, new TimeSelectionListener() {
				@Override
				public void onCancelled(DialogInterface dialog) {
					dialog.dismiss();
				}

				@Override
				public void onTimeSet(TimePickerDialog timePicker, int hour, int minute) {
					CheckNextAlarmFragment.this.hour = hour;
					CheckNextAlarmFragment.this.minute = minute;

					updateTimeLabel();
					// Only the library picker is dismissed here; the AlarmTimePickerDialog branch
					// only updates the time.
					timePicker.dismiss();
				}
			}, settings.isUse24h());
		} else {
			AlarmTimePickerDialog.setSecondsVisible(false);
			AlarmTimePickerDialog.apply24HourFormatFromSettings();
			
        	final AlarmTimePickerDialog builder = new AlarmTimePickerDialog();
        	builder.setInitialTime(hour, minute, 0);
        	builder.setListener(new AlarmTimePickerDialog.TimePickerListener() {
				@Override
				public void onCancelled() {}

				@Override
				public void onTimeSet(int hour, int minute, int seconds) {
			        CheckNextAlarmFragment.this.hour = hour;
					CheckNextAlarmFragment.this.minute = minute;

					updateTimeLabel();
				}
				
				@Override
				public void onConfirmed() {}
			});
        	builder.show(getFragmentManager(), "time");
		}
	}
}
