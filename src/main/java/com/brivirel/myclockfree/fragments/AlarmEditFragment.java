/*
 * Keeps each edit in one of two places: hour, minute, volume and repeat days live in fields, while
 * snooze, ringtone and dismiss type are written straight into the loaded Alarm. updateAlarm joins
 * the two before anything reads the alarm as a whole, such as the labels, the preview, a dismiss
 * setting or save. onCreate loads or builds the alarm once, onCreateView binds the widgets to it,
 * and onResume applies a picker's answer and redraws the labels. The editor itself writes the
 * store only in saveAlarm and confirmDelete; cancelEdit only restores the snapshot in storedAlarm
 * or removes an alarm that got an id while it was new.
 */
package com.brivirel.myclockfree.fragments;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.activity.MainActivity;
import com.brivirel.myclockfree.ads.AdsManager;
import com.brivirel.myclockfree.ads.InterType;
import com.brivirel.myclockfree.alarm.AlarmController;
import com.brivirel.myclockfree.data.Alarm;
import com.brivirel.myclockfree.data.AlarmDao;
import com.brivirel.myclockfree.data.PreAlarmAlarm;
import com.brivirel.myclockfree.data.RingtoneCatalog;
import com.brivirel.myclockfree.data.RingtoneInfo;
import com.brivirel.myclockfree.dismiss.DismissAlarmType;
import com.brivirel.myclockfree.dismiss.math.MathConfigFragment;
import com.brivirel.myclockfree.dismiss.shake.ShakeConfigFragment;
import com.brivirel.myclockfree.events.AlarmSetDoneEvent;
import com.brivirel.myclockfree.support.CardRules;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * Editor of one alarm in the main screen's panel, the successor of the older AlarmEditActivity:
 * time, repeat days, snooze, sound and volume, vibration, gradual volume, gentle pre-alarm,
 * dismiss method and label. Opened with long "alarm_id"; 0 or absent edits a new alarm. The
 * pickers it opens (DaysFragment, SnoozeFragment, RingtoneFragment) answer with a sticky
 * BundleHolder, which BaseFragment hands over as resultArguments on the next resume.
 */
public class AlarmEditFragment extends BaseFragment {

    /**
     * 0 marks a new alarm; after onCreate it is either 0 or the id of a row that was actually
     * found.
     */
    private long alarmId;
    private Alarm alarm;

    /**
     * Edited values kept outside the alarm until updateAlarm or updateTimeLabel copies them in;
     * hour is 0-23.
     */
    private int hour;
    private int minute;
    private int volume;
    private ArrayList<Integer> selectedDays;

    private TextView timeText;
    private TextView daysText;
    private TextView snoozeText;
    private TextView ringtoneText;
    private TextView volumeText;
    private TextView dismissText;
    private SeekBar volumeSeek;
    private EditText notesEdit;
    private CheckBox firstOptionCheckBox;
    private CheckBox secondOptionCheckBox;
    private CheckBox thirdOptionCheckBox;
    /**
     * Snapshot of the stored row, taken at most once; null means cancel has nothing to write back.
     */
    private Alarm storedAlarm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The alarm is read once: the view is rebuilt on every return from a picker, the edits
        // stay in the fields.
        alarmId = arguments != null ? arguments.getLong("alarm_id", 0) : 0;
        // An id whose row is missing gives null and is then handled exactly like a new alarm,
        // including the reset of alarmId to 0.
        alarm = alarmId > 0 ? new AlarmDao().getAlarmById(alarmId) : null;
        if (alarm == null) {
            // A new alarm gets the defaults of an alarm set from another app.
            alarmId = 0;
            alarm = Alarm.newBuilder().setVolume(100).setVibration(true).setRingtoneId(1).build();
        }
        hour = alarm.getHour();
        minute = alarm.getMinute();
        volume = alarm.getVolume();
        // A copy, so editing the days never changes the alarm's own list before updateAlarm sets
        // it.
        selectedDays = alarm.hasRepeatDays() ? new ArrayList<>(alarm.getRepeatDays()) : new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_edit, container, false);
        setupToolbar(view, R.string.title_activity_alarm_edit);

        timeText = view.findViewById(R.id.alarmTimeText);
        daysText = view.findViewById(R.id.daysText);
        snoozeText = view.findViewById(R.id.snoozeText);
        ringtoneText = view.findViewById(R.id.ringtoneText);
        volumeText = view.findViewById(R.id.volumeText);
        dismissText = view.findViewById(R.id.dismissText);
        volumeSeek = view.findViewById(R.id.volumeSeek);
        notesEdit = view.findViewById(R.id.notesEdit);
        firstOptionCheckBox = view.findViewById(R.id.cbVibration);
        secondOptionCheckBox = view.findViewById(R.id.cbFadeIn);
        thirdOptionCheckBox = view.findViewById(R.id.cbPreAlarm);

        // The saved states are set before the listeners are attached, so filling the form does not
        // fire updateAlarm.
        notesEdit.setText(alarm.getNotes());
        firstOptionCheckBox.setChecked(alarm.isVibration());
        secondOptionCheckBox.setChecked(alarm.isIncVolume());
        thirdOptionCheckBox.setChecked(alarm.isPreAlarm());
        CheckBox.OnCheckedChangeListener optionListener = (button, checked) -> updateAlarm();
        firstOptionCheckBox.setOnCheckedChangeListener(optionListener);
        secondOptionCheckBox.setOnCheckedChangeListener(optionListener);
        thirdOptionCheckBox.setOnCheckedChangeListener(optionListener);
        // Tapping the whole row flips the checkbox, which then fires the shared listener like a
        // direct tap.
        view.findViewById(R.id.vibrationSection).setOnClickListener(v -> firstOptionCheckBox.setChecked(!firstOptionCheckBox.isChecked()));
        view.findViewById(R.id.fadeInSection).setOnClickListener(v -> secondOptionCheckBox.setChecked(!secondOptionCheckBox.isChecked()));
        view.findViewById(R.id.preAlarmSection).setOnClickListener(v -> thirdOptionCheckBox.setChecked(!thirdOptionCheckBox.isChecked()));

        // Set before the listener is attached, so the first onProgressChanged comes from the user.
        volumeSeek.setProgress(volume);
        volumeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                volume = seekBar.getProgress();
                updateVolumeLabel();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        view.findViewById(R.id.alarmTimeSection).setOnClickListener(v -> showAlarmTimePicker());
        view.findViewById(R.id.daysSection).setOnClickListener(v -> {
            Bundle args = new Bundle();
            // DaysFragment gets the current list; onResume later replaces the field with the list
            // it returns.
            args.putIntegerArrayList("intent_extra_selected_days", selectedDays);
            openFragment(new DaysFragment(), args, null);
        });
        view.findViewById(R.id.snoozeSection).setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putInt("intent_extra_snooze", alarm.getSnooze());
            openFragment(new SnoozeFragment(), args, null);
        });
        view.findViewById(R.id.ringtoneSection).setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putInt("intent_extra_ringtone_id", alarm.getRingtoneId());
            args.putInt("intent_extra_ringtone_volume", volume);
            openFragment(new RingtoneFragment(), args, null);
        });
        view.findViewById(R.id.dismissSection).setOnClickListener(v -> showDismissTypes());
        view.findViewById(R.id.btnPreview).setOnClickListener(v -> {
            // The preview shows the unsaved edits because they are copied into the alarm first;
            // outside MainActivity the tap only copies them.
            updateAlarm();
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showAlarm(alarm);
            }
        });
        view.findViewById(R.id.btnCancelAlarm).setOnClickListener(v -> cancelEdit());
        view.findViewById(R.id.btnSaveAlarm).setOnClickListener(v -> saveAlarm());
        View deleteButton = view.findViewById(R.id.btnDeleteAlarm);
        // Only a stored alarm can be deleted.
        deleteButton.setVisibility(alarmId == 0 ? View.GONE : View.VISIBLE);
        deleteButton.setOnClickListener(v -> confirmDelete());

        refreshLabels();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The answer of the picker that just closed, if any.
        if (resultArguments != null) {
            // Each key is applied only when present, so an answer from one picker leaves the other
            // values as they were.
            if (resultArguments.containsKey("intent_extra_selected_days")) {
                selectedDays = resultArguments.getIntegerArrayList("intent_extra_selected_days");
            }
            if (resultArguments.containsKey("intent_extra_snooze")) {
                alarm.setSnooze(resultArguments.getInt("intent_extra_snooze"));
            }
            if (resultArguments.containsKey("intent_extra_ringtone_id")) {
                alarm.setRingtoneId(resultArguments.getInt("intent_extra_ringtone_id"));
            }
            // Must run before refreshLabels, whose days label reads the alarm's repeat days, not
            // selectedDays.
            updateAlarm();
            refreshLabels();
        }
    }

    /**
     * Copies the edited values into the alarm; the alarm is stored only by save.
     */
    void updateAlarm() {
        alarm.setHour(hour);
        alarm.setMinute(minute);
        alarm.setVolume(volume);
        alarm.setRepeatDays(selectedDays);
        // Without an inflated view only the field-backed values are copied; the text and checkbox
        // values then stay as the alarm had them.
        if (notesEdit != null) {
            alarm.setNotes(notesEdit.getText().toString());
            alarm.setVibration(firstOptionCheckBox.isChecked());
            alarm.setIncVolume(secondOptionCheckBox.isChecked());
            alarm.setPreAlarm(thirdOptionCheckBox.isChecked());
        }
    }

    private void refreshLabels() {
        // The labels exist only after onCreateView; before that there is nothing to refresh.
        if (timeText == null) {
            return;
        }
        updateTimeLabel();
        updateVolumeLabel();
        // An empty or null list shows the "never" text; otherwise the alarm describes its days
        // joined by ", ".
        daysText.setText(selectedDays == null || selectedDays.isEmpty()
                ? getString(R.string.repeat_never) : alarm.describeDays(", "));
        // 0 minutes shows "never"; for 5 the quantity string gets 5 both to pick the plural form
        // and as its format argument.
        snoozeText.setText(alarm.getSnooze() == 0 ? getString(R.string.repeat_never)
                : getResources().getQuantityString(R.plurals.plurals_minute, alarm.getSnooze(), alarm.getSnooze()));
        RingtoneInfo ringtone = RingtoneCatalog.getSoundById(alarm.getRingtoneId());
        // A ringtone id the catalog does not know leaves the label empty.
        ringtoneText.setText(ringtone != null ? ringtone.title : "");
        dismissText.setText(DismissAlarmType.fromValue(alarm.getDismissType()).labelRes);
    }

    void updateTimeLabel() {
        // Written into the alarm first so the PreAlarmAlarm built from it shows the picked time,
        // not the loaded one.
        alarm.setHour(hour);
        alarm.setMinute(minute);
        timeText.setText(new PreAlarmAlarm(alarm).getTimeText());
    }

    void updateVolumeLabel() {
        volumeText.setText(getString(R.string.alarm_volume_percent, volume));
    }

    private void showAlarmTimePicker() {
        boolean use24h = ClockApplication.getSharedStorage().isUse24h();
        // The Material picker is used only on Lollipop and later with picker type 0; every other
        // case falls to AlarmTimePickerDialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ClockApplication.getSharedStorage().getTimePickerType() == 0) {
            showTimePicker(hour, minute, new TimeSelectionListener() {
                @Override
                public void onTimeSet(TimePickerDialog dialog, int hourOfDay, int minute) {
                    setTime(hourOfDay, minute);
                    dialog.dismiss();
                }

                @Override
                public void onCancelled(DialogInterface dialog) {
                    dialog.dismiss();
                }
            }, use24h);
        } else {
            // These are static settings applied before the picker instance is created.
            AlarmTimePickerDialog.setSecondsVisible(false);
            AlarmTimePickerDialog.apply24HourFormatFromSettings();
            AlarmTimePickerDialog picker = new AlarmTimePickerDialog();
            picker.setInitialTime(hour, minute, 0);
            picker.setListener(new AlarmTimePickerDialog.TimePickerListener() {
                @Override
                public void onTimeSet(int hourOfDay, int minute, int seconds) {
                    // The time is taken in onTimeSet; confirm and cancel leave it unchanged.
                    setTime(hourOfDay, minute);
                }

                @Override
                public void onConfirmed() {
                }

                @Override
                public void onCancelled() {
                }
            });
            picker.show(getFragmentManager(), "time");
        }
    }

    /**
     * The hour is 0-23 whatever the display format.
     */
    void setTime(int hourOfDay, int minute) {
        // Goes through updateTimeLabel, so the alarm's hour and minute follow at once and the
        // label needs the view to exist.
        this.hour = hourOfDay;
        this.minute = minute;
        updateTimeLabel();
    }

    /**
     * The list position is the type's value. Math and shake then open their own settings for
     * this alarm.
     */
    private void showDismissTypes() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.alarm_dismiss_type)
                .setAdapter(DismissAlarmType.createAdapter(getActivity(), alarm.getDismissType()), (dialog, which) -> {
                    // The list position is stored as the type, per the adapter order.
                    alarm.setDismissType(which);
                    refreshLabels();
                    dialog.dismiss();
                    if (which == DismissAlarmType.MATH.value || which == DismissAlarmType.SHAKE.value) {
                        // The settings screen gets the alarm with the current edits copied in.
                        updateAlarm();
                        // Those settings store the alarm being edited: the stored row is kept
                        // first, for cancel to put back.
                        if (storedAlarm == null && alarmId > 0) {
                            // Only the first math or shake opening takes the snapshot, so later
                            // openings keep the row as it was before the first; a new alarm has no
                            // row to keep.
                            storedAlarm = new AlarmDao().getAlarmById(alarmId);
                        }
                        openFragment(which == DismissAlarmType.MATH.value ? new MathConfigFragment().setAlarm(alarm)
                                : new ShakeConfigFragment().setAlarm(alarm), null, null);
                    }
                })
                .show();
    }

    /**
     * A new alarm is stored active. A stored active alarm is scheduled (with the "alarm set for"
     * toast) and told to CardRules; the schedule is reloaded on every path.
     */
    void saveAlarm() {
        updateAlarm();
        // An existing alarm keeps its active flag; only a new one is switched on here.
        if (alarmId == 0) {
            alarm.setActive(true);
        }
        long saved = alarm.save();
        // An inactive alarm has any schedule for its id removed, whatever save returned.
        if (!alarm.isActive()) {
            AlarmController.getInstance().cancelAlarmById(alarm.getId());
        } else if (saved > 0) {
            CardRules.getInstance().onSave(alarm);
            AlarmController.getInstance().createAlarm(alarm);
            // Ad-free installs skip the full-screen ad on save.
            if (!ClockApplication.getInstance().isAdFree()) {
                AdsManager.get().showFullScreenAds(InterType.ON_ALARM_SAVE);
            }
        }
        AlarmController.getInstance().reloadAlarms();
        // The main screen waits for this event to show its controls again.
        EventBus.getDefault().post(new AlarmSetDoneEvent());
        goBack();
    }

    /**
     * Leaves the store as the editor found it: the stored alarm is written back, and a new alarm
     * that its dismiss settings stored is deleted.
     */
    private void cancelEdit() {
        // Restores the row as it was before the first math or shake visit; the in-memory edits are
        // dropped either way.
        if (storedAlarm != null) {
            storedAlarm.save();
        } else if (alarmId == 0 && alarm.getId() > 0) {
            alarm.delete();
        }
        goBack();
    }

    private void confirmDelete() {
        // One listener serves both buttons; only the positive one acts, and cancel simply closes
        // the dialog.
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // The schedule for the id is removed before the row is deleted.
                AlarmController.getInstance().cancelAlarmById(alarmId);
                alarm.delete();
                goBack();
            }
        };
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.confirm_alarm_delete)
                .setPositiveButton(R.string.delete, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .show();
    }
}
