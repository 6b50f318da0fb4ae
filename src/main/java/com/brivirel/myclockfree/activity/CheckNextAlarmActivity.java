/*
 * Edits a scheduled check of the next alarm: a time of day and a set of weekdays kept in
 * AppSettings. onCreate loads hour, minute and days, with defaults of 21:00 and day 1, then wires
 * a time picker and a checkable day list. Every change, and onPause, goes through saveSettings,
 * which writes all four values and asks AlarmCheckScheduler to schedule the check again. The check
 * counts as enabled while at least one day is selected, and onActivityResult accepts a days list
 * returned under request code 1.
 */
package com.brivirel.myclockfree.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.AdManager;
import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.adapter.DayAdapter;
import com.brivirel.myclockfree.data.AlarmCheckScheduler;
import com.brivirel.myclockfree.data.DayOfWeekDao;
import com.brivirel.myclockfree.data.MusicTrack;
import com.brivirel.myclockfree.service.SleepTimerService;
import com.brivirel.myclockfree.service.TimerService;
import com.brivirel.myclockfree.view.NavigationBar;

import java.util.ArrayList;
import java.util.Arrays;

public class CheckNextAlarmActivity extends BaseActivity {
	
	private TextView timeLabel;
	private TextView ampmLabel;
	private NavigationBar navigationBar;
	private TextView notesLabel;
	private RelativeLayout timeSection;
	
	private ListView dayList;

	private TimePickerDialog timePicker;
	
	DayAdapter dayAdapter;
	
	private AppSettings settings = ClockApplication.getSettings();
	
	/**
	 * These initial values are overwritten from settings in onCreate before they are shown or
	 * saved.
	 */
	int hour = AdManager.defaultHour;
	int minute = AdManager.defaultMinute;
	ArrayList<Integer> selectedDays;
	
	private boolean nextAlarmEnabled;

	/**
	 * Writes the enabled flag, time and days together and reschedules on each call, so the
	 * scheduler works from the latest values. It is called from updateTimeLabel, the day list
	 * handler and onPause.
	 */
	final void saveSettings(){
		settings.putFlag("settings_adv_check_next_alarm", nextAlarmEnabled);
		settings.putInt("settings_adv_check_next_alarm_hour", hour);
		settings.putInt("settings_adv_check_next_alarm_minute", minute);
		settings.putIntList("settings_adv_check_next_alarm_days", selectedDays);
		new AlarmCheckScheduler().scheduleCheck();
	}
	
	final void updateTimeLabel() {
		String label;
		// In 12-hour mode hour 0 with minute 5 shows 12:05 AM and hour 13 shows 1:05 PM. In
		// 24-hour mode the AM/PM label is hidden and hour 13 shows as 13:05.
		if (!settings.isUse24h()) {
			boolean isAM = hour < 12;
			ampmLabel.setVisibility(View.VISIBLE);
			int modHour = hour % 12;
			if (modHour == 0) {
				modHour = 12;
			}
			label = String.format("%01d:%02d", modHour, minute);
			ampmLabel.setText(isAM ? "AM" : "PM");
		} else {
			ampmLabel.setVisibility(View.GONE);
			label = String.format("%02d:%02d", hour, minute);
		}
		timeLabel.setText(label);
		// Because refreshing the label also saves, every path that changes or shows the time
		// (picker, activity result, onCreate) persists the settings and reschedules the check.
		saveSettings();
	}

	void showTimePicker() {
		TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				CheckNextAlarmActivity.this.hour = hourOfDay;
				CheckNextAlarmActivity.this.minute = minute;
				updateTimeLabel();
			}
		};
		// On Lollipop and later the dialog style follows the picker-type setting: 1 selects the
		// spinner style and any other value the default style.
		if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP) {
			int layoutResourceId = ClockApplication.getSettings().getTimePickerType()==1 ? R.style.AppCompatTimePickerDialogStyleSpinner : R.style.AppCompatTimePickerDialogStyle;
			timePicker = new TimePickerDialog(this,layoutResourceId, listener, this.hour, this.minute, settings.isUse24h());
		} else {
			timePicker = new TimePickerDialog(this, listener, this.hour, this.minute, settings.isUse24h());
		}
		timePicker.setTitle("");
		timePicker.show();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 carries days, and a null intent keeps the current list.
		// updateTimeLabel then runs for any request code, which also saves.
		switch (requestCode) {
		case 1:
			if (data != null){
				selectedDays = data.getIntegerArrayListExtra("intent_extra_selected_days");
			}
			break;
		}
		updateTimeLabel();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// An open picker is dismissed on a configuration change; a time already set stays in hour
		// and minute.
		if (timePicker != null && timePicker.isShowing()) {
			timePicker.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_next_alarm);
		
		// When nothing is stored the defaults are 21:00 and a list holding the single day 1.
		hour = settings.getInt("settings_adv_check_next_alarm_hour", 21);
		minute = settings.getInt("settings_adv_check_next_alarm_minute", 0);
		selectedDays = settings.getIntList("settings_adv_check_next_alarm_days", 
				new ArrayList<Integer>(Arrays.asList(new Integer[]{1})));
		

		nextAlarmEnabled = selectedDays != null && selectedDays.size()>0;
		// Zero entries are removed walking from the end, so removing index i does not shift
		// indices that are still to be checked. remove(i) takes an int here, so it removes by
		// position, not by value.
		for(int i=selectedDays.size()-1; i>=0; i--){
			if (selectedDays.get(i).intValue()==0){
				selectedDays.remove(i);
			}
		}
		
		navigationBar = (NavigationBar) findViewById(R.id.navBar);
		// The layout is shared with the fragment of this screen: this bar stands in for its toolbar.
		navigationBar.setVisibility(View.VISIBLE);
		findViewById(R.id.toolbar).setVisibility(View.GONE);
		navigationBar.setIcon(R.drawable.bar_icon_advanced);
		navigationBar.setTitle(R.string.settings_advanced_check_next_alarm);
		navigationBar.setButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		timeSection = (RelativeLayout)findViewById(R.id.timeLabelSection);
		timeSection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTimePicker();
			}
		});
		timeLabel = (TextView) findViewById(R.id.timeLabel);
		ampmLabel = (TextView) findViewById(R.id.ampmLabel);
		
		DayOfWeekDao dayRepository = new DayOfWeekDao();
		dayAdapter = new DayAdapter(this, dayRepository.getAllDays(), selectedDays);
		dayList = (ListView)findViewById(R.id.lvDays);
		dayList.setAdapter(dayAdapter);
		dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter row supplies the day id, and the checkbox is flipped by hand with
				// its new state stored under that id. The whole selection is then read back and
				// saved, so clearing the last day turns the check off.
				MusicTrack item = dayAdapter.getDay(position);
				CheckBox cb = (CheckBox) view.findViewById(R.id.daySelected);
				cb.setChecked(!cb.isChecked());
				dayAdapter.setChecked((int) item.getId(), cb.isChecked());
				selectedDays = dayAdapter.getSelectedIds();
				nextAlarmEnabled = selectedDays != null && selectedDays.size()>0;
				saveSettings();
			}
		});
		
		notesLabel = (TextView) findViewById(R.id.txtNotes);
		notesLabel.setText(getResources().getString(R.string.settings_advanced_check_next_alarm_text, 
				getResources().getString(R.string.app_name)));
		
		updateTimeLabel();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Saving again on pause keeps the stored state current even when the screen is left
		// without a further edit.
		saveSettings();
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
