/*
 * Edits one alarm. The alarm comes from the launching intent, and the same Alarm object is handed
 * to every preference view. Saving later writes that object, so the views and saveAlarm share it
 * as common state. Saving enables the alarm, clears any snooze, stores it, reloads the
 * AlarmController and records its hour and minute. Deleting goes through a confirmation dialog.
 * When the delete-on-cancel extra is set, the delete button is hidden and a back press removes the
 * alarm instead.
 */
package com.brivirel.myclockfree.alarm.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.brivirel.myclockfree.R;
import com.brivirel.myclockfree.alarm.AlarmController;
import com.brivirel.myclockfree.alarm.AlarmHelper;
import com.brivirel.myclockfree.alarm.preference.AlarmFadeInPreferenceView;
import com.brivirel.myclockfree.alarm.preference.AlarmNotePreferenceView;
import com.brivirel.myclockfree.alarm.preference.AlarmRepeatePreferenceView;
import com.brivirel.myclockfree.alarm.preference.AlarmRingtonePreferenceView;
import com.brivirel.myclockfree.alarm.preference.AlarmSnoozePreferenceView;
import com.brivirel.myclockfree.alarm.preference.AlarmTimePreferenceView;
import com.brivirel.myclockfree.alarm.preference.AlarmVibrationPreferenceView;
import com.brivirel.myclockfree.alarm.preference.AlarmVolumePreferenceView;
import com.brivirel.myclockfree.base.CommonActivity;
import com.brivirel.myclockfree.data.Alarm;
import com.brivirel.myclockfree.utils.ALog;
import com.brivirel.myclockfree.utils.DialogUtil;
import com.brivirel.myclockfree.analytics.Analytics;
import com.brivirel.myclockfree.utils.Utils;

public class SetAlarmActivity extends CommonActivity {

    private static final String TAG = SetAlarmActivity.class.getSimpleName();

    /**
     * Intent extra. When true, the delete button is hidden and onBackPressed deletes the alarm, so
     * an alarm the user backs out of is discarded.
     */
    public static String EXTRA_DELETE_ON_CANCEL = "delete_on_cancel";
    /**
     * Keys in the default SharedPreferences under which saveLastAlarmTime stores the last saved
     * alarm's hour and minute.
     */
    public static final String KEY_LAST_ALARM_HOUR = "key_last_alarm_hour";
    public static final String KEY_LAST_ALARM_MINUTES = "key_last_alarm_minutes";
    private Alarm mAlarm;
    private boolean mDeleteOnCancel;

    private AlarmTimePreferenceView mAlarmTimePicker;
    private AlarmRepeatePreferenceView mAlarmRepeatePref;
    private AlarmRingtonePreferenceView mAlarmRingtonePref;
    private AlarmVolumePreferenceView mAlarmVolumePref;
    private AlarmVibrationPreferenceView mAlarmVibrationPref;
    private AlarmFadeInPreferenceView mAlarmFadeinPref;
    private AlarmSnoozePreferenceView mAlarmSnoozePref;
    private AlarmNotePreferenceView mAlarmNotePref;

    private Button mSaveButton;
    private Button mDeleteButton;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Intent i = getIntent();
        // The rest of the activity assumes this returns an alarm, and the log line below
        // dereferences it at once.
        mAlarm = AlarmHelper.getAlarmFromIntent(this, i);
        ALog.v(TAG, "In SetAlarm, alarm id = " + mAlarm.getId());
        mDeleteOnCancel = i.getBooleanExtra(EXTRA_DELETE_ON_CANCEL, false);

        initViews();
        // AlarmClock.EXTRA_SKIP_UI exists from API 11. When it is set, the alarm is saved as
        // received and the screen closes without user input. initViews still runs first, so the
        // views are already bound when saveAlarm runs.
        if (Build.VERSION.SDK_INT >= 11) {
            if (i.getBooleanExtra(AlarmClock.EXTRA_SKIP_UI, false)) {
                saveAlarm();
                finish();
            }
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_set_alarm);

        mAlarmTimePicker = (AlarmTimePreferenceView) findViewById(R.id.preference_time);
        mAlarmRepeatePref = (AlarmRepeatePreferenceView) findViewById(R.id.preference_repeat);
        mAlarmRingtonePref = (AlarmRingtonePreferenceView) findViewById(R.id.preference_ringtone);
        mAlarmVolumePref = (AlarmVolumePreferenceView) findViewById(R.id.preference_volume);
        mAlarmVibrationPref = (AlarmVibrationPreferenceView) findViewById(R.id.preference_vibration);
        mAlarmFadeinPref = (AlarmFadeInPreferenceView) findViewById(R.id.preference_fade_in);
        mAlarmSnoozePref = (AlarmSnoozePreferenceView) findViewById(R.id.preference_snooze);
        mAlarmNotePref = (AlarmNotePreferenceView) findViewById(R.id.preference_note);
        mSaveButton = (Button) findViewById(R.id.button_save);
        mDeleteButton = (Button) findViewById(R.id.button_delete);

        mAlarmTimePicker.bindAlarm(mAlarm);
        mAlarmRepeatePref.bindAlarm(mAlarm);
        mAlarmRingtonePref.bindAlarm(mAlarm);
        mAlarmVibrationPref.bindAlarm(mAlarm);
        mAlarmFadeinPref.bindAlarm(mAlarm);
        mAlarmVolumePref.bindAlarm(mAlarm);
        mAlarmSnoozePref.bindAlarm(mAlarm);
        mAlarmNotePref.bindAlarm(mAlarm);

        // Runs after binding, so the vibration view has already taken the alarm's value before it
        // may be switched off.
        checkPrefAvailability();

        initSaveCancelButtons();
    }

    private void checkPrefAvailability() {
        // hide vibration pref not supported by device
        if (!Utils.hasVibrator(this)) {
            // Unchecks before hiding, so the hidden control cannot be left holding an enabled
            // value.
            mAlarmVibrationPref.setChecked(false);
            mAlarmVibrationPref.setVisibility(View.GONE);
            findViewById(R.id.preference_vibration_devider).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to all three views unfiltered; matching on requestCode is left to the
        // views themselves.
        mAlarmRepeatePref.onActivityResult(requestCode, resultCode, data);
        mAlarmRingtonePref.onActivityResult(requestCode, resultCode, data);
        mAlarmSnoozePref.onActivityResult(requestCode, resultCode, data);
        // update volume when ringtone is changed
        mAlarmVolumePref.setRingtone(mAlarm.getRingtoneId());
    }

    private void initSaveCancelButtons() {
        mSaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Enable and save the alarm.
                saveAlarm();
                SetAlarmActivity.this.finish();
            }
        });

        // With delete-on-cancel there is nothing to delete here, because backing out already
        // removes the alarm.
        if (mDeleteOnCancel) {
            mDeleteButton.setVisibility(View.GONE);
        } else {
            mDeleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    deleteAlarm();

                }
            });
        }

    }

    private void deleteAlarm() {
        // The alarm is deleted and the screen closed only when the dialog invokes this listener.
        DialogInterface.OnClickListener deleteClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface d, int w) {
                mAlarm.delete();
                SetAlarmActivity.this.finish();
            }
        };

        DialogUtil.deleteAlarmDialog(this, deleteClickListener);
    }
    
    private void saveAlarm() {
        try {
            // Saving always enables the alarm. Setting the snooze timestamp to 0 drops any pending
            // snooze, and the controller reload makes scheduling pick up the change. Any exception
            // is only logged, and the callers still finish the activity.
            mAlarm.setActive(true);
            mAlarm.setSnoozeTimestamp(0);
            mAlarm.save();
            AlarmController.getInstance().reloadAlarms();
            // Reached only if save and reload did not throw, so the remembered time always belongs
            // to a saved alarm.
            saveLastAlarmTime();
            if (mAlarm.isActive()) {
                Analytics.logBundleEvent("Home Screen: Alarm Edit - user edits alarm", null);
            }
        } catch (Exception e) {
            ALog.e(TAG, "saveAlarm(): " + e);
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first and finishes the activity; the flagged alarm is deleted afterwards.
        super.onBackPressed();
        if (mDeleteOnCancel) {
            mAlarm.delete();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The volume view sees every key event first. If it returns true, the activity's default
        // handling is skipped because the || short-circuits.
        return mAlarmVolumePref.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    private void saveLastAlarmTime() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_LAST_ALARM_HOUR, mAlarm.getHour());
        editor.putInt(KEY_LAST_ALARM_MINUTES, mAlarm.getMinute());
        // commit writes synchronously, and its success result is not checked.
        editor.commit();
    }

}
