/*
 * Extends Alarm with computed ring times and the pre-alarm stages that come before them. Both
 * constructors finish with recalculateTimes(). That method fills times with the next occurrence of
 * each repeat day, or the single next occurrence, and moves an occurrence equal to a pending skip
 * timestamp one period on. It then derives three stage times from the earliest entry. The window,
 * stage, snooze and dismiss methods all measure against getNextTime() and the current clock, so
 * the times go stale if hour, minute or days change afterwards.
 */
package com.brivirel.myclockfree.data;

import android.content.res.Resources;
import android.database.Cursor;
import android.widget.Toast;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.alarm.AlarmController;
import com.brivirel.myclockfree.utils.FacebookEvents;
import com.brivirel.myclockfree.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class PreAlarmAlarm extends Alarm {
    /**
     * Window lengths in minutes before the ring time, the first being the longest. Debug builds
     * use 6, 4 and 2 instead of 30, 20 and 10.
     */
    public static final long firstWindowMinutes = Const.DEBUG ? 6 : 30;
    public static final long secondWindowMinutes = Const.DEBUG ? 4 : 20;
    public static final long thirdWindowMinutes = Const.DEBUG ? 2 : 10;

    /**
     * Time text and flags for display. isAm and isPm are taken from the 24-hour hour, so exactly
     * one of them is true.
     */
    public class TimeDisplay {
        public final String timeText;
        public final boolean use24Hour;
        public final boolean isAm;
        public final boolean isPm;

        public TimeDisplay(String timeText, boolean use24Hour, boolean isAm, boolean isPm){
            this.timeText = timeText;
            this.use24Hour = use24Hour;
            this.isAm = isAm;
            this.isPm = isPm;
        }
    }

    /**
     * One future occurrence per repeat day, or one for a one-time alarm; only recalculateTimes()
     * fills it.
     */
    private ArrayList<Long> times = new ArrayList<Long>();
    private Boolean preAlarmFlag = false;
    /**
     * Stage start times computed by preAlarmStart from the next ring time.
     */
    private long firstTime;
    private long secondTime;
    private long thirdTime;

    public PreAlarmAlarm(Cursor c) {
        super(c);
        recalculateTimes();
    }

    /**
     * Copies every field Alarm defines, through getters or direct access, instead of re-reading
     * the database. getRingtoneId() turns a stored 0 into 1 here, and repeatDays is the same list
     * object as the source's.
     */
    public PreAlarmAlarm(Alarm alarm) {
        this.id = alarm.getId();
        this.active = alarm.isActive();
        this.created = alarm.getCreated();
        this.updated = alarm.getUpdated();
        this.notes = alarm.getNotes();
        this.hour = alarm.getHour();
        this.minute = alarm.getMinute();
        this.snooze = alarm.getSnooze();
        this.snoozeTimestamp = alarm.getSnoozeTimestamp();
        this.ringtoneId = alarm.getRingtoneId();
        this.volume = alarm.getVolume();
        this.incVolume = alarm.isIncVolume();
        this.vibration = alarm.isVibration();
        this.repeatDays = alarm.getRepeatDays();
        this.preAlarmAttempts = alarm.preAlarmAttempts;
        this.snoozeCounter = alarm.snoozeCounter;
        this.preAlarm = alarm.preAlarm;
        this.preAlarmSkipTs = alarm.preAlarmSkipTs;
        this.dismissSettings = alarm.dismissSettings;
        this.dismissType = alarm.dismissType;
        recalculateTimes();
    }

    /**
     * Truncates the ring time to whole minutes, then subtracts the stage's duration plus 15
     * minutes. Stage 1 uses 6 h, stage 2 uses 7.5 h, and any other value uses 9 h. Example: a ring
     * at 08:00:40 becomes 08:00, so stage 1 returns 01:45, stage 2 returns 00:15, and stage 3
     * returns 22:45 the evening before.
     */
    public static long preAlarmStart(final long nextAlarmTime, final int stage) {
        final long minutes = nextAlarmTime/1000/60;
        final long duration = stage == 1 ? 360 : stage == 2 ? 450 : 540; // 6, 7:30 or 9 hours
        final long delta = 15;

        return ((minutes - duration-delta)*60*1000);
    }

    public long getFirstTime() { return firstTime; }

    public long getSecondTime() { return secondTime; }

    public long getThirdTime() { return thirdTime; }

    public boolean isFirstTimeAhead() { return firstTime >= System.currentTimeMillis(); }

    public boolean isSecondTimeAhead() { return secondTime >= System.currentTimeMillis(); }

    public boolean isThirdTimeAhead() { return thirdTime >= System.currentTimeMillis(); }

    /**
     * Subtracts another 15 minutes from each stage time and returns the earliest one still ahead,
     * checking the third (the earliest) first; returns 0 when all have passed. Example: a ring at
     * 08:00 gives candidates 01:30, 00:00 and 22:30, so at 23:00 the third has passed and 00:00 is
     * returned.
     */
    public long getActiveWindowTime() {
        long currentTimeMillis = System.currentTimeMillis();
        long timeWithSubtractedDelta2 = firstTime - 15*60*1000;
        long timeWithSubtractedDelta3 = secondTime - 15*60*1000;
        long timeWithSubtractedDelta4 = thirdTime - 15*60*1000;

        if (timeWithSubtractedDelta4 >= currentTimeMillis) {
            return timeWithSubtractedDelta4;
        }
        else if (timeWithSubtractedDelta3 >= currentTimeMillis) {
            return timeWithSubtractedDelta3;
        }
        else if (timeWithSubtractedDelta2 >= currentTimeMillis) {
            return timeWithSubtractedDelta2;
        }

        return 0;
    }

    /**
     * Notification ids are kept apart per alarm by the 100000 and 200000 offsets.
     */
    public int getFirstNotificationId() {
        return 100000+(int)this.id;
    }

    public int getSecondNotificationId() {
        return 200000+(int)this.id;
    }

    /**
     * Request codes of the alarm's two AlarmReceiver entries, regular and silent. They stay apart
     * from each other and from the go-to-sleep and pre-alarm codes (340 and up) while the id stays
     * below 10000000.
     */
    public int getRequestCode() {
        return 10000000 + (int) this.id;
    }

    public int getSilentRequestCode() {
        return 20000000 + (int) this.id;
    }

    /**
     * The time of the silent entry: a pending snooze, else the next ring time.
     */
    public long getSilentAlarmTime() {
        return snoozeTimestamp > System.currentTimeMillis() ? snoozeTimestamp : getNextTime();
    }

    /**
     * Records that the alarm rang now.
     */
    public void markFired() {
        // Persists through save(), which also unschedules the alarm if it is inactive.
        setLastTime(System.currentTimeMillis());
        save();
    }

    /**
     * Needs both the pre-alarm setting and the flag set through setPreAlarmFlag, which starts
     * false.
     */
    public Boolean isPreAlarmReady() {
        return isPreAlarm() && preAlarmFlag;
    }

    /**
     * For each repeat day, the calendar is moved to that DAY_OF_WEEK in the current week at
     * hour:minute:00.000, which can land before now. Whole weeks are then added until the time is
     * strictly after now, so repeat days must be Calendar day constants. Example: on Wednesday at
     * 09:00, an alarm for Monday 07:00 first lands on this week's Monday, which has passed, and
     * moves to next Monday.
     */
    protected void recalculateTimes() {
        times.clear();
        Calendar calendar = TimeUtils.getCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        if (hasRepeatDays()) {
            for (int i=0; i<repeatDays.size();i++) {
                calendar.setTimeInMillis(TimeUtils.now());
                calendar.set(Calendar.DAY_OF_WEEK, repeatDays.get(i));
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                while (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                    // One calendar week, keeping the local time of day.
                    calendar.add(Calendar.DATE, 7);
                }

                times.add(calendar.getTimeInMillis());
            }
        } else {
            // One-time alarm: today at hour:minute, or tomorrow if that time has passed; a time
            // equal to now counts as passed.
            calendar.setTimeInMillis(TimeUtils.now());
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            while (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                calendar.add(Calendar.DATE, 1);
            }

            times.add(calendar.getTimeInMillis());
        }

        // An occurrence that equals the skip timestamp, while that lies in the future, moves on to
        // the next one of its day: a week later for a repeat day, a day later otherwise.
        if (isPreAlarm() && this.getPreAlarmSkipTs() >= System.currentTimeMillis()) {
            for(int i=times.size()-1;i>=0;i--) {
                if (this.getPreAlarmSkipTs() == times.get(i)) {
                    calendar.setTimeInMillis(times.get(i));
                    calendar.add(Calendar.DATE, hasRepeatDays() ? 7 : 1);
                    times.set(i, calendar.getTimeInMillis());
                }
            }
        }

        // All three stages are measured from the earliest occurrence after any skip shift.
        firstTime = preAlarmStart(this.getNextTime(), 1);
        secondTime = preAlarmStart(this.getNextTime(), 2);
        thirdTime = preAlarmStart(this.getNextTime(), 3);
    }

    /**
     * The first entry is taken unconditionally, then any later entry that is both in the future
     * and earlier replaces it. Because recalculateTimes() leaves every entry after the clock, this
     * gives the minimum at that moment. Returns 0 only for an empty list.
     */
    public long getNextTime() {
        long next = 0;
        for (int i=0; i<times.size(); i++) {
            if (next == 0) {
                next = times.get(i);
                continue;
            }
            if (System.currentTimeMillis() < times.get(i) &&
                    next > times.get(i)) {
                next = times.get(i);
            }
        }
        return next;
    }

    public Calendar getNextAlarmCalendar() {
        final Calendar result = TimeUtils.getCalendar();
        result.setTimeInMillis(getNextTime());
        return result;
    }

    public String getDisplayDateTime() {
        StringBuilder result = new StringBuilder(getDayLabel());
        result.append(", ").append(getTimeText());
        return result.toString();
    }

    /**
     * Converts to 12-hour form unless the shared setting asks for 24-hour: 0 becomes 12 AM, 12
     * stays 12 PM, and 13 becomes 1 PM. The AM/PM suffix is chosen from the unconverted hour.
     */
    public String getTimeText() {
        boolean use24Hour = ClockApplication.getSharedStorage().isUse24h();
        int hour = getHour();

        if (!use24Hour && hour > 12) {
            hour -= 12;
        }
        if (!use24Hour && hour == 0){
            hour = 12;
        }

        final StringBuilder time = new StringBuilder(String.format("%01d", hour));
        time.append(":").append(String.format("%02d", getMinute()));

        if (!use24Hour){
            if(getHour() < 12) {
                time.append(" ").append(ClockApplication.getAppResources().getString(R.string.str_am));
            } else {
                time.append(" ").append(ClockApplication.getAppResources().getString(R.string.str_pm));
            }
        }

        return time.toString();
    }

    public TimeDisplay getTimeDisplay(){
        boolean use24Hour = ClockApplication.getSharedStorage().isUse24h();
        return getTimeDisplay(use24Hour);
    }
    /**
     * Steps a copy of today forward one day at a time until its day of month matches the next ring
     * date, counting the steps. A count of 0 shows today, 1 shows tomorrow, and more shows the
     * localized weekday name. Example: today the 30th of a 31-day month and an alarm on the 2nd
     * gives a count of 3, so the weekday is shown.
     */
    public String getDayLabel() {
        final Resources res = ClockApplication.getAppResources();
        String dateFmt = res.getString(R.string.today);

        Calendar alarmTime = getNextAlarmCalendar();
        Calendar now = TimeUtils.getCalendar();
        long daysLaterCount = 0;

        while (now.get(Calendar.DATE) != alarmTime.get(Calendar.DATE)) {
            now.add(Calendar.DATE, 1);
            daysLaterCount += 1;
        }

        if (daysLaterCount == 1) {
            dateFmt = res.getString(R.string.tomorrow);
        } else if (daysLaterCount > 1) {
            dateFmt = alarmTime.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, ClockApplication.getAppResources().getConfiguration().locale);
        }

        return dateFmt;
    }

    public void snooze() {
        snooze(true);
    }

    /**
     * && binds tighter than ||, so snoozing means either a snooze time still ahead, or being in
     * the pre-alarm window while the shared snooze duration is 0.
     */
    public boolean isSnoozing() {
        return snoozeTimestamp > TimeUtils.getCalendar().getTimeInMillis() || isPreAlarmWindow() && ClockApplication.getSharedStorage().getSnoozeDuration() == 0;
    }

    /**
     * While the first window start is still ahead, the lower-bound check fails. Once it has
     * passed, getWindowStart(1) returns 0, so the lower bound always holds and the window runs
     * until the next ring time. Attempts must also be above 0.
     */
    public boolean isPreAlarmWindow() {
        long currentMoment = System.currentTimeMillis();
        // Pre-alarm window spans all attempts, from the first to the third
        boolean attemptFlag = getPreAlarmAttempts() > 0;

        return  preAlarm && attemptFlag && currentMoment <= getNextTime() &&
                currentMoment >= getWindowStart(1);
    }

    public void setPreAlarmFlag(Boolean preAlarmFlag) {
        this.preAlarmFlag = preAlarmFlag;
    }


    /**
     * Half-open range: an occurrence equal to rangeStart counts, but one equal to rangeStop does
     * not.
     */
    public boolean hasTimeInRange(long rangeStart, long rangeStop) {
        boolean res = false;
        for (int i=0; i<times.size(); i++) {
            if (rangeStart <= times.get(i) && rangeStop > times.get(i)) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * Relies on getWindowStart returning 0 once a start has passed, so now >= 0 picks the latest
     * stage already begun. Example: a ring at 08:00 with 30, 20 and 10 minute windows, checked at
     * 07:45: the third start, 07:50, is still ahead, but the second, 07:40, has passed, so the
     * stage is 2.
     */
    public int getPreAlarmStage() {
        int result = 0;
        if (isPreAlarmWindow()) {
            long now = System.currentTimeMillis();
            if (now >= getWindowStart(3)) {
                result = 3;
            } else if (now >= getWindowStart(2)) {
                result = 2;
            } else if (now >= getWindowStart(1)) {
                result = 1;
            }

        }

        return result;
    }

    /**
     * The skip timestamp is set only inside the pre-alarm window before the ring, and is taken
     * from getNextTime() so a later recalculation moves that occurrence a day or a week on. Both
     * the regular and the silent AlarmController entries are cancelled and the counters reset. The
     * state is saved before the controller reloads.
     */
    public void dismiss() {
        if (isPreAlarm()) {
            FacebookEvents.logGentlePrealarmFired();
        }

        if (this.isOneTime()) {
            this.setActive(false);
        }

        long now = System.currentTimeMillis();

        final long next = this.getNextTime();

        if (this.isPreAlarm() && this.isPreAlarmWindow() && now < next) {
            this.setPreAlarmSkipTs(next);
        }

        this.setSnoozeTimestamp(0L);

        AlarmController.getInstance().cancelAlarm(this);
        AlarmController.getInstance().cancelAlarmSilently(this);

        this.setLastTime(0L);

        FacebookEvents.logAlarmStopped(this);

        //reset snooze limiters
        this.setSnoozeCounter(0);
        this.setPreAlarmAttempts(0);

        this.save();
        AlarmController.getInstance().reloadAlarms();
    }

    public void store() {
        AlarmDao dao = new AlarmDao();
        dao.disableOthersAtTime(this);
    }

    /**
     * Returns up to three stage starts in order 1, 2, 3, which is also time order; starts that
     * have already passed are left out.
     */
    public ArrayList<Long> getPreAlarmTimes() {
        final ArrayList<Long> result = new ArrayList<Long>(3);
        for (int i=1;i<=3;i++) {
            final long t = getWindowStart(i);
            if (t > 0)
                result.add(t);
        }

        return result;
    }

    /**
     * The text follows the argument, while isAm and isPm use the unconverted hour.
     */
    public TimeDisplay getTimeDisplay(boolean use24Hour){
        boolean isAm;
        boolean isPm;
        int hour = getHour();

        if (!use24Hour && hour > 12) {
            hour -= 12;
        }

        if (!use24Hour && hour == 0){
            hour = 12;
        }

        final StringBuilder time = new StringBuilder(String.format("%01d", hour));
        time.append(":").append(String.format("%02d", getMinute()));

        isAm = getHour() < 12;
        isPm = getHour() >= 12;

        return new TimeDisplay(time.toString(), ClockApplication.getSharedStorage().isUse24h(), isAm, isPm);
    }

    /**
     * Inside the pre-alarm window with rescheduleAfter true, this does nothing. Otherwise it sets
     * the snooze time to now plus snooze minutes (10 at 07:00 gives 07:10), counts the snooze and
     * deactivates a one-time alarm. Only with rescheduleAfter is the change saved and reloaded.
     * Showing the Toast needs a thread with a Looper.
     */
    public void snooze(boolean rescheduleAfter) {
        if(!isPreAlarmWindow() || !rescheduleAfter){
            final Calendar alarmTime = TimeUtils.getCalendar();
            alarmTime.add(Calendar.MINUTE, snooze);

            snoozeTimestamp = alarmTime.getTimeInMillis();
            this.snoozeCounter += 1;

            if (this.isOneTime()) this.active = false;

            if (rescheduleAfter) {
                this.save();
                AlarmController.getInstance().reloadAlarms();
            }

            if (snoozeTimestamp > 0) {
                AlarmController.getInstance().refreshNearAlarm();

                String notificationString = ClockApplication.getAppResources().
                        getString(R.string.snooze_toast, String.format("%01d", snooze));
                Toast.makeText(ClockApplication.getAppContext(), notificationString, Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     *
     * @param index 1,2,3
     * @return start of the pre-alarm window, or 0 if it is not in the future
     */
    public long getWindowStart(int index) {
        // Any index other than 1 to 3 also gives 0. Example: a ring at 08:00 with a 30-minute
        // first window gives 07:30 for index 1.
        long result = 0L;
        switch (index) {
            case 1: {
                result = getNextAlarmCalendar().getTimeInMillis() - 1000L * 60 * firstWindowMinutes;
                break;
            }
            case 2: {
                result = getNextAlarmCalendar().getTimeInMillis() - 1000L * 60 * secondWindowMinutes;
                break;
            }
            case 3: {
                result = getNextAlarmCalendar().getTimeInMillis() - 1000L * 60 * thirdWindowMinutes;
                break;
            }
        }

        if(result <= System.currentTimeMillis()){
            result = 0L;
        }

        return result;
    }
    /**
     * Also reports the alarm as snoozed during the pre-alarm window.
     */
    @Override
    public boolean isSnoozed() {
        return super.isSnoozed() || isPreAlarmWindow();
    }


}
