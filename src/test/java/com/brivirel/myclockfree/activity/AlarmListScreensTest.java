/*
 * Drives the alarm list and its child screens the way the app chains them. A click asks for an
 * activity for result, and Robolectric only records that request. The test then builds the
 * requested activity from the recorded intent, works its views, and hands the result back with
 * receiveResult. The checks read the stored alarms through AlarmDao, along with the system's next
 * alarm clock. await, settle, app and deviceMusic come from ScreenTestBase.
 */
package com.brivirel.myclockfree.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.AlarmClock;
import android.widget.ListView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.alarm.activity.SetAlarmActivity;
import com.brivirel.myclockfree.data.Alarm;
import com.brivirel.myclockfree.data.AlarmDao;
import com.brivirel.myclockfree.data.RingtoneInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarm list, its editor and the editor's pickers, started as the list and the editor start them. */
@RunWith(RobolectricTestRunner.class)
public class AlarmListScreensTest extends ScreenTestBase {

    /**
     * Returns the latest request for result that the click produced; nothing is actually started.
     */
    private static ShadowActivity.IntentForResult clickAndGetStarted(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Builds the row through the adapter with no recycled view, then passes both position and the
     * adapter's item id, so listeners that read the id see the real one.
     */
    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /**
     * The click surface inside the navigation bar is what closes these screens with their result.
     */
    private static void closeWithNavigationBar(Activity activity) {
        activity.findViewById(R.id.navBar).findViewById(R.id.clickSurface).performClick();
    }

    @Test
    public void alarmListAddsAndEditsAlarmsThroughTheEditor() throws Exception {
        Alarm stored = Alarm.newBuilder().setHour(7).setMinute(30).setActive(true).setVolume(80).setVibration(true).setRingtoneId(1).build();
        stored.save();
        AlarmsActivity list = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
        ListView alarms = list.findViewById(R.id.alarmsList);
        // The list fills after setup, so the test waits until the stored alarm shows.
        await(() -> alarms.getAdapter().getCount() == 1);

        // add: a new alarm at 6:45 on Monday and Wednesday
        ShadowActivity.IntentForResult add = clickAndGetStarted(list, R.id.addAlarmButton);
        assertEquals(AlarmEditActivity.class.getName(), add.intent.getComponent().getClassName());
        // The list asks for the editor with request code 1.
        assertEquals(1, add.requestCode);
        AlarmEditActivity editor = Robolectric.buildActivity(AlarmEditActivity.class, add.intent).setup().get();
        editor.findViewById(R.id.alarmTimeSection).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picker's time reach the editor before the days screen is opened.
        settle();
        ShadowActivity.IntentForResult days = clickAndGetStarted(editor, R.id.daysSection);
        assertEquals(DaysActivity.class.getName(), days.intent.getComponent().getClassName());
        // The days screen is never built here; its result, Calendar day numbers 2 and 4, is fed
        // straight to the editor.
        shadowOf(editor).receiveResult(days.intent, Activity.RESULT_OK,
                new Intent().putIntegerArrayListExtra("intent_extra_selected_days", new ArrayList<Integer>(Arrays.asList(2, 4))));
        editor.findViewById(R.id.btnSaveAlarm).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Handing the editor's OK back to the list makes it reload, which the wait for two rows
        // checks.
        shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, null);
        await(() -> alarms.getAdapter().getCount() == 2);
        // The adapter's order is not relied on: the added alarm is whichever of the two rows does
        // not carry the stored alarm's id.
        Alarm added = ((AlarmsActivity) list).adapter.getAlarm(0).getId() == stored.getId()
                ? ((AlarmsActivity) list).adapter.getAlarm(1) : ((AlarmsActivity) list).adapter.getAlarm(0);
        // Hours print without a leading zero.
        assertEquals("6:45", added.getTimeString());
        assertTrue(added.isActive());
        assertEquals(Arrays.asList(2, 4), added.getRepeatDays());
        // Saving also scheduled a system alarm clock.
        await(() -> ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock() != null);

        // edit: a tap on the stored alarm opens it; vibration off and saved
        int position = ((AlarmsActivity) list).adapter.getAlarm(0).getId() == stored.getId() ? 0 : 1;
        // The stored alarm's row is found by id as above. The listener needs only the position, so
        // view null and id 0 are passed.
        alarms.performItemClick(null, position, 0);
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(stored.getId(), edit.getLongExtra("alarm_id", 0));
        editor = Robolectric.buildActivity(AlarmEditActivity.class, edit).setup().get();
        // One click flips vibration from the stored true to false; time and volume must come
        // through the edit unchanged.
        editor.findViewById(R.id.vibrationSection).performClick();
        editor.findViewById(R.id.btnSaveAlarm).performClick();
        Alarm edited = new AlarmDao().getRecordById(stored.getId());
        assertFalse(edited.isVibration());
        assertEquals("7:30", edited.getTimeString());
        assertEquals(80, edited.getVolume());
    }

    @Test
    public void editorDeletesAStoredAlarmAfterConfirmation() throws Exception {
        Alarm stored = Alarm.newBuilder().setHour(9).setMinute(0).setActive(true).setRingtoneId(1).build();
        stored.save();
        AlarmEditActivity editor = Robolectric.buildActivity(AlarmEditActivity.class,
                new Intent(app, AlarmEditActivity.class).putExtra("alarm_id", stored.getId())).setup().get();
        // Deletion waits for the positive button of the confirmation dialog.
        editor.findViewById(R.id.btnDeleteAlarm).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(editor.isFinishing());
        // getRecordById gives null once the record is deleted.
        assertEquals(null, new AlarmDao().getRecordById(stored.getId()));
    }

    @Test
    public void daysActivityReturnsTheCheckedDays() {
        Intent start = new Intent(app, DaysActivity.class)
                .putIntegerArrayListExtra("intent_extra_selected_days", new ArrayList<Integer>(Arrays.asList(2)));
        DaysActivity days = Robolectric.buildActivity(DaysActivity.class, start).setup().get();
        ListView list = days.findViewById(R.id.dayList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Item ids are day numbers, so the row with id 5 is found wherever it sits and clicked
            // once.
            if (list.getAdapter().getItemId(i) == 5) clickRow(list, i);
        }
        closeWithNavigationBar(days);
        assertTrue(days.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(days).getResultCode());
        ArrayList<Integer> chosen = shadowOf(days).getResultIntent().getIntegerArrayListExtra("intent_extra_selected_days");
        // The preset 2 stays chosen next to 5, with no duplicate; containsAll leaves their order
        // open.
        assertEquals(2, chosen.size());
        assertTrue(chosen.containsAll(Arrays.asList(2, 5)));
    }

    @Test
    public void snoozeActivityReturnsTheChosenMinutes() {
        SnoozeActivity snooze = Robolectric.buildActivity(SnoozeActivity.class,
                new Intent(app, SnoozeActivity.class).putExtra("intent_extra_snooze", 10)).setup().get();
        // Row 3 maps to 20 minutes and replaces the 10 the screen was started with.
        clickRow(snooze.findViewById(R.id.snoozeList), 3);
        closeWithNavigationBar(snooze);
        assertEquals(Activity.RESULT_OK, shadowOf(snooze).getResultCode());
        assertEquals(20, shadowOf(snooze).getResultIntent().getIntExtra("intent_extra_snooze", 0));
    }

    @Test
    public void ringtoneActivityReturnsThePickedSound() {
        deviceMusic();
        RingtoneActivity ringtones = Robolectric.buildActivity(RingtoneActivity.class,
                new Intent(app, RingtoneActivity.class).putExtra("intent_extra_ringtone_id", 1)).setup().get();
        ListView list = ringtones.findViewById(R.id.ringtonList);
        // A tap alone sets the result; the screen is not closed first.
        clickRow(list, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(ringtones).getResultCode());
        // the first tab holds the built-in sounds, the device music has its own
        assertEquals(com.brivirel.myclockfree.data.RingtoneCatalog.getPresets().get(2).number, shadowOf(ringtones).getResultIntent().getIntExtra("intent_extra_ringtone_id", 0));
    }

    @Test
    public void setAlarmActivityAddsTheAlarmOfTheIntent() throws Exception {
        // An intent of the kind other apps send: ACTION_SET_ALARM with 6:45 and the note Gym. The
        // picker then moves the time to 7:05. What is stored is 7:05, with the note kept and the
        // alarm active.
        Intent setAlarm = new Intent(AlarmClock.ACTION_SET_ALARM).setClass(app, SetAlarmActivity.class)
                .putExtra(AlarmClock.EXTRA_HOUR, 6).putExtra(AlarmClock.EXTRA_MINUTES, 45).putExtra(AlarmClock.EXTRA_MESSAGE, "Gym");
        SetAlarmActivity editor = Robolectric.buildActivity(SetAlarmActivity.class, setAlarm).setup().get();
        editor.findViewById(R.id.preference_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        editor.findViewById(R.id.button_save).performClick();
        assertTrue(editor.isFinishing());
        ArrayList<Alarm> stored = new AlarmDao().getAllRecords();
        assertEquals(1, stored.size());
        assertEquals("7:05", stored.get(0).getTimeString());
        assertEquals("Gym", stored.get(0).getNotes());
        assertTrue(stored.get(0).isActive());
        await(() -> ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock() != null);

        // another app may ask for no screen at all
        SetAlarmActivity silent = Robolectric.buildActivity(SetAlarmActivity.class,
                new Intent(setAlarm).putExtra(AlarmClock.EXTRA_SKIP_UI, true)).setup().get();
        // With EXTRA_SKIP_UI the activity finishes during setup and still stores a second alarm,
        // with no dialog or save click.
        assertTrue(silent.isFinishing());
        assertEquals(2, new AlarmDao().getAllRecords().size());
    }
}
