/*
 * Robolectric tests that open each option screen, act on it as a user would, and check what lands
 * in the shared settings storage, what result is handed back to the calling screen, or which
 * alarms get scheduled. List rows are found by the settings key held in their ItemSettings title
 * and clicked through the list's own item-click path. Dialog and IO work is waited out with the
 * base class's settle and await, which run the main looper, so the assertions after them see the
 * saved state.
 */
package com.brivirel.myclockfree.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.data.ItemSettings;
import com.brivirel.myclockfree.fragments.SettingsJobsTest;
import com.brivirel.myclockfree.receiver.CheckNextAlarmReceiver;
import com.viewpagerindicator.TitlePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The option screens save what is chosen in them. */
@RunWith(RobolectricTestRunner.class)
public class OptionScreensTest extends ScreenTestBase {
    /**
     * Every test reads the saved values back from this one storage object rather than from the
     * screens.
     */
    private final AppSettings settings = ClockApplication.getSharedStorage();

    private static void clickRow(ListView list, int position) {
        // The row view is built through the adapter so the list's click listener gets the same
        // view, position and item id a real tap would give it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    private static int rowOf(ListView list, String key) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only the first row whose title equals the key is returned.
            if (((ItemSettings) list.getAdapter().getItem(i)).title.equals(key)) return i;
        }
        // The message is the key, so a missing row fails the test by naming it.
        throw new AssertionError(key);
    }

    @Test
    public void autoSnoozeSavesAndReturnsTheMinutes() {
        AdvancedActivity advanced = Robolectric.buildActivity(AdvancedActivity.class).setup().get();
        ListView list = advanced.findViewById(R.id.displayOptList);
        clickRow(list, rowOf(list, "settings_adv_auto_snooze"));
        // Taking the next started activity for result also checks which screen the row opens and
        // with which request code.
        ShadowActivity.IntentForResult open = shadowOf(advanced).getNextStartedActivityForResult();
        assertEquals(AutoSnoozeActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(5, open.requestCode);
        // The auto-snooze screen is built from the very intent AdvancedActivity sent, so it sees
        // the same extras.
        AutoSnoozeActivity autoSnooze = Robolectric.buildActivity(AutoSnoozeActivity.class, open.intent).setup().get();
        // The second row is the choice expected to save 10 minutes and switch auto snooze on.
        clickRow(autoSnooze.findViewById(R.id.lvAutoSnooze), 1);
        assertTrue(autoSnooze.isFinishing());
        assertEquals(10, shadowOf(autoSnooze).getResultIntent().getIntExtra("intent_extra_autosnooze_min", 0));
        assertTrue(settings.isAutoSnooze());
        // Nothing is asserted after this, so it only checks that AdvancedActivity takes the result
        // without throwing.
        shadowOf(advanced).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(autoSnooze).getResultIntent());
    }

    @Test
    public void displayActivitySavesEachOption() {
        DisplayActivity display = Robolectric.buildActivity(DisplayActivity.class).setup().get();
        ListView list = display.findViewById(R.id.displayOptList);
        // This also pins the default of a fresh storage to showing the week day.
        assertTrue(settings.isShowWeekDay());
        clickRow(list, rowOf(list, "settings_show_week_day"));
        assertFalse(settings.isShowWeekDay());
        // The 24-hour default is not asserted, so it is read first and the click is expected to
        // invert it.
        boolean use24h = settings.isUse24h();
        clickRow(list, rowOf(list, "settings_use_24h"));
        assertEquals(!use24h, settings.isUse24h());
    }

    @Test
    public void advancedActivitySavesCheckBoxesAndDialogChoices() throws Exception {
        AdvancedActivity advanced = Robolectric.buildActivity(AdvancedActivity.class).setup().get();
        ListView list = advanced.findViewById(R.id.displayOptList);
        clickRow(list, rowOf(list, "settings_adv_notifies"));
        // Failing here means notifications were on before the click, since the click turns them
        // off.
        assertFalse(settings.isNotifyEnabled());

        clickRow(list, rowOf(list, "settings_adv_nightstand_power_interval"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking the third entry of the dialog list is expected to store interval 2.
        dialog.getListView().performItemClick(null, 2, 2);
        // The choice is saved and the row redrawn through work posted to the main thread, so the
        // looper runs first.
        settle();
        assertEquals(2, settings.getNightstandInterval(true));
        // A fresh row view is built so its description reflects the stored interval, not a view
        // from before the choice.
        View row = list.getAdapter().getView(rowOf(list, "settings_adv_nightstand_power_interval"), null, list);
        assertEquals(settings.getRepeatLabel(2), ((TextView) row.findViewById(R.id.rowDesc)).getText().toString());
    }

    @Test
    public void checkNextAlarmSavesTimeAndDaysAndSchedulesTheCheck() throws Exception {
        CheckNextAlarmActivity check = Robolectric.buildActivity(CheckNextAlarmActivity.class).setup().get();
        check.findViewById(R.id.timeLabelSection).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(22, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time is saved off the main thread, so the looper is run before any values are read.
        settle();
        ListView days = check.findViewById(R.id.lvDays);
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            // The row with item id 1 is skipped, yet ids 1 to 7 are expected afterwards, so id 1
            // must already be saved when the screen opens.
            if (days.getAdapter().getItemId(i) != 1) clickRow(days, i);
        }
        assertEquals(22, settings.getInt("settings_adv_check_next_alarm_hour", 0));
        assertEquals(30, settings.getInt("settings_adv_check_next_alarm_minute", 0));
        assertTrue(settings.getIntList("settings_adv_check_next_alarm_days", null).containsAll(Arrays.asList(1, 2, 3, 4, 5, 6, 7)));
        boolean checkScheduled = false;
        // All scheduled alarms are scanned, and one whose PendingIntent targets
        // CheckNextAlarmReceiver is enough to pass.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Alarms set with no PendingIntent have no target to match and are skipped.
            android.content.ComponentName target = a.operation == null ? null : shadowOf(a.operation).getSavedIntent().getComponent();
            checkScheduled |= target != null && target.getClassName().equals(CheckNextAlarmReceiver.class.getName());
        }
        assertTrue(checkScheduled);
    }

    @Test
    public void settingsActivityPagesThroughTheSettings() throws Exception {
        SettingsActivity settingsScreen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ViewPager pages = settingsScreen.findViewById(R.id.settingsPages);
        // The pager's pages arrive only after the looper runs, so it waits until both are there.
        await(() -> pages.getAdapter().getCount() == 2);
        TitlePageIndicator titles = settingsScreen.findViewById(R.id.segttingsPagesTitles);
        // Moving the title indicator is expected to move the pager with it.
        titles.setCurrentItem(1);
        assertEquals(1, pages.getCurrentItem());

        // the weather row opens a main-screen panel, which this host does not have
        titles.setCurrentItem(0);
        RecyclerView functions = settingsScreen.findViewById(R.id.rvFunctions);
        // The third function row is touched through the SettingsJobsTest helpers, and the screen
        // must stay open.
        SettingsJobsTest.touch(functions, SettingsJobsTest.row(functions, 2));
        assertFalse(settingsScreen.isFinishing());
    }

    @Test
    public void prePermissionReturnsTheConsent() {
        PrePermissionActivity consent = Robolectric.buildActivity(PrePermissionActivity.class).setup().get();
        assertFalse(consent.isFinishing());
        consent.findViewById(R.id.positive_btn).performClick();
        // Agreeing closes the screen with RESULT_OK and records that the location permission was
        // asked for.
        assertTrue(consent.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(consent).getResultCode());
        assertTrue(settings.isLocationPermissionApplied());

        // With both location permissions already granted, a new screen is expected to finish at
        // once with RESULT_OK, with no click at all.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PrePermissionActivity granted = Robolectric.buildActivity(PrePermissionActivity.class).setup().get();
        assertTrue(granted.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(granted).getResultCode());
    }
}
