/*
 * Lists stored alarms through AlarmAdapter, showing an empty label when the adapter reports none.
 * The add button and item clicks open AlarmEditFragment with an alarm_id argument, and a long
 * press opens a menu to enable/disable or delete an alarm. Adding is allowed only when
 * AlarmDao.isValid holds; otherwise a PremiumActivity host is asked to check premium access.
 * Toggling saves the alarm, notifies CardRules and reloads the controller's alarms; deleting asks
 * for confirmation, then cancels the alarm's schedule and deletes it. onDestroy shows a
 * full-screen ad unless the app is ad-free.
 */
package com.brivirel.myclockfree.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.activity.BaseActivity;
import com.brivirel.myclockfree.activity.PremiumActivity;
import com.brivirel.myclockfree.adapter.AlarmAdapter;
import com.brivirel.myclockfree.ads.AdsManager;
import com.brivirel.myclockfree.ads.InterType;
import com.brivirel.myclockfree.alarm.AlarmController;
import com.brivirel.myclockfree.data.Alarm;
import com.brivirel.myclockfree.data.AlarmDao;
import com.brivirel.myclockfree.support.CardRules;

public class AlarmsListFragment extends BaseFragment {

    TextView noAlarmsLabel;

    ListView alarmsList;
    AlarmAdapter alarmsAdapter;
    AlarmDao alarmStore;

    private AlarmAdapter.AlarmsListener adapterListener;

    /**
     * Reuses the dialog_title layout: timeLabel shows the delete text in holo_blue and the notes
     * view is hidden.
     */
    private void applyDeleteTitle(AlertDialog.Builder dialogBuilder) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View title = inflater.inflate(R.layout.dialog_title, null);
        ((TextView) title.findViewById(R.id.timeLabel)).setTextColor(ContextCompat.getColor(getActivity(), R.color.holo_blue));
        ((TextView) title.findViewById(R.id.timeLabel)).setText(getResources().getString(R.string.alarm_delete));
        title.findViewById(R.id.alarm_notes).setVisibility(View.GONE);
        dialogBuilder.setCustomTitle(title);
    }

    /**
     * Same layout, showing the alarm's time string and notes.
     */
    private void applyAlarmTitle(AlertDialog.Builder dialogBuilder, Alarm itemValue) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View title = inflater.inflate(R.layout.dialog_title, null);
        ((TextView) title.findViewById(R.id.timeLabel)).setText(itemValue.getTimeString());
        ((TextView) title.findViewById(R.id.alarm_notes)).setText(itemValue.getNotes());
        dialogBuilder.setCustomTitle(title);
    }

    private void showAlarmMenu(Alarm alarm) {
        // Order matters: index 0 (toggle) and 1 (delete) match the switch cases below.
        final CharSequence[] items = {
                getResources().getString(alarm.isActive() ? R.string.alarm_disable : R.string.alarm_enable),
                getResources().getString(R.string.alarm_delete)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // applyAlarmTitle then sets a custom title, which the dialog shows in place of this text
        // title.
        builder.setTitle(getResources().getString(R.string.weather_select_temp_units));
        applyAlarmTitle(builder, alarm);
        builder.setItems(items, (dialog, item) -> {
            switch (item) {
                case 0:
                    // Toggling also clears the pre-alarm skip timestamp before saving.
                    alarm.setActive(!alarm.isActive());
                    alarm.setPreAlarmSkipTs(0);
                    alarm.save();
                    CardRules.getInstance().onSave(alarm);
                    // Reloads the controller so scheduling matches the new active state.
                    AlarmController.getInstance().reloadAlarms();
                    break;
                case 1:
                    // One listener for both buttons: only the positive button cancels the alarm's
                    // schedule by id, deletes it and reloads the list; either button closes the
                    // dialog.
                    DialogInterface.OnClickListener listener = (dialogInterface, which) -> {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                AlarmController.getInstance().cancelAlarmById(alarm.getId());
                                alarm.delete();
                                alarmsAdapter.loadAlarms();
                                break;
                            default:
                                break;
                        }
                        dialogInterface.dismiss();
                    };
                    AlertDialog.Builder builderAlarmDelete = new AlertDialog.Builder(getActivity());
                    builderAlarmDelete.setMessage(getResources().getString(R.string.confirm_alarm_delete))
                            .setPositiveButton(getResources().getString(R.string.delete), listener)
                            .setNegativeButton(getResources().getString(android.R.string.cancel),listener);
                    applyDeleteTitle(builderAlarmDelete);
                    builderAlarmDelete.show();
                    break;
            }
            // Runs after either menu item; for delete it runs before confirmation, so the list
            // reloads again once the deletion is confirmed.
            alarmsAdapter.loadAlarms();
            dialog.dismiss();
        });
        builder.create().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_alarms, container, false);

        setupToolbar(root, R.string.title_activity_alarms);

        noAlarmsLabel = root.findViewById(R.id.noAlarmsLabel);
        noAlarmsLabel.setVisibility(View.GONE);

        FloatingActionButton addFAB = root.findViewById(R.id.addAlarmFAB);
        addFAB.setOnClickListener(v -> {
            // New alarms can be created only while the store reports valid.
            if (alarmStore.isValid()) {
                Bundle args = new Bundle();
                // Passes 0 in place of a stored alarm id on the add path.
                args.putLong("alarm_id", 0);
                openFragment(new AlarmEditFragment(), args, null);
            } else {
                if (getActivity() instanceof PremiumActivity) {
                    ((PremiumActivity) getActivity()).checkPremiumAccess();
                }
            }
        });

        alarmsList = root.findViewById(R.id.alarmsList);
        // Assigned before the FAB listener above can run, since clicks come only after the view is
        // shown.
        alarmStore = new AlarmDao();

        alarmsAdapter = new AlarmAdapter((BaseActivity) getActivity());

        // Called with the adapter's alarms; an empty list shows the label, otherwise it is hidden.
        adapterListener = notes -> {
            if (notes.size() == 0) {
                noAlarmsLabel.setVisibility(View.VISIBLE);
            } else {
                noAlarmsLabel.setVisibility(View.GONE);
            }
        };
        alarmsAdapter.setListener(adapterListener);
        alarmsList.setAdapter(alarmsAdapter);

        alarmsList.setOnItemClickListener((adapterView, view, position, id) -> {
            Alarm alarm = alarmsAdapter.getAlarm(position);
            if (alarm != null) {
                Bundle args = new Bundle();
                args.putLong("alarm_id", alarm.getId());
                openFragment(new AlarmEditFragment(), args, null);
            }
        });

        alarmsList.setOnItemLongClickListener((adapterView, view, position, id) -> {
            final Alarm itemValue = alarmsAdapter.getAlarm(position);
            if (itemValue != null)
                showAlarmMenu(itemValue);
            // Returning true consumes the long press so the item click does not fire too.
            return true;
        });

        return root;
    }

    @Override
    public void onDestroy() {

        // The full-screen ad is shown as the list closes, unless the app is ad-free.
        if (!ClockApplication.getInstance().isAdFree()) {
            AdsManager.get().showFullScreenAds(InterType.ON_ALARMS_CLOSE);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
