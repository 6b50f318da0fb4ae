/*
 * Backs a settings list of eight fixed rows: seven check boxes and one rotation row that opens a
 * single-choice dialog. Each row's layout comes from its ItemSettings, and the distinct layouts
 * become the adapter's view types. getView reads current values from the application's shared
 * settings on every bind, so refresh redraws rows from storage. Choosing a rotation stores it,
 * posts a RotationChangedEvent, has the hosting MainActivity reapply orientation and reset the
 * screen, then refreshes.
 */
package com.brivirel.myclockfree.adapter;

import android.content.Context;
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
import com.brivirel.myclockfree.data.ItemSettings;
import com.brivirel.myclockfree.events.RotationChangedEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingsAdapter2 extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Points at the holder of the row bound most recently; getView reassigns it on every call, so
     * it carries nothing between calls.
     */
    private SettingsViewHolder holder;
    private ArrayList<ItemSettings> items;
    /** The row layouts in first-use order; a row's view type is its layout's index here. */
    private final ArrayList<Integer> layoutIds = new ArrayList<>();
    private int savedIndex;

    public SettingsAdapter2(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // context is assigned before this list is built, because createRotationDialog needs it for
        // the dialog builder. That dialog is created once, here.
        items = new ArrayList<>(Arrays.asList (new ItemSettings[]{
            new ItemSettings(ItemSettings.ItemType.CHECK_BOX, "settings_show_seconds", R.string.settings_display_show_sec, 0),
            new ItemSettings(ItemSettings.ItemType.CHECK_BOX, "settings_show_week_day", R.string.settings_display_show_week_day, 0),
            new ItemSettings(ItemSettings.ItemType.CHECK_BOX, "settings_adv_show_battery", R.string.settings_advanced_show_battery, 0),
            new ItemSettings(ItemSettings.ItemType.CHECK_BOX, "settings_use_24h", R.string.settings_display_24h, 0),
            new ItemSettings(ItemSettings.ItemType.CHECK_BOX, "settings_next_alarm", R.string.settings_display_show_next_alarm, 0),
            new ItemSettings(ItemSettings.ItemType.CHECK_BOX, "settings_move_to_change_br", R.string.settings_display_move_to_screen, R.string.settings_display_move_to_screen_desc),
            new ItemSettings(ItemSettings.ItemType.CHECK_BOX, "settings_adv_save_pixel", R.string.settings_advanced_check_save_pixel, 0),
            new ItemSettings(ItemSettings.ItemType.DIALOG, "settings_adv_rotation", R.string.settings_advanced_rotation, R.string.settings_advanced_rotation_desc, createRotationDialog())}
        ));
        // Collects distinct layouts in first-seen order. For example, if all check-box rows share
        // one layout and the dialog row uses another, layoutIds has two entries and the dialog
        // row's view type is 1.
        for (ItemSettings s : items) {
            if (!layoutIds.contains(s.getLayoutResId())) layoutIds.add(s.getLayoutResId());
        }
        savedIndex = ClockApplication.getSharedStorage().getClockConfig();
    }

    private AlertDialog createRotationDialog() {
         final AppSettings preferences = ClockApplication.getSharedStorage();
         // The highlighted choice starts at the rotation stored when the adapter was constructed,
         // since the dialog is built only once.
         int selected = preferences.getRotation();

         AlertDialog.Builder builder = new AlertDialog.Builder(context);
         builder.setTitle("");
         // The clicked index is stored as the rotation unchanged, so the order of
         // getRotationLabels must match the rotation values. context must be a MainActivity or the
         // casts below throw ClassCastException.
         builder.setSingleChoiceItems(preferences.getRotationLabels(), selected, (dialog, which) -> {
             preferences.setRotation(which);
             dialog.dismiss();

             EventBus.getDefault().post(new RotationChangedEvent());
             ((MainActivity) context).applyOrientation();
             ((MainActivity) context).resetScreenDefault();
             // Makes the rotation row re-read its description from storage.
             refresh();
         });

         builder.setNegativeButton(context.getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
         return builder.create();
     }

    public ItemSettings getSettingsAt(int i) {
        return items.get(i);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getSettingsAt(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return layoutIds.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every item's layout was added to layoutIds in the constructor, so the index is never -1
        // and stays below getViewTypeCount.
        return layoutIds.indexOf(getSettingsAt(position).getLayoutResId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final AppSettings prefs = ClockApplication.getSharedStorage();
        final ItemSettings item = getSettingsAt(position);

        // The list recycles views only within a view type, so a recycled view has this row's
        // layout and its tagged holder matches it.
        if (convertView == null) {
            convertView = inflater.inflate(item.getLayoutResId(), viewGroup, false);

            /* cache the views */
            holder = new SettingsViewHolder();
            holder.title = (TextView)convertView.findViewById(R.id.rowTitle);
            holder.description = (TextView)convertView.findViewById(R.id.rowDesc);
            // A layout without one of these ids leaves that holder field null, which the switch
            // below checks for check boxes and the rotation description.
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.rowChecked);
            convertView.setTag(holder);
        }
        else {
            holder = (SettingsViewHolder)convertView.getTag();
        }

        /* bind the values/status to the views */
        holder.title.setText (context.getResources().getString(item.iconResId));

        // A summaryResId of 0, as most check-box rows have, hides the description.
        if (item.summaryResId > 0) {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(context.getResources().getString(item.summaryResId));
        }
        else {
            holder.description.setVisibility(View.GONE);
        }

        // bind key-specific state
        switch (item.title) {
            case "settings_show_seconds":
                if (holder.checkBox != null) {
                    holder.checkBox.setChecked(ClockApplication.getSharedStorage().isShowSecondsSetting());
                }
                break;
            case "settings_use_24h":
                if (holder.checkBox != null) {
                    holder.checkBox.setChecked(ClockApplication.getSharedStorage().isUse24h());
                }
                break;
            // The rotation row replaces its static summary with the current rotation label, or
            // with the device-settings text when rotation is 0.
            case "settings_adv_rotation":
                if (holder.description != null) {
                    holder.description.setText(((prefs.getRotation() == 0)
                            ? context.getResources().getString(R.string.use_device_settings)
                            : prefs.getRotationLabel(prefs.getRotation())));
                }
                break;
            case "settings_adv_show_battery":
                if (holder.checkBox != null) {
                    holder.checkBox.setChecked(ClockApplication.getSharedStorage().isShowBattery());
                }
                break;
            default:
                // Rows without a dedicated accessor read a stored flag by their key, defaulting to
                // true. The week day, next alarm, move-to-screen and save-pixel rows take this
                // path.
                if (holder.checkBox != null) {      // for simple checkboxes
                    holder.checkBox.setChecked(ClockApplication.getSharedStorage().getFlag(item.title, true));
                }
                break;
        }
        return convertView;
    }

    /**
     * Caches one row's views in the view tag so rebinding skips findViewById. A field is null when
     * the row's layout lacks that view.
     */
    static class SettingsViewHolder {
        public TextView title;
        public TextView description;
        public CheckBox checkBox;
    }
}
