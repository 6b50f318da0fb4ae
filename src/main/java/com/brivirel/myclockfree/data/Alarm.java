/*
 * Holds one alarm's settings and persists them to the my_alarms table, with its repeat days stored
 * separately through AlarmDayDao. An instance comes from a cursor row, from the no-argument
 * constructor with defaults, or from the inner AlarmBuilder, which writes straight into a fresh
 * Alarm. save() upserts the row, stores the repeat days under the returned row id and asks
 * AlarmController to cancel the alarm when it is inactive. delete() cancels, deletes and reloads.
 * Ringtone, vibration, fade and snooze can also be copied to and from a JSON string kept in a
 * serialized file in the app's files directory.
 */
package com.brivirel.myclockfree.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.alarm.AlarmController;
import com.brivirel.myclockfree.utils.AppLog;
import com.brivirel.myclockfree.utils.TimeUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class Alarm {

    protected long id;
    protected boolean active;
    protected long created;
    protected long updated;
    protected long lastTime;
    protected String notes;
    protected int hour;
    protected int minute;
    protected int snooze;
    /**
     * Epoch millis of a pending snooze ring, or 0 when there is none.
     */
    protected long snoozeTimestamp;
    protected ArrayList<Integer> repeatDays;
    protected int ringtoneId;
    protected int volume;
    protected boolean incVolume;
    protected boolean vibration;
    protected boolean preAlarm;
    /**
     * Ring time whose pre-alarm was dismissed; PreAlarmAlarm.recalculateTimes pushes an occurrence
     * that matches it one period on.
     */
    protected long preAlarmSkipTs;
    protected int snoozeCounter;
    /**
     * Kept between 1 and 3 by incrementPreAlarmAttempts, and reset to 0 by a dismiss.
     */
    protected int preAlarmAttempts;
    protected int dismissType;
    protected String dismissSettings;

    /**
     * Defaults for a new alarm. Snooze comes from the shared storage's snooze duration, and
     * created and updated start equal, which is what isNew() tests.
     */
    public Alarm() {
        this.notes = Const.DEFAULT_TEXT;
        this.hour = Const.DEFAULT_HOUR;
        this.minute = Const.DEFAULT_MINUTE;
        this.snooze = ClockApplication.getSharedStorage().getSnoozeDuration();
        this.snoozeTimestamp = 0L;
        this.updated = this.created = TimeUtils.now();
    }

    /**
     * Reads every column of a my_alarms row, so the cursor must sit on a row that has all the
     * named columns. The defaults set first are overwritten by the row values, except that a null
     * notes column falls back to the empty string. Repeat days are loaded last because
     * loadRepeatDays() queries by the id read here.
     */
    public Alarm(Cursor c) {
        this.notes = Const.DEFAULT_TEXT;
        this.hour = Const.DEFAULT_HOUR;
        this.minute = Const.DEFAULT_MINUTE;
        this.snooze = ClockApplication.getSharedStorage().getSnoozeDuration();
        this.snoozeTimestamp = 0;

        this.id = c.getLong(c.getColumnIndex("_id"));
        this.active = c.getInt(c.getColumnIndex("active")) > 0;
        this.created = c.getLong(c.getColumnIndex("created"));
        this.updated = c.getLong(c.getColumnIndex("updated"));
        this.lastTime = c.getLong(c.getColumnIndex("last_time"));
        this.notes = c.getString(c.getColumnIndex("notes"));
        this.hour = c.getInt(c.getColumnIndex("hour"));
        this.minute = c.getInt(c.getColumnIndex("min"));
        this.snooze = c.getInt(c.getColumnIndex("snooze"));
        this.snoozeTimestamp = c.getLong(c.getColumnIndex("snooze_ts"));
        this.ringtoneId = c.getInt(c.getColumnIndex("ringtone_id"));
        this.volume = c.getInt(c.getColumnIndex("volume"));
        this.incVolume = c.getInt(c.getColumnIndex("inc_volume")) > 0;
        this.vibration = c.getInt(c.getColumnIndex("vibration")) > 0;
        this.preAlarm = c.getInt(c.getColumnIndex("is_pre_alarm")) > 0;
        this.preAlarmSkipTs = c.getLong(c.getColumnIndex("pre_alarm_skip_ts"));
        this.snoozeCounter = c.getInt(c.getColumnIndex("snooze_counter"));
        this.preAlarmAttempts = c.getInt(c.getColumnIndex("pre_alarm_attempts"));
        this.dismissType = c.getInt(c.getColumnIndex("dismiss_type"));
        this.dismissSettings = c.getString(c.getColumnIndex("dismiss_settings"));

        if (this.notes == null) {
            this.notes = "";
        }

        loadRepeatDays();
    }

    public static AlarmBuilder newBuilder() {
        return (new Alarm()).new AlarmBuilder();
    }

    /**
     * The constructors set both timestamps equal, and so does the first save(), which writes both
     * from one clock read; any later save rewrites only updated.
     */
    public boolean isNew() {
        return created == updated;
    }

    /**
     * Upserts this alarm with SQLiteDatabase.replace, which returns the row id, or -1 on failure.
     * An id of 0 means unsaved: _id is then written as null so SQLite assigns one, both timestamps
     * are set to now, and the returned id is copied into this.id at the end. Repeat days are saved
     * under the returned row id before that. Example: a new alarm gets created == updated == now
     * and, say, row id 5, which becomes its id.
     */
    public long save() {
        if (this.id == 0) {
            this.updated = created = System.currentTimeMillis();
        } else {
            this.updated = System.currentTimeMillis();
        }

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("_id", this.id > 0 ? this.id : null);
        values.put("active", this.active ? 1 : 0);
        values.put("created", created);
        values.put("updated", updated);
        values.put("last_time", lastTime);
        values.put("notes", notes);
        values.put("hour", hour);
        values.put("min", minute);
        values.put("snooze", snooze);
        values.put("snooze_ts", snoozeTimestamp);
        values.put("ringtone_id", ringtoneId);
        values.put("volume", volume);
        values.put("inc_volume", incVolume ? 1 : 0);
        values.put("vibration", vibration ? 1 : 0);
        values.put("is_pre_alarm", preAlarm ? 1 : 0);
        values.put("pre_alarm_skip_ts", preAlarmSkipTs);
        values.put("snooze_counter", snoozeCounter);
        values.put("pre_alarm_attempts", preAlarmAttempts);
        values.put("dismiss_type", dismissType);
        values.put("dismiss_settings", dismissSettings);

        // Insert or replace the row, returning its row id
        long newRowId =  ClockApplication.getInstance().getDataStore().getWritableDatabase().replace("my_alarms", null, values);

        saveRepeatDays(newRowId);

        // Deactivating an alarm and then saving it is enough to unschedule it in AlarmController.
        if(!active) {
            AlarmController.getInstance().cancelAlarmById(id);
        }

        // Records in shared storage that the pre-alarm feature has been used; nothing here clears
        // that record.
        if(preAlarm) {
            ClockApplication.getSharedStorage().setPrealarmUsed();
        }

        if (this.id == 0) this.id = newRowId;

        return newRowId;
    }

    /**
     * Delete this alarm instance
     * @return True if successful, False if fails
     */
    public boolean delete() {
        AlarmDao dao = new AlarmDao();
        // The alarm is cancelled first, then its row is deleted, then the controller reloads
        // without it. The returned value reflects only the delete.
        AlarmController.getInstance().cancelAlarmById(this.id);
        boolean res = dao.deleteAlarm(this.id);
        AlarmController.getInstance().reloadAlarms();
        return res;
    }

    /**
     * Hour is unpadded and minute has two digits, in 24-hour form: hour 7, minute 5 gives "7:05".
     */
    public String getTimeString() {
        final StringBuilder sb = new StringBuilder(String.valueOf(getHour()));
        sb.append(":").append(String.format("%02d", getMinute()));

        return sb.toString();
    }

    /**
     * Export ringtone, vibration, fade and snooze settings to the legacy settings file
     */
    public void exportLegacySettings() {
        // The JSON keys are ring_id, vibration, fade and snooze, the same names
        // importLegacySettings reads. A JSONException here ends the export before any file work
        // starts.
        final JSONObject json = new JSONObject();
        try {
            json.put("ring_id", ringtoneId);
            json.put("vibration", vibration);
            json.put("fade", incVolume);
            json.put("snooze", snooze);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            return;
        }

        // The write runs on the RxJava io scheduler, so this method returns before the file
        // exists. The empty subscribe() is what starts the work, and writeUTF matches the readUTF
        // used on import.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            try {
                FileOutputStream fos = new FileOutputStream(ClockApplication.getInstance().getFilesDir() + "//alarm_legacy.ser");
                ObjectOutputStream oos = new ObjectOutputStream(fos);

                oos.writeUTF(json.toString());
                oos.close();
                fos.close();
                emitter.onNext(true);
            } catch (IOException e2) {
                ThrowableExtension.printStackTrace(e2);
                emitter.onNext(false);
            } finally {
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

    /**
     * Import ringtone, vibration, fade and snooze settings from the legacy settings file
     */
    public void importLegacySettings() {
        JSONObject json;
        FileInputStream fis = null;
        ObjectInputStream ois = null;

        // Any read or parse error returns at once and leaves all four fields unchanged. The
        // finally block closes the streams on every path.
        try {
            fis = new FileInputStream(ClockApplication.getInstance().getFilesDir() + "//alarm_legacy.ser");
            ois = new ObjectInputStream(fis);
            json = new JSONObject(ois.readUTF());
            ois.close();
            fis.close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            return;
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            return;
        } finally {
            try {
                if (ois != null) ois.close();
                if (fis != null) fis.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (json == null) return;

        // Keys are read in order and each assignment happens immediately, so a missing later key
        // leaves the earlier ones applied. Without "fade", ringtoneId and vibration change but
        // incVolume and snooze keep their values.
        try {
            ringtoneId = json.getInt("ring_id");
            vibration = json.getBoolean("vibration");
            incVolume = json.getBoolean("fade");
            snooze = json.getInt("snooze");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void setHour(int value) {
        this.hour = value;
    }

    public void setLastTime(long value) {
        this.lastTime = value;
    }

    public void setNotes(String value) {
        this.notes = value;
    }

    public void setRepeatDays(ArrayList<Integer> value) {
        this.repeatDays = value;
    }

    public void setActive(boolean value) {
        this.active = value;
    }

    /**
     * Replaces repeatDays with what AlarmDayDao stores for the current id, so id must already be
     * set.
     */
    protected void loadRepeatDays() {
        AlarmDayDao dao = new AlarmDayDao();
        repeatDays = dao.getDaysForAlarm(id);
    }

    public void setMinute(int value) {
        this.minute = value;
    }

    public void setSnoozeTimestamp(long value) {
        this.snoozeTimestamp = value;
    }

    public void setDismissSettings(String value) { this.dismissSettings = value; }

    public void setIncVolume(boolean value) {
        this.incVolume = value;
    }

    public long getId() { return id; }

    /**
     * Builds a label from repeatDays. No days gives the empty string, one day gives its short
     * name, seven or more give the every_day text, and anything else gives long names joined by
     * separator with none after the last. Example: days [2, 4] with ", " give the two long names
     * separated by a comma and a space, in the order the DAO returns them.
     */
    public String describeDays(final String separator) {
        final StringBuffer s = new StringBuffer();
        if (hasRepeatDays()) {
            if (repeatDays.size() == 1) {
                s.append(DayOfWeekDao.getShortDayName(repeatDays.get(0)));
            } else if (repeatDays.size()>=7) {
                s.append(ClockApplication.getAppResources().getString(R.string.every_day));
            } else {
            	DayOfWeekDao dao = new DayOfWeekDao();
            	// The DAO returns MusicTrack rows whose ids are the day numbers passed to
            	// getLongDayName.
            	ArrayList<MusicTrack> d = dao.getDaysByIds(repeatDays);
                for (int i = 0; i<d.size(); i++) {
                    s.append(DayOfWeekDao.getLongDayName((int)d.get(i).getId()));
                    if (i+1 < d.size()) s.append(separator);
                }
            }
        }

        return s.toString();
    }

    public void setRingtoneId(int value) {
        this.ringtoneId = value;
    }

    public void setPreAlarmSkipTs(long preAlarmSkipTs) { this.preAlarmSkipTs = preAlarmSkipTs; }

    public void setVibration(boolean value) {
        this.vibration = value;
    }

    public void setVolume(int value) {
        this.volume = value;
    }

    /**
     * Writes the current repeatDays under the given row id; save() passes the id that replace
     * returned.
     */
    protected void saveRepeatDays(long alarm_id) {
        final AlarmDayDao dao = new AlarmDayDao();
        dao.setDaysForAlarm(alarm_id, getRepeatDays());
    }

    public void setPreAlarm(boolean preAlarm) {
        this.preAlarm = preAlarm;
    }

    public boolean isActive() {
        return this.active;
    }

    public long getCreated() {
        return created;
    }

    public void setSnooze(int snooze) {
        this.snooze = snooze;
    }

    public long getUpdated() { return updated; }

    public void setSnoozeCounter(int snoozeCounter) {
        this.snoozeCounter = snoozeCounter;
    }

    public String getNotes() {
        return notes;
    }

    public void setPreAlarmAttempts(int preAlarmAttempts) {
        this.preAlarmAttempts = preAlarmAttempts;
        AppLog.logDebug("PRE_ALARM_LOG", "SET ATTEMPTS MANUALLY: "+this.preAlarmAttempts);
    }

    public int getHour() {
        return hour;
    }

    public void setDismissType(int dismissType) { this.dismissType = dismissType; }

    public int getMinute() {
        return minute;
    }

    /**
     * Returns the list itself, so changes made by the caller change this alarm.
     */
    public ArrayList<Integer> getRepeatDays() {
        return repeatDays;
    }

    public boolean isOneTime() {
        return !hasRepeatDays();
    }

    /**
     * Null and an empty list both count as no repeat days, which makes the alarm one-time.
     */
    public boolean hasRepeatDays() {
        return (repeatDays != null && repeatDays.size() > 0);
    }

    /**
     * A stored ringtone id of 0 or less reads as 1, the same value the builder sets by default.
     */
    public int getRingtoneId() {
        return ringtoneId > 0 ? ringtoneId : 1;
    }

    public int getVolume() {
        return volume;
    }

    public boolean isIncVolume() {
        return incVolume;
    }

    public boolean isVibration() {
        return vibration;
    }

    public int getSnooze() {
        return snooze;
    }

    public boolean isSnoozed() {
        return snooze > 0;
    }

    public long getSnoozeTimestamp() {
        return snoozeTimestamp;
    }

    public boolean isPreAlarm() {
        return preAlarm;
    }

    public long getPreAlarmSkipTs() {
        return preAlarmSkipTs;
    }

    public int getSnoozeCounter() {
        return snoozeCounter;
    }


    public int getPreAlarmAttempts() {
        return preAlarmAttempts;
    }

    /**
     * Cycles through 1, 2, 3: from 3 the increment gives 4, which wraps to 1. Starting from 0, the
     * first call gives 1.
     */
    public void incrementPreAlarmAttempts() {
        this.preAlarmAttempts += 1;
        if (preAlarmAttempts > 3) {
            preAlarmAttempts = 1;
        }

        AppLog.logDebug("PRE_ALARM_LOG", "SET ATTEMPTS: "+this.preAlarmAttempts);
    }

    public int getDismissType() { return this.dismissType; }

    public String getDismissSettings() {
        return this.dismissSettings;
    }

    /**
     * Sets fields directly on the enclosing Alarm created by newBuilder(). build() returns that
     * same instance rather than a copy, so builder calls made after build() still change it. The
     * constructor sets snooze from shared storage, clears the snooze and last times, turns
     * vibration on and sets ringtone 1.
     */
    public class AlarmBuilder {

        protected AlarmBuilder() {
            Alarm.this.snooze = ClockApplication.getSharedStorage().getSnoozeDuration();
            Alarm.this.snoozeTimestamp = 0L;
            Alarm.this.lastTime = 0;
            Alarm.this.vibration = true;
            Alarm.this.ringtoneId = 1;
            Alarm.this.updated = System.currentTimeMillis();
        }

        public AlarmBuilder setId(int value) {
            Alarm.this.id = value;
            return this;
        }

        /**
         * The Boolean is unboxed, so passing null throws NullPointerException.
         */
        public AlarmBuilder setActive(Boolean value) {
            Alarm.this.active = value;
            return this;
        }

        /**
         * Stores the trimmed text; passing null throws NullPointerException.
         */
        public AlarmBuilder setNotes(String value) {
            Alarm.this.notes = value.trim();
            return this;
        }

        public AlarmBuilder setRepeatDays(ArrayList<Integer> value) {
            Alarm.this.repeatDays = value;
            return this;
        }

        public AlarmBuilder setVibration(boolean value) {
            Alarm.this.vibration = value;
            return this;
        }

        /**
         * An existing id with no days given loads the days from the store, while days set through
         * setRepeatDays take precedence.
         */
        public Alarm build() {
            if (Alarm.this.id > 0 && (Alarm.this.repeatDays == null || Alarm.this.repeatDays.size() == 0)) {
                Alarm.this.loadRepeatDays();
            }

            return Alarm.this;
        }

        public AlarmBuilder setHour(int value) {
            Alarm.this.hour = value;
            return this;
        }

        public AlarmBuilder setMinute(int value) {
            Alarm.this.minute = value;
            return this;
        }

        public AlarmBuilder setSnooze(int value) {
            Alarm.this.snooze = value;
            return this;
        }

        public AlarmBuilder setRingtoneId(int value) {
            Alarm.this.ringtoneId = value;
            return this;
        }

        public AlarmBuilder setVolume(int value) {
            Alarm.this.volume = value;
            return this;
        }
    }
}
