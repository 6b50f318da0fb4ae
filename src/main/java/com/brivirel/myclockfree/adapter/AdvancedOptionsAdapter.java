/*
 * Builds the rows of the advanced settings list and draws each one from the values currently in
 * shared storage. buildItems fills the row list once in the constructor and again on every
 * refresh(), so each dialog is recreated with the stored choice preselected. getView reads
 * settings live for every row, so the list shows stored values without caching them. Dialog rows
 * write their choice through a Choice callback, then dismiss and post SettingsChangedEvent.
 * Check-box rows are only displayed here.
 */
package com.brivirel.myclockfree.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.brivirel.myclockfree.activity.AutoSnoozeActivity;
import com.brivirel.myclockfree.data.ItemSettings;
import com.brivirel.myclockfree.events.SettingsChangedEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * The options of AdvancedActivity, stored under each row's key (ItemSettings.title): the auto snooze
 * screen, notification and flashlight check boxes, and dialogs for the two nightstand intervals and the
 * time picker type. A choice in a dialog posts SettingsChangedEvent.
 */
public class AdvancedOptionsAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Read on every getView call rather than copied, so redrawn rows always show what is stored.
     */
    private final AppSettings settings = ClockApplication.getSharedStorage();
    /**
     * Row order is display order, and positions index straight into it; getItemId simply returns
     * the position.
     */
    private final ArrayList<ItemSettings> items = new ArrayList<ItemSettings>();

    public AdvancedOptionsAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        buildItems();
    }

    /**
     * The dialogs are built again, so they preselect what is stored now.
     */
    private void buildItems() {
        // Clearing first keeps refresh() from appending a second copy of every row.
        items.clear();
        items.add(new ItemSettings(ItemSettings.ItemType.SUB_ACTIVITY, "settings_adv_auto_snooze", R.string.settings_advanced_autosnooze, R.string.settings_advanced_autosnooze_desc,
                new Intent(context, AutoSnoozeActivity.class)));
        items.add(new ItemSettings(ItemSettings.ItemType.CHECK_BOX, "settings_adv_notifies", R.string.settings_advanced_notifies, R.string.settings_advanced_notifies_desc));
        items.add(new ItemSettings(ItemSettings.ItemType.DIALOG, "settings_adv_nightstand_power_interval", R.string.settings_advanced_night_stand_power, 0,
                createDialog(settings.getRepeatLabels(), settings.getNightstandInterval(true), which -> settings.setNightstandInterval(true, which))));
        items.add(new ItemSettings(ItemSettings.ItemType.DIALOG, "settings_adv_nightstand_battery_interval", R.string.settings_advanced_night_stand_battery, 0,
                createDialog(settings.getRepeatLabels(), settings.getNightstandInterval(false), which -> settings.setNightstandInterval(false, which))));
        // The flashlight row exists only on devices with a flash, so the list has six rows on such
        // devices and five on others. Every row after this one shifts by one position.
        if (ClockApplication.getSharedSettings().hasFlash()) {
            items.add(new ItemSettings(ItemSettings.ItemType.CHECK_BOX, "settings_adv_fl", R.string.settings_advanced_flash_light, R.string.settings_advanced_flash_light_desc));
        }
        // The index order matters: the dialog stores the tapped index, and getView treats 0 as
        // analog and anything else as rolling.
        CharSequence[] pickers = {context.getString(R.string.settings_advanced_time_picker_type_analog), context.getString(R.string.settings_advanced_time_picker_type_rolling)};
        // The raw index chosen in the dialog (0 or 1) is stored under the same key that
        // getTimePickerType reads back.
        items.add(new ItemSettings(ItemSettings.ItemType.DIALOG, "settings_adv_time_picker_type", R.string.settings_advanced_time_picker_type, 0,
                createDialog(pickers, settings.getTimePickerType(), which -> settings.putInt("settings_adv_time_picker_type", which))));
    }

    /**
     * Lets each dialog row supply its own setter while sharing one dialog builder.
     */
    private interface Choice {
        void onChosen(int which);
    }

    /**
     * Builds a single-choice dialog with the item at index selected already checked. A tap stores
     * the choice, closes the dialog and notifies listeners. Cancel closes it without storing or
     * posting anything.
     */
    private AlertDialog createDialog(CharSequence[] labels, int selected, final Choice choice) {
        return new AlertDialog.Builder(context)
                .setSingleChoiceItems(labels, selected, (dialog, which) -> {
                    // The value is stored before the event is posted, so subscribers reading
                    // settings already see the new choice.
                    choice.onChosen(which);
                    dialog.dismiss();
                    EventBus.getDefault().post(new SettingsChangedEvent());
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create();
    }

    public ItemSettings getOption(int position) {
        return items.get(position);
    }

    /**
     * Rebuilding before notifyDataSetChanged refreshes both the dialogs' preselection and the
     * rows' text.
     */
    public void refresh() {
        buildItems();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getOption(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemSettings item = getOption(position);
        // Rows of the two types have different layouts, so none is recycled.
        View row = inflater.inflate(item.getLayoutResId(), parent, false);
        ((TextView) row.findViewById(R.id.rowTitle)).setText(item.iconResId);
        TextView description = (TextView) row.findViewById(R.id.rowDesc);
        CheckBox checkBox = (CheckBox) row.findViewById(R.id.rowChecked);
        // Dialog rows return early with the current value as their description. Check-box rows set
        // their box and then fall through to show the fixed summary. Other rows, such as auto
        // snooze, only get the summary.
        switch (item.title) {
            case "settings_adv_notifies":
                // The check box is only touched for check-box keys, whose layout provides
                // rowChecked.
                checkBox.setChecked(settings.isNotifyEnabled());
                break;
            case "settings_adv_fl":
                checkBox.setChecked(settings.isShowFl());
                break;
            case "settings_adv_nightstand_power_interval":
                description.setText(settings.getRepeatLabel(settings.getNightstandInterval(true)));
                return row;
            case "settings_adv_nightstand_battery_interval":
                description.setText(settings.getRepeatLabel(settings.getNightstandInterval(false)));
                return row;
            case "settings_adv_time_picker_type":
                // Index 0 shows the analog label, and any other stored value shows the rolling
                // label.
                description.setText(settings.getTimePickerType() == 0 ? R.string.settings_advanced_time_picker_type_analog : R.string.settings_advanced_time_picker_type_rolling);
                return row;
        }
        description.setText(item.summaryResId);
        return row;
    }
}
