/*
 * Edits the auto-start setting, which is an on/off checkbox plus a start time and an end time, all
 * kept in the shared settings. Tapping the from row or the to row opens a time picker. The picker
 * type depends on the platform and on a stored choice. Either picker writes the chosen hour and
 * minute under the from keys or the to keys, then redraws both titles from storage. The checkbox
 * writes its state on every change. Storage is the only state the handlers share, and onCreateView
 * reads every value back from it.
 */
package com.brivirel.myclockfree.fragments;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

public class AutoStartFragment extends BaseFragment {
	
	private RelativeLayout activeSection;
	private CheckBox activeCheckBox;
	private RelativeLayout fromSection;
	private RelativeLayout toSection;
	
	private TextView fromTitle;
	private TextView toTitle;
	
	/**
	 * Kept so onConfigurationChanged can dismiss an open picker. showAutorunPicker stores the
	 * library picker in toPickerDialog whether it is editing the start time or the end time.
	 */
	TimePickerDialog fromPickerDialog;
	TimePickerDialog toPickerDialog;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// An open picker is dismissed when the configuration changes, for example on rotation. The
		// user then has to tap the row again.
		super.onConfigurationChanged(newConfig);
		
		if (fromPickerDialog != null && fromPickerDialog.getDialog().isShowing()) {
			fromPickerDialog.dismiss();
		}
		
		if (toPickerDialog != null && toPickerDialog.getDialog() != null && toPickerDialog.getDialog().isShowing()) {
			toPickerDialog.dismiss();
		}
	}
	
	/**
	 * Titles come from the text that storage builds for the saved times, not from the picker's
	 * values, so they always match what was stored.
	 */
	private void updateTitles() {
		fromTitle.setText(ClockApplication.getSharedStorage().getAutorunFromText());
		toTitle.setText(ClockApplication.getSharedStorage().getAutorunToText());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_autostart, container, false);
		setupToolbar(view, R.string.settings_advanced_auto_start);
		
		activeSection = (RelativeLayout) view.findViewById(R.id.activeSection);
		fromSection = (RelativeLayout) view.findViewById(R.id.fromSection);
		toSection = (RelativeLayout) view.findViewById(R.id.toSection);
		
		activeCheckBox = (CheckBox) view.findViewById(R.id.cbActive);
		
		fromTitle = (TextView) view.findViewById(R.id.fromTitle);
		toTitle = (TextView) view.findViewById(R.id.toTitle);
		
		// Tapping anywhere in the row toggles the checkbox. The checked-change listener below then
		// saves the result, so the row and the box share one save path.
		activeSection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activeCheckBox.setChecked(!activeCheckBox.isChecked());
			}
		});
		
		fromSection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAutorunPicker(true, ClockApplication.getSharedStorage().getAutorunFromHour(), 
						ClockApplication.getSharedStorage().getAutorunFromMinute());
			}
		});
		
		toSection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAutorunPicker(false, ClockApplication.getSharedStorage().getAutorunToHour(), 
						ClockApplication.getSharedStorage().getAutorunToMinute());
			}
		});
		
		// Registered before the stored state is applied below. If restoring changes the box's
		// state, this listener fires and writes back the value that was just read.
		activeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ClockApplication.getSharedStorage().setAutorun(isChecked);
			}
		});
		
		activeCheckBox.setChecked(ClockApplication.getSharedStorage().isAutorun());
		updateTitles();
		return view;
	}
	
	/**
	 * fromStart chooses which pair of keys receives the result. hour and minute are the picker's
	 * starting time, which the caller reads from storage.
	 */
	void showAutorunPicker(final boolean fromStart, int hour, int minute) {
		// The library TimePickerDialog is used only on Lollipop or newer when the stored picker
		// type is 0. Every other case uses AlarmTimePickerDialog.
		boolean motionTimrPickerDisabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ClockApplication.getSharedStorage().getTimePickerType() == 0;
		
		if(motionTimrPickerDisabled) {
			// The returned dialog is kept for onConfigurationChanged. Its 24-hour mode follows the
			// stored setting.
			toPickerDialog = showTimePicker(hour, minute, new TimeSelectionListener() {
				@Override
				public void onCancelled(DialogInterface dialog) {
					dialog.dismiss();
				}

				@Override
				public void onTimeSet(TimePickerDialog timePicker, int hour, int minute) {
					if(fromStart) {
						ClockApplication.getSharedStorage().putInt("settings_adv_autorun_from_hour", hour);
						ClockApplication.getSharedStorage().putInt("settings_adv_autorun_from_min", minute);
					} else {
						ClockApplication.getSharedStorage().putInt("settings_adv_autorun_to_hour", hour);
						ClockApplication.getSharedStorage().putInt("settings_adv_autorun_tto_min", minute);
					}
					updateTitles();
					// This picker is dismissed here after saving. A cancel dismisses it through
					// the DialogInterface instead.
					timePicker.dismiss();
				}
			}, ClockApplication.getSharedStorage().isUse24h());
		} else {
			// These static setters configure the next AlarmTimePickerDialog, so they must run
			// before it is created: seconds are hidden and 24-hour mode comes from settings.
			AlarmTimePickerDialog.setSecondsVisible(false);
			AlarmTimePickerDialog.apply24HourFormatFromSettings();
			
        	final AlarmTimePickerDialog builder = new AlarmTimePickerDialog();
        	builder.setInitialTime(hour, minute, 0);
        	builder.setListener(new AlarmTimePickerDialog.TimePickerListener() {
				@Override
				public void onCancelled() {}

				@Override
				public void onTimeSet(int hour, int minute, int seconds) {
			        if(fromStart) {
						ClockApplication.getSharedStorage().putInt("settings_adv_autorun_from_hour", hour);
						ClockApplication.getSharedStorage().putInt("settings_adv_autorun_from_min", minute);
					} else {
						ClockApplication.getSharedStorage().putInt("settings_adv_autorun_to_hour", hour);
						ClockApplication.getSharedStorage().putInt("settings_adv_autorun_tto_min", minute);
					}
					// This dialog is not kept in a field, so onConfigurationChanged leaves it
					// alone. Its cancel and confirm callbacks do nothing.
					updateTitles();
				}
        		
        		@Override
        		public void onConfirmed() { }
			});
        	builder.show(getFragmentManager(), "time");
		}
	}
}
