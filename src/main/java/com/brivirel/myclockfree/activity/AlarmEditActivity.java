package com.brivirel.myclockfree.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.data.Alarm;
import com.brivirel.myclockfree.data.AlarmDao;
import com.brivirel.myclockfree.data.PreAlarmAlarm;
import com.brivirel.myclockfree.data.RingtoneCatalog;
import com.brivirel.myclockfree.data.RingtoneInfo;
import com.brivirel.myclockfree.media.ClockMediaPlayer;
import com.brivirel.myclockfree.service.SleepTimerService;
import com.brivirel.myclockfree.service.TimerService;
import com.brivirel.myclockfree.support.CardRules;

import java.util.ArrayList;

/**
 * Editor of one alarm, opened by AlarmsActivity with long "alarm_id" (0 for a new alarm). Its
 * handlers are the AlarmEditActivity$1…$15 classes: the days, snooze and ringtone rows open
 * DaysActivity (1), SnoozeActivity (2) and RingtoneActivity (3), whose answers come back here.
 */
public class AlarmEditActivity extends BaseActivity {

    /** How long a ringtone preview plays before AlarmEditActivity$7 stops it. */
    private static final long PREVIEW_MILLIS = 10000L;

    Alarm alarm;
    AlarmDao alarmStore;
    ClockMediaPlayer ringtonePlayer;
    int volume;
    int hour;
    int minute;
    ArrayList<Integer> selectedDays;
    CheckBox firstOptionCheckBox;
    CheckBox secondOptionCheckBox;
    CheckBox thirdOptionCheckBox;

    private TextView timeText;
    private TextView volumeText;
    private EditText notesEdit;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_alarm_edit);
        setToolbarTitle(R.string.title_activity_alarm_edit);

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
        AlarmEditActivity$3 optionListener = new AlarmEditActivity$3(this);
        firstOptionCheckBox.setOnCheckedChangeListener(optionListener);
        secondOptionCheckBox.setOnCheckedChangeListener(optionListener);
        thirdOptionCheckBox.setOnCheckedChangeListener(optionListener);
        findViewById(R.id.vibrationSection).setOnClickListener(new AlarmEditActivity$11(this));
        findViewById(R.id.fadeInSection).setOnClickListener(new AlarmEditActivity$13(this));
        findViewById(R.id.preAlarmSection).setOnClickListener(new AlarmEditActivity$12(this));

        SeekBar volumeSeek = (SeekBar) findViewById(R.id.volumeSeek);
        volumeSeek.setProgress(volume);
        volumeSeek.setOnSeekBarChangeListener(new AlarmEditActivity$4(this));
        volumeSeek.setOnFocusChangeListener(new AlarmEditActivity$5(this));

        findViewById(R.id.alarmTimeSection).setOnClickListener(v -> showTimePicker());
        findViewById(R.id.daysSection).setOnClickListener(new AlarmEditActivity$14(this));
        findViewById(R.id.snoozeSection).setOnClickListener(new AlarmEditActivity$15(this));
        findViewById(R.id.ringtoneSection).setOnClickListener(new AlarmEditActivity$2(this));
        findViewById(R.id.dismissSection).setVisibility(View.GONE);
        findViewById(R.id.btnPreview).setOnClickListener(new AlarmEditActivity$8(this));
        findViewById(R.id.btnCancelAlarm).setOnClickListener(new AlarmEditActivity$1(this));
        findViewById(R.id.btnSaveAlarm).setOnClickListener(new AlarmEditActivity$10(this, alarmId));
        View deleteButton = findViewById(R.id.btnDeleteAlarm);
        // Only a stored alarm can be deleted.
        deleteButton.setVisibility(alarmId == 0L ? View.GONE : View.VISIBLE);
        deleteButton.setOnClickListener(new AlarmEditActivity$9(this, alarmId));

        ringtonePlayer = new ClockMediaPlayer();
        ringtonePlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
        refreshLabels();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
            updateAlarm();
            refreshLabels();
        }
    }

    @Override
    protected void onDestroy() {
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
        alarm.setNotes(notesEdit.getText().toString());
        alarm.setVibration(firstOptionCheckBox.isChecked());
        alarm.setIncVolume(secondOptionCheckBox.isChecked());
        alarm.setPreAlarm(thirdOptionCheckBox.isChecked());
    }

    void updateTimeLabel() {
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
        RingtoneInfo ringtone = RingtoneCatalog.getSoundById(alarm.getRingtoneId());
        ((TextView) findViewById(R.id.ringtoneText)).setText(ringtone != null ? ringtone.title : "");
    }

    /**
     * Plays the alarm's sound at the chosen volume; AlarmEditActivity$7 stops it after a while.
     */
    void previewRingtone() {
        RingtoneInfo ringtone = RingtoneCatalog.getSoundById(alarm.getRingtoneId());
        if (ringtone == null) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        try {
            if (ringtonePlayer.isPlaying()) {
                ringtonePlayer.stop();
            }
            ringtonePlayer.reset();
            ringtonePlayer.setVolumePercent(volume);
            ringtonePlayer.setDataSource(this, ringtone.uri);
            ringtonePlayer.prepare();
        } catch (Exception e) {
            // the sound can't be played; the preview stays silent
        }
        handler.postDelayed(new AlarmEditActivity$7(this), PREVIEW_MILLIS);
    }

    /**
     * An enabled alarm was stored and scheduled.
     */
    void onAlarmSaved() {
        CardRules.getInstance().onSave(alarm);
    }

    private void showTimePicker() {
        boolean use24h = ClockApplication.getSettings().isUse24h();
        AlarmEditActivity$6 listener = new AlarmEditActivity$6(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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
        return null;
    }
}
