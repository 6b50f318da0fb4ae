/*
 * Edits one alarm's time, repeat days, snooze, ringtone, volume, notes and three on/off options,
 * then saves, deletes or discards it. onCreate loads the stored alarm or builds a new one, copies
 * hour, minute, volume and repeat days into fields, and wires each view to a small static listener
 * class that keeps a reference to the activity. Those fields and the checkboxes are the working
 * state: updateAlarm copies them into the alarm object, and only the save listener stores it and
 * reschedules it through AlarmController. One media player serves the ringtone preview, and a
 * handler stops each preview after a fixed delay; onDestroy clears both.
 */
package com.brivirel.myclockfree.activity;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.AdManager;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.alarm.AlarmController;
import com.brivirel.myclockfree.data.Alarm;
import com.brivirel.myclockfree.data.AlarmDao;
import com.brivirel.myclockfree.data.PreAlarmAlarm;
import com.brivirel.myclockfree.data.RingtoneCatalog;
import com.brivirel.myclockfree.data.RingtoneInfo;
import com.brivirel.myclockfree.media.ClockMediaPlayer;
import com.brivirel.myclockfree.service.SleepTimerService;
import com.brivirel.myclockfree.service.TimerService;
import com.brivirel.myclockfree.support.CardRules;
import com.brivirel.myclockfree.xternal.ExtensionManager;

import java.util.ArrayList;

/**
 * Editor of one alarm, opened by AlarmsActivity with long "alarm_id" (0 for a new alarm). Its
 * handlers are the nested listener classes below: the days, snooze and ringtone rows open
 * DaysActivity (1), SnoozeActivity (2) and RingtoneActivity (3), whose answers come back here.
 */
public class AlarmEditActivity extends BaseActivity {

    /** How long a ringtone preview plays before StopPreviewTask stops it. */
    private static final long PREVIEW_MILLIS = 10000L;

    /**
     * The alarm being edited: the stored record, or a new unsaved one. Listeners and updateAlarm
     * write into it, but it reaches the store only through save.
     */
    Alarm alarm;
    AlarmDao alarmStore;
    ClockMediaPlayer ringtonePlayer;
    /**
     * Working copies of the alarm's volume (seek bar progress), hour and minute, and repeat days.
     * They are changed by the listeners and written back by updateAlarm and updateTimeLabel.
     */
    int volume;
    int hour;
    int minute;
    ArrayList<Integer> selectedDays;
    /**
     * In layout order, these are the vibration, fade-in (incVolume) and pre-alarm checkboxes. The
     * row listeners toggle them, and each change runs updateAlarm.
     */
    CheckBox firstOptionCheckBox;
    CheckBox secondOptionCheckBox;
    CheckBox thirdOptionCheckBox;

    private TextView timeText;
    private TextView volumeText;
    private EditText notesEdit;
    /**
     * Created with the activity, so posted StopPreviewTask runs land on the thread that built it.
     * The handler is emptied before each new preview and in onDestroy.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_alarm_edit);
        setToolbarTitle(R.string.title_activity_alarm_edit);

        // An id of 0, a negative id, or an id with no stored record all lead to a new alarm.
        long alarmId = getIntent().getLongExtra("alarm_id", 0L);
        alarmStore = new AlarmDao();
        alarm = alarmId > 0 ? alarmStore.getRecordById(alarmId) : null;
        if (alarm == null) {
            // A new alarm gets the defaults of an alarm set from another app.
            alarmId = 0L;
            alarm = Alarm.newBuilder().setVolume(100).setVibration(true).setRingtoneId(1).build();
        }
        hour = alarm.getHour();
        minute = alarm.getMinute();
        volume = alarm.getVolume();
        // The days are copied, not shared, so edits made here only reach the alarm through
        // updateAlarm.
        selectedDays = alarm.hasRepeatDays() ? new ArrayList<Integer>(alarm.getRepeatDays()) : new ArrayList<Integer>();

        timeText = (TextView) findViewById(R.id.alarmTimeText);
        volumeText = (TextView) findViewById(R.id.volumeText);
        notesEdit = (EditText) findViewById(R.id.notesEdit);
        notesEdit.setText(alarm.getNotes());
        firstOptionCheckBox = (CheckBox) findViewById(R.id.cbVibration);
        secondOptionCheckBox = (CheckBox) findViewById(R.id.cbFadeIn);
        thirdOptionCheckBox = (CheckBox) findViewById(R.id.cbPreAlarm);
        firstOptionCheckBox.setChecked(alarm.isVibration());
        secondOptionCheckBox.setChecked(alarm.isIncVolume());
        thirdOptionCheckBox.setChecked(alarm.isPreAlarm());
        // One listener serves all three boxes: any toggle copies the whole working state into the
        // alarm, including the notes text as typed so far.
        OptionCheckedListener optionListener = new OptionCheckedListener(this);
        firstOptionCheckBox.setOnCheckedChangeListener(optionListener);
        secondOptionCheckBox.setOnCheckedChangeListener(optionListener);
        thirdOptionCheckBox.setOnCheckedChangeListener(optionListener);
        findViewById(R.id.vibrationSection).setOnClickListener(new VibrationRowListener(this));
        findViewById(R.id.fadeInSection).setOnClickListener(new FadeInRowListener(this));
        findViewById(R.id.preAlarmSection).setOnClickListener(new PreAlarmRowListener(this));

        SeekBar volumeSeek = (SeekBar) findViewById(R.id.volumeSeek);
        volumeSeek.setProgress(volume);
        volumeSeek.setOnSeekBarChangeListener(new VolumeSeekListener(this));
        volumeSeek.setOnFocusChangeListener(new VolumeFocusListener(this));

        findViewById(R.id.alarmTimeSection).setOnClickListener(v -> showTimePicker());
        findViewById(R.id.daysSection).setOnClickListener(new DaysRowListener(this));
        findViewById(R.id.snoozeSection).setOnClickListener(new SnoozeRowListener(this));
        findViewById(R.id.ringtoneSection).setOnClickListener(new RingtoneRowListener(this));
        // No dismiss setting is offered on this screen.
        findViewById(R.id.dismissSection).setVisibility(View.GONE);
        findViewById(R.id.btnPreview).setOnClickListener(new PreviewClickListener(this));
        findViewById(R.id.btnCancelAlarm).setOnClickListener(new CancelClickListener(this));
        findViewById(R.id.btnSaveAlarm).setOnClickListener(new SaveClickListener(this, alarmId));
        View deleteButton = findViewById(R.id.btnDeleteAlarm);
        // Only a stored alarm can be deleted.
        deleteButton.setVisibility(alarmId == 0L ? View.GONE : View.VISIBLE);
        deleteButton.setOnClickListener(new DeleteClickListener(this, alarmId));

        ringtonePlayer = new ClockMediaPlayer();
        ringtonePlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
        // Called last, because it reads the views, the working fields and the alarm, which must
        // all be set by this point.
        refreshLabels();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty answer leaves everything unchanged. A missing snooze or ringtone
        // extra falls back to the current value.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    selectedDays = data.getIntegerArrayListExtra("intent_extra_selected_days");
                    break;
                case 2:
                    alarm.setSnooze(data.getIntExtra("intent_extra_snooze", alarm.getSnooze()));
                    break;
                case 3:
                    alarm.setRingtoneId(data.getIntExtra("intent_extra_ringtone_id", alarm.getRingtoneId()));
                    break;
            }
            // updateAlarm must come before refreshLabels, because the days label is built by
            // alarm.describeDays from the alarm, not from selectedDays.
            updateAlarm();
            refreshLabels();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending stop tasks are dropped before the player is released, so none runs against a
        // released player.
        handler.removeCallbacksAndMessages(null);
        ringtonePlayer.release();
        super.onDestroy();
    }

    /**
     * Copies the edited values into the alarm; the alarm is stored only by save.
     */
    void updateAlarm() {
        alarm.setHour(hour);
        alarm.setMinute(minute);
        alarm.setVolume(volume);
        alarm.setRepeatDays(selectedDays);
        // Notes are read from the text field here and nowhere else, so typed notes reach the alarm
        // only when some handler calls this method.
        alarm.setNotes(notesEdit.getText().toString());
        alarm.setVibration(firstOptionCheckBox.isChecked());
        alarm.setIncVolume(secondOptionCheckBox.isChecked());
        alarm.setPreAlarm(thirdOptionCheckBox.isChecked());
    }

    void updateTimeLabel() {
        // The label is formatted from the alarm, so hour and minute are pushed into it first. This
        // also keeps the alarm's time current without a full updateAlarm.
        alarm.setHour(hour);
        alarm.setMinute(minute);
        timeText.setText(new PreAlarmAlarm(alarm).getTimeText());
    }

    void updateVolumeLabel() {
        volumeText.setText(getString(R.string.alarm_volume_percent, volume));
    }

    private void refreshLabels() {
        updateTimeLabel();
        updateVolumeLabel();
        ((TextView) findViewById(R.id.daysText)).setText(selectedDays == null || selectedDays.isEmpty()
                ? getString(R.string.repeat_never) : alarm.describeDays(", "));
        ((TextView) findViewById(R.id.snoozeText)).setText(alarm.getSnooze() == 0 ? getString(R.string.repeat_never)
                : getResources().getQuantityString(R.plurals.plurals_minute, alarm.getSnooze(), alarm.getSnooze()));
        // An id missing from the catalog leaves the ringtone label empty instead of failing.
        RingtoneInfo ringtone = RingtoneCatalog.getSoundById(alarm.getRingtoneId());
        ((TextView) findViewById(R.id.ringtoneText)).setText(ringtone != null ? ringtone.title : "");
    }

    /**
     * Plays the alarm's sound at the chosen volume; StopPreviewTask stops it after a while.
     */
    void previewRingtone() {
        RingtoneInfo ringtone = RingtoneCatalog.getSoundById(alarm.getRingtoneId());
        // An id that is not in the catalog has nothing to preview, so no stop task is scheduled.
        if (ringtone == null) {
            return;
        }
        // Dropping the pending stop task gives a repeated preview its full PREVIEW_MILLIS, instead
        // of being cut short by the earlier press's timer.
        handler.removeCallbacksAndMessages(null);
        try {
            if (ringtonePlayer.isPlaying()) {
                ringtonePlayer.stop();
            }
            // reset returns the player to an idle state so that the same player can take the new
            // data source. The volume comes from the working field, so the last seek bar value
            // applies even before save.
            ringtonePlayer.reset();
            ringtonePlayer.setVolumePercent(volume);
            ringtonePlayer.setDataSource(this, ringtone.uri);
            ringtonePlayer.prepare();
        } catch (Exception e) {
            // the sound can't be played; the preview stays silent
        }
        // Posted even when preparing failed; StopPreviewTask catches anything that stop throws.
        handler.postDelayed(new StopPreviewTask(this), PREVIEW_MILLIS);
    }

    /**
     * An enabled alarm was stored and scheduled.
     */
    void onAlarmSaved() {
        // Called by the save listener only when the alarm is active and the store returned a
        // positive result.
        CardRules.getInstance().onSave(alarm);
    }

    private void showTimePicker() {
        boolean use24h = ClockApplication.getSettings().isUse24h();
        TimeSetListener listener = new TimeSetListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A picker type setting of 1 selects the spinner style; any other value selects the
            // clock style. Before Lollipop, the dialog uses no explicit theme.
            int theme = ClockApplication.getSettings().getTimePickerType() == 1 ? R.style.AppCompatTimePickerDialogStyleSpinner : R.style.AppCompatTimePickerDialogStyle;
            new TimePickerDialog(this, theme, listener, hour, minute, use24h).show();
        } else {
            new TimePickerDialog(this, listener, hour, minute, use24h).show();
        }
    }

    @Override
    protected void onSleepTimerConnected(SleepTimerService service) {
    }

    @Override
    protected void onTimerConnected(TimerService service) {
    }

    @Override
    protected View getRootView() {
        // No root view is given to BaseActivity from this screen.
        return null;
    }

    static class CancelClickListener implements View.OnClickListener {

        public void onClick(View v) {
            // The edits are not stored. Changes already copied into the in-memory alarm are
            // dropped along with the activity.
            activity.setResult(RESULT_OK);
            activity.finish();
        }

        CancelClickListener(AlarmEditActivity activity) {
            this.activity = activity;
        }

        final AlarmEditActivity activity;
    }

    static class RingtoneRowListener implements android.view.View.OnClickListener {

        public void onClick(View view) {
            Intent intent = new Intent(activity, RingtoneActivity.class);
            // Sends the current id. The picked id comes back under the same extra key, with
            // request code 3.
            intent.putExtra("intent_extra_ringtone_id", activity.alarm.getRingtoneId());
            activity.startActivityForResult(intent, 3);
        }

        RingtoneRowListener(AlarmEditActivity activity) {
            this.activity = activity;
        }

        final AlarmEditActivity activity;
    }

    static class OptionCheckedListener
        implements android.widget.CompoundButton.OnCheckedChangeListener {

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            activity.updateAlarm();
        }

        OptionCheckedListener(AlarmEditActivity activity) {
            this.activity = activity;
        }

        final AlarmEditActivity activity;
    }

    static class VolumeSeekListener
        implements android.widget.SeekBar.OnSeekBarChangeListener {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only the working field and the label change here. The preview reads the new volume
            // the next time it is started, and the alarm gets it at the next updateAlarm.
            activity.volume = seekBar.getProgress();
            activity.updateVolumeLabel();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        VolumeSeekListener(AlarmEditActivity activity) {
            this.activity = activity;
        }

        final AlarmEditActivity activity;
    }

    static class VolumeFocusListener
        implements android.view.View.OnFocusChangeListener {

        public void onFocusChange(View view, boolean hasFocus) {
            // Leaving the seek bar stops a preview that is still playing, so it does not keep
            // sounding after the volume is chosen.
            if(!hasFocus && activity.ringtonePlayer != null && activity.ringtonePlayer.isPlaying())
                activity.ringtonePlayer.stop();
        }

        VolumeFocusListener(AlarmEditActivity activity) {
            this.activity = activity;
        }

        final AlarmEditActivity activity;
    }

    static class TimeSetListener
        implements android.app.TimePickerDialog.OnTimeSetListener {

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Sets the working hour and minute, which updateTimeLabel also copies into the alarm.
            activity.hour = hourOfDay;
            activity.minute = minute;
            activity.updateTimeLabel();
        }

        TimeSetListener(AlarmEditActivity activity) {
            this.activity = activity;
        }

        final AlarmEditActivity activity;
    }

    static class StopPreviewTask
        implements Runnable {

        public void run() {
            try {
                // Runs on the handler's thread after PREVIEW_MILLIS. An exception from stop, for
                // example on a player that never prepared, is printed and not thrown.
                if(activity.ringtonePlayer != null)
                    activity.ringtonePlayer.stop();
            } catch(Exception exception) {
                exception.printStackTrace();
            }
        }

        StopPreviewTask(AlarmEditActivity activity) {
            this.activity = activity;
        }

        final AlarmEditActivity activity;
    }

    static class PreviewClickListener implements android.view.View.OnClickListener {

        public void onClick(View view) {
            activity.previewRingtone();
        }

        PreviewClickListener(AlarmEditActivity activity) {
            this.activity = activity;
        }

        final AlarmEditActivity activity;
    }

    static class DeleteClickListener implements android.view.View.OnClickListener {

        public void onClick(View view) {
            // RESULT_CANCELED is set before the dialog appears, so the caller
            // gets it whether or not the deletion is confirmed.
            activity.setResult(RESULT_CANCELED);
            android.content.DialogInterface.OnClickListener listener = new ConfirmDeleteListener(this);
            (new AlertDialog.Builder(activity)).setMessage(activity.getResources().getString(R.string.confirm_alarm_delete)).setPositiveButton(activity.getResources().getString(R.string.delete), listener).setNegativeButton(activity.getResources().getString(android.R.string.cancel), listener).show();
        }

        DeleteClickListener(AlarmEditActivity activity, long alarmId) {
            this.activity = activity;
            this.alarmId = alarmId;
        }

        final AlarmEditActivity activity;
        final long alarmId;

        static class ConfirmDeleteListener
            implements android.content.DialogInterface.OnClickListener {

            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button deletes. Any other button just returns.
                switch(which) {
                default:
                    return;

                case DialogInterface.BUTTON_POSITIVE:
                    // The schedule is cancelled first, then the stored record is deleted, then the
                    // screen closes. Both steps use the id the editor was opened with.
                    AlarmController.getInstance().cancelAlarmById(owner.alarmId);
                    owner.activity.alarmStore.deleteAlarm(owner.alarmId);
                    owner.activity.finish();
                    break;
                }
            }

            ConfirmDeleteListener(DeleteClickListener listener) {
                owner = listener;
            }

            final DeleteClickListener owner;
        }
    }

    static class SaveClickListener implements android.view.View.OnClickListener {

        public void onClick(View view) {
            activity.setResult(RESULT_OK);
            // updateAlarm runs first so the latest notes and options are in the alarm before it is
            // stored.
            if(activity.alarm != null) {
                activity.updateAlarm();
                // Only a new alarm is switched on. An existing alarm keeps its active state, so
                // saving a disabled alarm, for example id 7, stores it and cancels its schedule
                // without enabling it.
                if(alarmId == 0L)
                    activity.alarm.setActive(true);
                long saved = activity.alarm.save();
                if(!activity.alarm.isActive())
                    AlarmController.getInstance().cancelAlarmById(activity.alarm.getId());
                else
                if(saved > 0L) {
                    AlarmController.getInstance().createAlarm(activity.alarm);
                    activity.onAlarmSaved();
                    if(AdManager.shouldShowInterstitial())
                        ExtensionManager.doAction("SHOW_INTER", null);
                }
                // Runs on every save path, whether the alarm was scheduled, cancelled or neither.
                AlarmController.getInstance().reloadAlarms();
            }
            activity.setResult(RESULT_OK);
            activity.finish();
        }

        SaveClickListener(AlarmEditActivity activity, long alarmId) {
            this.activity = activity;
            this.alarmId = alarmId;
        }

        final AlarmEditActivity activity;
        final long alarmId;
    }

    static class VibrationRowListener implements android.view.View.OnClickListener {

        public void onClick(View view) {
            // Toggling the box fires OptionCheckedListener, which copies the new value into the
            // alarm. The same holds for the other two row listeners.
            activity.firstOptionCheckBox.setChecked(!activity.firstOptionCheckBox.isChecked());
        }

        VibrationRowListener(AlarmEditActivity activity) {
            this.activity = activity;
        }

        final AlarmEditActivity activity;
    }

    static class PreAlarmRowListener implements android.view.View.OnClickListener {

        public void onClick(View view) {
            activity.thirdOptionCheckBox.setChecked(!activity.thirdOptionCheckBox.isChecked());
        }

        PreAlarmRowListener(AlarmEditActivity activity) {
            this.activity = activity;
        }

        final AlarmEditActivity activity;
    }

    static class FadeInRowListener implements android.view.View.OnClickListener {

        public void onClick(View view) {
            activity.secondOptionCheckBox.setChecked(!activity.secondOptionCheckBox.isChecked());
        }

        FadeInRowListener(AlarmEditActivity activity) {
            this.activity = activity;
        }

        final AlarmEditActivity activity;
    }

    static class DaysRowListener implements android.view.View.OnClickListener {

        public void onClick(View view) {
            Intent intent = new Intent(activity, DaysActivity.class);
            // Sends the working list. Its answer with request code 1 replaces selectedDays as a
            // whole.
            intent.putExtra("intent_extra_selected_days", activity.selectedDays);
            activity.startActivityForResult(intent, 1);
        }

        DaysRowListener(AlarmEditActivity activity) {
            this.activity = activity;
        }

        final AlarmEditActivity activity;
    }

    static class SnoozeRowListener implements android.view.View.OnClickListener {

        public void onClick(View view) {
            Intent intent = new Intent(activity, SnoozeActivity.class);
            // The current snooze goes out and comes back under the same key with request code 2. A
            // value of 0 is shown as never.
            intent.putExtra("intent_extra_snooze", activity.alarm.getSnooze());
            activity.startActivityForResult(intent, 2);
        }

        SnoozeRowListener(AlarmEditActivity activity) {
            this.activity = activity;
        }

        final AlarmEditActivity activity;
    }
}
