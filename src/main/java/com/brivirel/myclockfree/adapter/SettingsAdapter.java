/*
 * Builds the advanced-settings list from ItemSettings entries and renders each row by its key.
 * buildItems sets a core group of rows, adds a flash toggle only when the device reports a flash,
 * and adds a time-picker row only on Lollipop and later. Dialog rows carry prebuilt AlertDialogs
 * that store the picked index in shared storage and post a SettingsChangedEvent on the EventBus.
 * getView reads current values from storage on every bind, so rows show what is stored.
 * reloadSettings rebuilds the entries, which also recreates the dialogs with their current
 * preselection.
 */
package com.brivirel.myclockfree.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.activity.MainActivity;
import com.brivirel.myclockfree.data.AlarmCheckScheduler;
import com.brivirel.myclockfree.data.ItemSettings;
import com.brivirel.myclockfree.events.SettingsChangedEvent;
import com.brivirel.myclockfree.fragments.AutoStartFragment;
import com.brivirel.myclockfree.fragments.CheckNextAlarmFragment;
import com.brivirel.myclockfree.fragments.GotoSleepFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter {

	static class SettingsHolder {
		public TextView title;
		public TextView description;
		/**
		 * A plain View, because the lookup runs for every row layout and only checkbox rows are
		 * cast to CheckBox below.
		 */
		public View checked;
	}
	
	private MainActivity activity;
	private AppSettings appSettings;
	private LayoutInflater inflater;
	private ArrayList<ItemSettings> items;
	/**
	 * Holder of the row being bound, replaced on each getView call.
	 */
	private SettingsHolder holder;
	
	public SettingsAdapter(MainActivity activity) {
		this.activity = activity;
		this.appSettings = ClockApplication.getSharedStorage();
		this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = new ArrayList<ItemSettings>();
		this.buildItems();
	}
	
	/**
	 * The power flag picks which of the two stored nightstand intervals is read and written. The
	 * stored value is used as the preselected index into getRepeatLabels, so it is a label index.
	 */
	private AlertDialog createIntervalDialog(final boolean power) {
		AppSettings settings = ClockApplication.getSharedStorage();
		int value = settings.getNightstandInterval(power);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("");
		// item is the index of the tapped label and is stored as is. Storing happens before the
		// event is posted, so subscribers read the new value. The main activity then resets its
		// screen.
		builder.setSingleChoiceItems(settings.getRepeatLabels(), value, (dialog, item) -> {
            settings.setNightstandInterval(power, item);

            dialog.dismiss();

            EventBus.getDefault().post(new SettingsChangedEvent());
            activity.resetScreenDefault();
        });
		builder.setNegativeButton(activity.getResources().getString(R.string.cancel), (dialog, item) -> dialog.dismiss());

        return builder.create();
	}
	
	/**
	 * Clearing first lets reloadSettings rebuild without duplicate rows. The add order is the row
	 * order. The dialogs made here capture the stored selection at build time, which is why a
	 * reload rebuilds them.
	 */
	private void buildItems() {
		this.items.clear();
		this.items.add(new ItemSettings(ItemSettings.ItemType.CHECK_BOX, "settings_adv_auto_snooze", R.string.settings_advanced_autosnooze, R.string.settings_advanced_autosnooze_desc));
		this.items.add(new ItemSettings(ItemSettings.ItemType.CHECK_BOX, "settings_adv_notifies", R.string.settings_advanced_notifies, R.string.settings_advanced_notifies_desc));
		this.items.add(new ItemSettings(ItemSettings.ItemType.FRAGMENT, "settings_adv_check_next_alarm", R.string.settings_advanced_check_next_alarm, R.string.settings_advanced_check_next_alarm_desc, new CheckNextAlarmFragment()));
		this.items.add(new ItemSettings(ItemSettings.ItemType.FRAGMENT, "settings_adv_check_goto_sleep", R.string.settings_advanced_check_goto_sleep, R.string.inactive, new GotoSleepFragment()));
		this.items.add(new ItemSettings(ItemSettings.ItemType.FRAGMENT, "settings_adv_autorun", R.string.settings_advanced_auto_start, R.string.inactive, new AutoStartFragment()));
		this.items.add(new ItemSettings(ItemSettings.ItemType.DIALOG, "settings_adv_nightstand_power_interval", R.string.settings_advanced_night_stand_power, 0, this.createIntervalDialog(true)));
		this.items.add(new ItemSettings(ItemSettings.ItemType.DIALOG, "settings_adv_nightstand_battery_interval", R.string.settings_advanced_night_stand_battery, 0, this.createIntervalDialog(false)));
		if (ClockApplication.getSharedSettings().hasFlash()) {
			this.items.add(new ItemSettings(ItemSettings.ItemType.CHECK_BOX, "settings_adv_fl", R.string.settings_advanced_flash_light, R.string.settings_advanced_flash_light_desc));
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int type = ClockApplication.getSharedStorage().getTimePickerType();
			// Stored type 0 picks the analog summary; any other value picks rolling.
			this.items.add(new ItemSettings(ItemSettings.ItemType.DIALOG, "settings_adv_time_picker_type", R.string.settings_advanced_time_picker_type, 
					(type == 0) ? R.string.settings_advanced_time_picker_type_analog : R.string.settings_advanced_time_picker_type_rolling,
					createTimePickerDialog()));
		}
	}

	/**
	 * Choices are listed analog then rolling, so the stored int is 0 for analog and 1 for rolling,
	 * matching the type == 0 checks elsewhere. The value goes under the same key as the row, and
	 * unlike the interval dialog, no screen reset follows.
	 */
	private AlertDialog createTimePickerDialog() {
		final AppSettings settings = ClockApplication.getSharedStorage();
		int type = settings.getTimePickerType();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setTitle("");
		
		CharSequence[] values = new CharSequence[]{
				this.activity.getResources().getString(R.string.settings_advanced_time_picker_type_analog),
				this.activity.getResources().getString(R.string.settings_advanced_time_picker_type_rolling)
		};
		builder.setSingleChoiceItems(values, type, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				settings.putInt("settings_adv_time_picker_type", item);
	            
	            dialog.dismiss();
	            
	            EventBus.getDefault().post(new SettingsChangedEvent());
			}
		});

		builder.setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
	            dialog.dismiss();
			}
		});
		
        AlertDialog dialog = builder.create();
        return dialog;
	}
	
	public ItemSettings getSettingsItem(int position) {
		return this.items.get(position);
	}
	
	/**
	 * Rebuilds rather than just redrawing, so the flash row, the time-picker row and the dialogs'
	 * preselection reflect current state.
	 */
	public void reloadSettings() {
		this.buildItems();
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getSettingsItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Entries have no numeric id of their own, so the position serves.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemSettings settingsItem = this.getSettingsItem(position); 
		// convertView is not reused: each row's layout comes from its entry's type, so a recycled
		// view could have the wrong layout.
		convertView = inflater.inflate(settingsItem.getLayoutResId(), parent, false);
		
		this.holder = new SettingsHolder();
		this.holder.title = (TextView) convertView.findViewById(R.id.rowTitle);
		this.holder.description = (TextView) convertView.findViewById(R.id.rowDesc);
		this.holder.checked = (View) convertView.findViewById(R.id.rowChecked);
		
		// iconResId holds the string resource used as the row title.
		this.holder.title.setText(this.activity.getResources().getString(settingsItem.iconResId));
		// A summary id of 0 means none. The two interval rows are created with 0 but keep the
		// description visible for the label the switch below writes.
		if (settingsItem.summaryResId > 0) {
			this.holder.description.setVisibility(View.VISIBLE);
			this.holder.description.setText(this.activity.getResources().getString(settingsItem.summaryResId));
		} else {
			if (settingsItem.title == "settings_adv_nightstand_power_interval" || settingsItem.title == "settings_adv_nightstand_battery_interval") {
				this.holder.description.setVisibility(View.VISIBLE);
			} else {
				this.holder.description.setVisibility(View.GONE);
			}
		}
		
		// Fills each row's live value by key. Keys without a case keep the text set above.
		switch (settingsItem.title) {
		case "settings_adv_auto_snooze":
			if (this.holder.checked != null)
				((CheckBox)this.holder.checked).setChecked(ClockApplication.getSharedStorage().isAutoSnooze());
			break;
		case "settings_adv_show_battery":
			((CheckBox)this.holder.checked).setChecked(ClockApplication.getSharedStorage().isShowBattery());
			break;
		case "settings_adv_fl":
			((CheckBox)this.holder.checked).setChecked(ClockApplication.getSharedStorage().isShowFl());
			break;
		case "settings_adv_autorun":
			this.holder.description.setText(this.appSettings.isAutorun() ? R.string.active : R.string.inactive);
			break;
		case "settings_adv_notifies":
			((CheckBox)this.holder.checked).setChecked(ClockApplication.getSharedStorage().isNotifyEnabled());			
			break;
		case "settings_adv_check_next_alarm":
			AlarmCheckScheduler scheduler = new AlarmCheckScheduler();
			// Uses the scheduler's text only when it has at least one alarm day; otherwise the
			// default description stays.
			this.holder.description.setText((scheduler.getAlarmDays().size() > 0) ? scheduler.toString() : activity.getResources().getString(R.string.settings_advanced_check_next_alarm_desc));
			break;
		case "settings_adv_check_goto_sleep":
			this.holder.description.setText(this.appSettings.isCheckGoToSleep() ? R.string.active : R.string.inactive);
			break;
		case "settings_adv_nightstand_power_interval":
		{
			// The stored interval index is turned back into its label, the same index the dialog
			// preselects.
			this.holder.description.setText(this.appSettings.getRepeatLabel(this.appSettings.getNightstandInterval(true)));
			break;
		}
		case "settings_adv_nightstand_battery_interval":
		{
			this.holder.description.setText(this.appSettings.getRepeatLabel(this.appSettings.getNightstandInterval(false)));
			break;
		}
		case "settings_adv_time_picker_type":
			int type = this.appSettings.getTimePickerType();
			this.holder.description.setText((type == 0) ? R.string.settings_advanced_time_picker_type_analog : R.string.settings_advanced_time_picker_type_rolling);
			break;
		}
		
		return convertView;
	}
	
}
