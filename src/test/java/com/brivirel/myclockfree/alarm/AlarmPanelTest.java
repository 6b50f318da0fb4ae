/*
 * Robolectric tests that drive the alarm screens shown in MainActivity's menu panel (alarm list,
 * editor, day, snooze, ringtone and dismiss pickers, both time pickers) and check what reaches
 * AlarmDao and the system alarm manager. Navigation goes through helpers inherited from
 * AlarmTestBase: tap opens the fragment a view leads to, back returns to the previous one, and
 * settle, idle and await let queued work run. Because navigation replaces the panel's fragment,
 * tests fetch the current view again after each step instead of keeping old references. The local
 * text helper reads a TextView's string and pick clicks a list row with its real view and id.
 */
package com.brivirel.myclockfree.alarm;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.activity.MainActivity;
import com.brivirel.myclockfree.data.Alarm;
import com.brivirel.myclockfree.data.AlarmDao;
import com.brivirel.myclockfree.data.PreAlarmAlarm;
import com.brivirel.myclockfree.data.RingtoneCatalog;
import com.brivirel.myclockfree.dismiss.DismissAlarmType;
import com.brivirel.myclockfree.dismiss.math.MathConfigFragment;
import com.brivirel.myclockfree.fragments.AlarmEditFragment;
import com.brivirel.myclockfree.fragments.AlarmTimePickerDialog;
import com.brivirel.myclockfree.view.picker.AlarmTimePicker;
import com.brivirel.myclockfree.fragments.AlarmsListFragment;
import com.brivirel.myclockfree.fragments.DaysFragment;
import com.brivirel.myclockfree.fragments.RingtoneFragment;
import com.brivirel.myclockfree.fragments.SnoozeFragment;
import com.brivirel.myclockfree.timers.FakeMediaStore;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarm screens in the main screen's panel: list, editor and its pickers. */
@RunWith(RobolectricTestRunner.class)
public class AlarmPanelTest extends AlarmTestBase {

    /**
     * Builds one alarm through every editor section, saves it, then checks the stored row, the
     * list row, the next-alarm label and the system alarm clock.
     */
    @Test
    public void addAnAlarmWithEverySetting() throws Exception {
        // One music track on the device.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The read permission and the FakeMediaStore provider are in place before reloadMusic, so
        // the catalog's reload can see the track; addTrack returns the id the saved alarm must
        // later hold.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        int track = FakeMediaStore.addTrack(app, "Band", "Morning Song");
        RingtoneCatalog.reloadMusic();

        MainActivity main = startMainScreen(new Intent());
        AlarmsListFragment list = (AlarmsListFragment) tap(main, screenOf(main).alarmsButton);
        // With no alarms stored, the list shows its empty label.
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.noAlarmsLabel).getVisibility());

        AlarmEditFragment editor = (AlarmEditFragment) tap(main, list.getView().findViewById(R.id.addAlarmFAB));
        View form = editor.getView();
        form.findViewById(R.id.alarmTimeSection).performClick();
        settle();
        // The time dialog is found by its fragment tag "time"; hour and minute are set on its
        // picker before the positive button commits them.
        View picker = ((AlarmTimePickerDialog) main.getSupportFragmentManager().findFragmentByTag("time")).getView();
        ((AlarmTimePicker) picker.findViewById(R.id.picker)).setHour(6);
        ((AlarmTimePicker) picker.findViewById(R.id.picker)).setMinute(15);
        picker.findViewById(R.id.positive_btn).performClick();
        // The expected text goes through the same PreAlarmAlarm formatting, so the check does not
        // depend on the 12 or 24 hour display format.
        assertEquals(new PreAlarmAlarm(Alarm.newBuilder().setHour(6).setMinute(15).build()).getTimeText(), text(form, R.id.alarmTimeText));

        DaysFragment days = (DaysFragment) tap(main, form.findViewById(R.id.daysSection));
        // Rows 0 and 4 become MONDAY and FRIDAY in the saved alarm, so the day list starts with
        // Monday.
        pick(days.getView().findViewById(R.id.dayList), 0);
        pick(days.getView().findViewById(R.id.dayList), 4);
        // back returns the editor fragment, and its view is fetched again rather than reusing the
        // old one.
        form = back(main).getView();

        SnoozeFragment snooze = (SnoozeFragment) tap(main, form.findViewById(R.id.snoozeSection));
        // Row 2 of the snooze list gives the "15 minutes" label and a stored snooze of 15.
        pick(snooze.getView().findViewById(R.id.snoozeList), 2);
        form = back(main).getView();
        assertEquals("15 minutes", text(form, R.id.snoozeText));

        RingtoneFragment sounds = (RingtoneFragment) tap(main, form.findViewById(R.id.ringtoneSection));
        ((android.support.v4.view.ViewPager) sounds.getView().findViewById(R.id.viewPager1)).setCurrentItem(1);
        // The music list sits on a ViewPager page, so it is searched from the window's root view.
        ListView music = sounds.getView().findViewById(R.id.viewPager1).getRootView().findViewById(R.id.musicList);
        // Row 0 is the single track added above; the editor shows it as "artist - title".
        pick(music, 0);
        form = back(main).getView();
        assertEquals("Band - Morning Song", text(form, R.id.ringtoneText));

        ((SeekBar) form.findViewById(R.id.volumeSeek)).setProgress(60);
        // Each click toggles its option; together with the editor's defaults, fade-in, pre-alarm
        // and vibration all end up on, as the saved row shows.
        form.findViewById(R.id.fadeInSection).performClick();
        form.findViewById(R.id.preAlarmSection).performClick();
        ((EditText) form.findViewById(R.id.notesEdit)).setText("Work");
        form.findViewById(R.id.dismissSection).performClick();
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        idle(1);
        // The dialog's row index is the dismiss type's value, so MATH's value is used as both
        // position and id; idle(1) first runs one queued step.
        types.getListView().performItemClick(null, DismissAlarmType.MATH.value, DismissAlarmType.MATH.value);
        settle();
        // Choosing MATH opens its config screen in the panel, and going back shows "Math" in the
        // editor.
        assertTrue(main.getMenuFragment() instanceof MathConfigFragment);
        form = back(main).getView();
        assertEquals("Math", text(form, R.id.dismissText));

        form.findViewById(R.id.btnSaveAlarm).performClick();
        settle();
        // A successful save shows a toast starting with "Alarm set for".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm set for"));

        // The only stored alarm is the one just built.
        PreAlarmAlarm saved = new AlarmDao().getAllAlarms().get(0);
        assertEquals(6, saved.getHour());
        assertEquals(15, saved.getMinute());
        assertEquals(Arrays.asList(Calendar.MONDAY, Calendar.FRIDAY), saved.getRepeatDays());
        assertEquals(15, saved.getSnooze());
        assertEquals(track, saved.getRingtoneId());
        assertEquals(60, saved.getVolume());
        assertTrue(saved.isVibration() && saved.isIncVolume() && saved.isPreAlarm() && saved.isActive());
        assertEquals(DismissAlarmType.MATH.value, saved.getDismissType());
        assertEquals("Work", saved.getNotes());

        // After saving, the panel is back on the alarm list.
        list = (AlarmsListFragment) main.getMenuFragment();
        ListView rows = list.getView().findViewById(R.id.alarmsList);
        assertEquals(1, rows.getAdapter().getCount());
        // The row view is built from the adapter directly, so its texts can be read without a
        // layout pass.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(saved.getTimeDisplay().timeText, text(row, R.id.alarmTitle));
        assertEquals("Work", text(row, R.id.alarmNotes));
        // The main screen's next-alarm label and the system alarm clock both follow the saved
        // alarm's next time.
        assertEquals(saved.getDisplayDateTime(), screenOf(main).nextAlarmText.getText().toString());
        assertEquals(saved.getNextTime(), alarmManager.getNextAlarmClock().getTriggerTime());
    }

    @Test
    public void theAnalogTimePickerSetsTheTime() throws Exception {
        // Setting 0 makes the editor open the library's TimePickerDialog instead of the app's own
        // picker.
        ClockApplication.getSharedStorage().putInt("settings_adv_time_picker_type", 0);
        MainActivity main = startMainScreen(new Intent());
        View list = tap(main, screenOf(main).alarmsButton).getView();
        View form = tap(main, list.findViewById(R.id.addAlarmFAB)).getView();
        form.findViewById(R.id.alarmTimeSection).performClick();
        // The library dialog lives in the framework FragmentManager, not the support one, so its
        // pending transactions are run there before it is looked up under the empty tag.
        main.getFragmentManager().executePendingTransactions();
        TimePickerDialog picker = (TimePickerDialog) main.getFragmentManager().findFragmentByTag("");
        assertTrue(picker.getDialog().isShowing());
        // The listener is called directly with 17:05:00 instead of dragging the dial.
        picker.getOnTimeSetListener().onTimeSet(picker, 17, 5, 0);
        assertEquals(new PreAlarmAlarm(Alarm.newBuilder().setHour(17).setMinute(5).build()).getTimeText(), text(form, R.id.alarmTimeText));
    }

    @Test
    public void toggleAndDeleteInTheList() throws Exception {
        // One active alarm with the note "Gym" is stored before the screen opens.
        Alarm alarm = saveAlarmIn(100, Alarm.newBuilder().setNotes("Gym"));
        MainActivity main = startMainScreen(new Intent());
        ListView rows = tap(main, screenOf(main).alarmsButton).getView().findViewById(R.id.alarmsList);
        // The switch comes from a row view built by the adapter.
        Switch onOff = rows.getAdapter().getView(0, null, rows).findViewById(R.id.alarm_switch);

        onOff.performClick();
        settle();
        assertFalse(new AlarmDao().getAlarmById(alarm.getId()).isActive());
        // A switched-off alarm leaves no system alarm clock set.
        assertNull(alarmManager.getNextAlarmClock());
        // A new row view is built after the data changed, so the switch reflects the now inactive
        // alarm.
        onOff = rows.getAdapter().getView(0, null, rows).findViewById(R.id.alarm_switch);
        onOff.performClick();
        settle();
        assertTrue(new AlarmDao().getAlarmById(alarm.getId()).isActive());
        // Switching back on sets the system alarm clock again at the alarm's next time.
        assertEquals(new PreAlarmAlarm(alarm).getNextTime(), alarmManager.getNextAlarmClock().getTriggerTime());

        // A long press on row 0 opens the row menu; its item 1 leads to a confirm dialog whose
        // positive button deletes the alarm.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 1, 1);
        settle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        assertNull(new AlarmDao().getAlarmById(alarm.getId()));
        assertEquals(0, rows.getAdapter().getCount());
        // Deleting the last alarm empties the list, shows the empty label and clears the system
        // alarm clock.
        assertEquals(View.VISIBLE, main.getMenuFragment().getView().findViewById(R.id.noAlarmsLabel).getVisibility());
        assertNull(alarmManager.getNextAlarmClock());
    }

    @Test
    public void anotherAppAndTheNewAlarmLinkAddAlarms() throws Exception {
        // ACTION_SET_ALARM with hour, minutes, message and days as an ArrayList of Calendar day
        // constants, as another app would send it.
        Intent setAlarm = new Intent(AlarmClock.ACTION_SET_ALARM).putExtra(AlarmClock.EXTRA_HOUR, 6)
                .putExtra(AlarmClock.EXTRA_MINUTES, 45).putExtra(AlarmClock.EXTRA_MESSAGE, "Train")
                .putExtra(AlarmClock.EXTRA_DAYS, new java.util.ArrayList<>(Arrays.asList(Calendar.MONDAY, Calendar.FRIDAY)));
        MainActivity main = startMainScreen(setAlarm);
        // One idle step and a settle let the activity handle the intent and store the alarm.
        idle(1);
        settle();
        PreAlarmAlarm alarm = new AlarmDao().getAllAlarms().get(0);
        assertEquals(6, alarm.getHour());
        assertEquals(45, alarm.getMinute());
        assertEquals(Arrays.asList(Calendar.MONDAY, Calendar.FRIDAY), alarm.getRepeatDays());
        assertTrue(alarm.isActive());
        assertEquals(alarm.getNextTime(), alarmManager.getNextAlarmClock().getTriggerTime());
        // The intent also leaves the filled-in editor open, with the message as the note and the
        // days described with ", " between them.
        View form = main.getMenuFragment().getView();
        assertEquals("Train", ((EditText) form.findViewById(R.id.notesEdit)).getText().toString());
        assertEquals(alarm.describeDays(", "), text(form, R.id.daysText));

        main = startMainScreen(new Intent(Intent.ACTION_VIEW, Uri.parse("myclockfree://new.alarm")));
        idle(1);
        settle();
        form = main.getMenuFragment().getView();
        assertEquals("a new alarm cannot be deleted", View.GONE, form.findViewById(R.id.btnDeleteAlarm).getVisibility());
        assertTrue("new alarms vibrate", ((CheckBox) form.findViewById(R.id.cbVibration)).isChecked());
        form.findViewById(R.id.btnSaveAlarm).performClick();
        settle();
        assertEquals(2, new AlarmDao().getAllAlarms().size());
    }

    @Test
    public void cancelAfterShakeSettingsLeavesTheStoreAsItWas() throws Exception {
        // The trigger recorded here is what the system alarm clock must still show once both edits
        // are cancelled.
        Alarm stored = saveAlarmIn(100, Alarm.newBuilder().setNotes("Gym"));
        long trigger = alarmManager.getNextAlarmClock().getTriggerTime();
        MainActivity main = startMainScreen(new Intent());
        AlarmsListFragment list = (AlarmsListFragment) tap(main, screenOf(main).alarmsButton);
        idle(1);
        // Picking row 0 opens the editor for the stored alarm.
        pick(list.getView().findViewById(R.id.alarmsList), 0);
        settle();
        View form = main.getMenuFragment().getView();
        ((EditText) form.findViewById(R.id.notesEdit)).setText("Swim");
        // The note is changed and shake settings are saved, but the editor is then cancelled, so
        // the stored note, dismiss type and trigger must stay as they were.
        saveShakeAndCancel(main, form);
        Alarm after = new AlarmDao().getAlarmById(stored.getId());
        assertEquals("Gym", after.getNotes());
        assertEquals(stored.getDismissType(), after.getDismissType());
        assertEquals(trigger, alarmManager.getNextAlarmClock().getTriggerTime());

        // The same sequence on a new alarm must not add a row: the count stays at 1.
        form = tap(main, main.getMenuFragment().getView().findViewById(R.id.addAlarmFAB)).getView();
        saveShakeAndCancel(main, form);
        assertEquals(1, new AlarmDao().getAllAlarms().size());
    }

    /**
     * Chooses SHAKE in the dismiss dialog, saves the shake config screen, waits for the panel to
     * show the editor again and cancels it.
     */
    private static void saveShakeAndCancel(MainActivity main, View form) throws Exception {
        form.findViewById(R.id.dismissSection).performClick();
        idle(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, DismissAlarmType.SHAKE.value, DismissAlarmType.SHAKE.value);
        settle();
        main.getMenuFragment().getView().findViewById(R.id.btnSave).performClick();
        // The editor returns only after queued work runs, so this polls instead of checking once.
        await(() -> main.getMenuFragment() instanceof AlarmEditFragment);
        idle(1);
        main.getMenuFragment().getView().findViewById(R.id.btnCancelAlarm).performClick();
        settle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a row of a list as the user would. */
    private static void pick(ListView list, int position) {
        // Building the row first gives performItemClick the row's view and the adapter's id, as a
        // real tap would.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }
}
