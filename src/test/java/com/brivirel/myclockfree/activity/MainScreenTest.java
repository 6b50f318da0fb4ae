/*
 * Runs MainActivity from the launcher intent, or from intents carrying alarm ids, alarm actions
 * and deep links, and checks what the screen does. Covered are the clock, battery, weather and
 * next alarm, footer panels, brightness swipes, flashlight double tap, fading buttons,
 * ringing-alarm buttons, consent and guide, promo cards and permission follow-ups. setUp clears
 * two singletons and presets settings, so each test starts past consent and guide. start builds
 * and resumes the activity through a controller that tearDown destroys. Main-looper time is
 * virtual: settle advances it, await polls with it, and touch feeds synthetic motion events.
 */
package com.brivirel.myclockfree.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.brivirel.myclockfree.timers.TimerBindings;
import com.brivirel.myclock.R;
import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.alarm.AlarmController;
import com.brivirel.myclockfree.data.Alarm;
import com.brivirel.myclockfree.data.PreAlarmAlarm;
import com.brivirel.myclockfree.fragments.AlarmButtonsFragment;
import com.brivirel.myclockfree.fragments.AlarmsListFragment;
import com.brivirel.myclockfree.fragments.CardDialogFragment;
import com.brivirel.myclockfree.fragments.FlashLightFragment;
import com.brivirel.myclockfree.fragments.GuideFragment;
import com.brivirel.myclockfree.fragments.InfoFragment;
import com.brivirel.myclockfree.fragments.SettingsTabFragment;
import com.brivirel.myclockfree.fragments.TimersFragment;
import com.brivirel.myclockfree.service.AppSessionTracker;
import com.brivirel.myclockfree.support.CardRules;
import com.brivirel.myclockfree.ui.GuideScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as the launcher starts it: one test per job of the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final ClockApplication app = (ClockApplication) RuntimeEnvironment.getApplication();
    private final AppSettings settings = ClockApplication.getSharedStorage();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Clearing the instance fields makes the next getInstance build AlarmController and
        // CardRules afresh against this test's application and settings.
        for (Class<?> singleton : new Class<?>[]{AlarmController.class, CardRules.class}) {
            java.lang.reflect.Field f = singleton.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Timer bindings go in before any activity is built, as in Start.
        TimerBindings.install(app);
        // Past the first start's consent and guide, unless a test clears them
        settings.setLocationPermission(true);
        GuideScreen.setClosed();
        // The device's auto-brightness adjustment at its top: brightness may reach 100 %
        android.provider.Settings.System.putFloat(app.getContentResolver(), "screen_auto_brightness_adj", 1f);
    }

    @After
    public void tearDown() {
        // Tests that destroy the controller themselves and set it to null are skipped here, so no
        // controller is destroyed twice.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The store is closed only after the activity has been destroyed.
        app.getDataStore().close();
    }

    private void start(Intent intent) throws InterruptedException {
        // setup() runs create through resume and makes the window visible; the extra second of
        // looper time runs what the activity posted while starting.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        settle(1000);
    }

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Advances the main looper's clock and runs every task due within it, delayed ones included,
     * without real waiting.
     */
    private static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /**
     * Up to 300 rounds of 50 ms looper time and a 10 ms real sleep, about 15 s of screen time and
     * 3 s for background threads; then the condition is asserted.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            settle(50);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The slide panel that hosts the footer's menu fragments.
     */
    private boolean panelShown() {
        return activity.findViewById(R.id.slideView).getVisibility() == View.VISIBLE;
    }

    /**
     * The fragment tagged OVER_STACK, which holds the flashlight, ringing-alarm and guide overlays
     * in the tests below.
     */
    private Fragment overlay() {
        return activity.getSupportFragmentManager().findFragmentByTag("OVER_STACK");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds a single-pointer event with meta state 0 and sends it through the activity, so its
     * gesture handling sees it. The event is then recycled back to the pool.
     */
    private void touch(int action, float x, float y, long downTime, long time) {
        MotionEvent e = MotionEvent.obtain(downTime, time, action, x, y, 0);
        activity.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Two 50 ms taps at one point, with the second starting 100 ms after the first ends, inside a
     * double-tap window. Then 500 ms of looper time runs what the gesture posted.
     */
    private void doubleTap() {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 100, 200, t, t);
        touch(MotionEvent.ACTION_UP, 100, 200, t, t + 50);
        touch(MotionEvent.ACTION_DOWN, 100, 200, t + 150, t + 150);
        touch(MotionEvent.ACTION_UP, 100, 200, t + 150, t + 200);
        settle(500);
    }

    private static void dump(View v, String ind) {
        int[] loc = new int[2]; v.getLocationOnScreen(loc);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }

    /**
     * The first call gives an animation without a start time its start, and the second lies far
     * past any duration, so t ends with the alpha the animation finishes on.
     */
    private static float finalAlpha(Animation animation) {
        Transformation t = new Transformation();
        animation.getTransformation(1, t);
        animation.getTransformation(100000, t);
        return t.getAlpha();
    }

    @Test
    public void showsClockBatteryNextAlarmAndWeather() throws Exception {
        Alarm alarm = Alarm.newBuilder().setHour(7).setMinute(30).setActive(true).build();
        alarm.save();
        // Reloading after the save lets the controller know the alarm before the screen reads its
        // next alarm.
        AlarmController.getInstance().reloadAlarms();
        // A sticky battery broadcast of 42 out of 100, charging, is in place before the activity
        // starts.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        start(launcher());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.clockSV).getVisibility());
        assertTrue(text(R.id.batteryText).startsWith("Battery: 42%"));
        // The expected text is derived from the alarm as stored and reloaded by id, not from the
        // builder's object.
        assertEquals(new PreAlarmAlarm(new com.brivirel.myclockfree.data.AlarmDao().getAlarmById(alarm.getId())).getDisplayDateTime(), text(R.id.nextAlarm));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.weatherContainer).getVisibility());
        assertFalse(text(R.id.weather_info).isEmpty());
    }

    @Test
    public void footerButtonsOpenThePanelAndBackClosesIt() throws Exception {
        start(launcher());
        // The two arrays pair up by index: each button must open the fragment at the same place in
        // screens.
        int[] buttons = {R.id.openAlarmsButton, R.id.openTimerButton, R.id.btnSettings, R.id.btnInfo};
        Class<?>[] screens = {AlarmsListFragment.class, TimersFragment.class, SettingsTabFragment.class, InfoFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            assertFalse(panelShown());
            activity.findViewById(buttons[i]).performClick();
            // Copied to a local because the lambda may only capture effectively final variables,
            // which i is not.
            Class<?> screen = screens[i];
            // Opening is awaited. Back must then hide the panel and clear the menu fragment before
            // the next button is tried.
            await(() -> screen.isInstance(activity.getMenuFragment()) && panelShown());
            activity.onBackPressed();
            await(() -> !panelShown());
            assertNull(activity.getMenuFragment());
        }
    }

    @Test
    public void verticalSwipeChangesTheBrightness() throws Exception {
        settings.setBrightness(50f);
        start(launcher());
        // Window brightness is the stored percentage over 100, so 50 gives 0.5.
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        long t = SystemClock.uptimeMillis();
        // An upward swipe of 100 px, from y 250 to 150, raises the stored value, and the window
        // follows it divided by 100.
        touch(MotionEvent.ACTION_DOWN, 150, 250, t, t);
        touch(MotionEvent.ACTION_MOVE, 150, 150, t, t + 50);
        touch(MotionEvent.ACTION_UP, 150, 150, t, t + 100);
        float up = settings.getBrightness();
        assertTrue(up > 50f);
        assertEquals(up / 100, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        t = SystemClock.uptimeMillis();
        // The same 100 px downward brings the value back to exactly 50, so equal swipes up and
        // down cancel out.
        touch(MotionEvent.ACTION_DOWN, 150, 150, t, t);
        touch(MotionEvent.ACTION_MOVE, 150, 250, t, t + 50);
        touch(MotionEvent.ACTION_UP, 150, 250, t, t + 100);
        assertEquals(50f, settings.getBrightness(), 0.01f);
    }

    @Test
    public void doubleTapTogglesTheFlashlightOnceTheCameraIsAllowed() throws Exception {
        // The device reports a flash, but the camera permission is not yet granted.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        start(launcher());
        // Without the permission, the double tap shows a dialog and no flashlight.
        doubleTap();
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        assertNull(overlay());

        // Once the permission is granted and the dialog dismissed, a double tap shows the
        // flashlight overlay, and the next one hides it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        asked.dismiss();
        doubleTap();
        assertTrue(overlay() instanceof FlashLightFragment);
        assertTrue(overlay().isVisible());

        doubleTap();
        assertFalse(overlay() instanceof FlashLightFragment && overlay().isVisible());
    }

    @Test
    public void buttonsFadeAfterSixIdleSecondsAndComeBackOnATouch() throws Exception {
        start(launcher());
        View settingsButton = activity.findViewById(R.id.btnSettings);
        // After three idle seconds the settings button is still opaque, or not yet animated.
        settle(3000);
        assertTrue(settingsButton.getAnimation() == null || finalAlpha(settingsButton.getAnimation()) == 1f);
        // Six seconds in all: the fade has ended at alpha 0 and the window is in low-profile mode.
        settle(3000);
        assertEquals(0f, finalAlpha(settingsButton.getAnimation()), 0.001f);
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, activity.getWindow().getDecorView().getSystemUiVisibility());

        long t = SystemClock.uptimeMillis();
        // A single tap brings the buttons back to full alpha and clears every system UI flag.
        touch(MotionEvent.ACTION_DOWN, 150, 200, t, t);
        touch(MotionEvent.ACTION_UP, 150, 200, t, t + 50);
        assertEquals(1f, finalAlpha(settingsButton.getAnimation()), 0.001f);
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void ringingAlarmShowsSnoozeAndStop() throws Exception {
        Alarm alarm = Alarm.newBuilder().setHour(7).setMinute(30).setSnooze(5).setActive(true).build();
        alarm.save();
        // The cast stores the extra as a long; getLongExtra would give its default for an int
        // extra.
        start(launcher().putExtra("alarm_id", (long) alarm.getId()));

        // An alarm id at start shows the snooze and stop buttons as the overlay and hides the
        // footer.
        assertTrue(overlay() instanceof AlarmButtonsFragment);
        View snooze = activity.findViewById(R.id.btnAlarmSnooze);
        View stop = activity.findViewById(R.id.btnAlarmDismiss);
        assertEquals(View.VISIBLE, snooze.getVisibility());
        assertEquals(View.VISIBLE, stop.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.panelFooter).getVisibility());

        // Stop removes the overlay and brings the footer back.
        stop.performClick();
        settle(1000);
        assertFalse(overlay() != null && overlay().isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panelFooter).getVisibility());
    }

    @Test
    public void firstStartAsksConsentThenShowsTheGuide() throws Exception {
        // Both first-start presets are undone, so consent comes first and the guide waits behind
        // it.
        settings.setLocationPermission(false);
        settings.putFlag("guide_screen_was_closed", false);
        start(launcher());
        Fragment consent = activity.getSupportFragmentManager().findFragmentByTag("POPOVER");
        assertTrue(consent.isVisible());
        assertNull(overlay());

        // Agreeing marks location as applied and requests coarse location; only then is the guide
        // shown.
        consent.getView().findViewById(R.id.positive_btn).performClick();
        settle(1000);
        assertTrue(settings.isLocationPermissionApplied());
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(overlay() instanceof GuideFragment);
        assertTrue(overlay().isVisible());

        // Closing the guide is recorded through GuideScreen.
        activity.findViewById(R.id.guide_close).performClick();
        settle(500);
        assertFalse(overlay() != null && overlay().isVisible());
        assertTrue(GuideScreen.wasClosed());
    }

    @Test
    public void promoCardsShowAtTheirLaunchCounts() throws Exception {
        settings.putFlag("card_nightstand", true);
        settings.putFlag("card_sleeptimer", true);
        AppSessionTracker.getInstance().onSessionStop();
        // Launch counts and expected cards pair up by index: 6 shows the nightstand card, 7 none,
        // and 10 the sleep timer card.
        int[] launches = {6, 7, 10};
        CardDialogFragment.CardType[] cards = {CardDialogFragment.CardType.NIGHTSTAND, null, CardDialogFragment.CardType.SLEEP_TIMER};
        for (int i = 0; i < launches.length; i++) {
            // The stored count is one below each of these, as the start itself counts as a launch.
            settings.putInt("app_clean_launches", launches[i] - 1);
            start(launcher());
            Fragment card = activity.getSupportFragmentManager().findFragmentByTag("card");
            if (cards[i] == null) {
                assertNull(card);
            } else {
                assertEquals(cards[i], ((CardDialogFragment) card).getCardType());
            }
            // Destroyed and nulled inside the loop, so each launch is a new activity and tearDown
            // has nothing left to destroy.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    // The rules the jobs rest on

    @Test
    public void cardsRecurAtTheirPeriodsAndThePreAlarmCardFollowsSaves() throws Exception {
        settings.putFlag("card_nightstand", true);
        settings.putFlag("card_sleeptimer", true);
        settings.putFlag("card_gentleprealarm", true);
        AppSessionTracker.getInstance().onSessionStop();
        start(launcher());
        CardRules rules = CardRules.getInstance();
        // The rules are read directly, with no restart, so only the stored count changes between
        // checks.
        for (int launches : new int[]{6, 12, 20, 40, 60}) {
            settings.putInt("app_clean_launches", launches);
            assertTrue(rules.shouldShowNightstandCard());
        }
        for (int launches : new int[]{10, 16, 24, 48, 72}) {
            settings.putInt("app_clean_launches", launches);
            assertTrue(rules.shouldShowSleepTimerCard());
        }
        for (int launches : new int[]{7, 13, 30, 50}) {
            settings.putInt("app_clean_launches", launches);
            assertFalse(rules.shouldShowAnyCard());
        }

        Alarm alarm = Alarm.newBuilder().setHour(6).setMinute(0).setActive(true).build();
        alarm.save();
        // Saves 1 to 14 make fourteen calls and show no card; the fifteenth call below brings the
        // pre-alarm card.
        for (int saves = 1; saves < 15; saves++) {
            rules.onSave(alarm);
        }
        settle(500);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("card"));
        rules.onSave(alarm);
        settle(500);
        CardDialogFragment card = (CardDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("card");
        assertEquals(CardDialogFragment.CardType.PRE_ALARM, card.getCardType());
        // Its action opens the alarm just saved in the editor
        card.getView().findViewById(R.id.actionBtn).performClick();
        await(() -> activity.getMenuFragment() instanceof com.brivirel.myclockfree.fragments.AlarmEditFragment);
        // The editor is opened with the saved alarm's id as its argument.
        assertEquals(alarm.getId(), activity.getMenuFragment().getExtraArguments().getLong("alarm_id"));
    }

    @Test
    public void linksAndOtherAppsOpenTheEditorOrTheAlarmList() throws Exception {
        // ACTION_SET_ALARM with 6:45 creates an alarm and opens it in the editor panel; the stored
        // hour is then checked through the id the editor holds.
        start(launcher().setAction(android.provider.AlarmClock.ACTION_SET_ALARM)
                .putExtra(android.provider.AlarmClock.EXTRA_HOUR, 6).putExtra(android.provider.AlarmClock.EXTRA_MINUTES, 45));
        await(() -> activity.getMenuFragment() instanceof com.brivirel.myclockfree.fragments.AlarmEditFragment && panelShown());
        long id = activity.getMenuFragment().getExtraArguments().getLong("alarm_id");
        assertEquals(6, new com.brivirel.myclockfree.data.AlarmDao().getAlarmById(id).getHour());
        // Each start replaces controller and activity, so the earlier one is destroyed first; the
        // last one is left to tearDown.
        controller.pause().stop().destroy();

        start(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("myclockfree://new.alarm")).setClass(app, MainActivity.class));
        await(() -> activity.getMenuFragment() instanceof com.brivirel.myclockfree.fragments.AlarmEditFragment && panelShown());
        controller.pause().stop().destroy();

        // The tap source of the next-alarm notification, as read in CoreRulesTest, opens the alarm
        // list.
        start(launcher().putExtra("deep_link_source", "alarm notification"));
        await(() -> activity.getMenuFragment() instanceof AlarmsListFragment && panelShown());
    }

    @Test
    public void theNotificationsStopActionStopsTheRingingAlarm() throws Exception {
        Alarm alarm = Alarm.newBuilder().setHour(7).setMinute(30).setSnooze(5).setActive(true).build();
        alarm.save();
        start(launcher().putExtra("alarm_id", (long) alarm.getId()));
        assertTrue(overlay() instanceof AlarmButtonsFragment);

        // The dismiss extra reaches the running activity as a new intent; it must hide the buttons
        // and stop AlarmService.
        controller.newIntent(launcher().putExtra("intent_extra_alarm_action_dismiss", true));
        settle(1000);
        assertFalse(overlay() != null && overlay().isVisible());
        assertEquals(com.brivirel.myclockfree.service.AlarmService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void anAlarmDeletedSinceItsNotificationOpensThePlainScreen() throws Exception {
        // No alarm 99 is stored, so the start shows the plain screen with the footer.
        start(launcher().putExtra("alarm_id", 99L));
        assertNull(overlay());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panelFooter).getVisibility());
    }

    @Test
    public void anAlarmDeletedWhileTheAlarmServiceRunsStillOpensTheScreen() throws Exception {
        // The shadow ActivityManager reports AlarmService as running. Even so, the unknown id
        // neither finishes the activity nor hides the footer.
        android.app.ActivityManager.RunningServiceInfo ringing = new android.app.ActivityManager.RunningServiceInfo();
        ringing.service = new ComponentName(app, com.brivirel.myclockfree.service.AlarmService.class);
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setServices(java.util.Collections.singletonList(ringing));
        start(launcher().putExtra("alarm_id", 99L));
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panelFooter).getVisibility());
    }

    @Test
    public void snoozeOrBackStopsTheRingingAndSnoozesTheAlarm() throws Exception {
        Alarm alarm = Alarm.newBuilder().setHour(7).setMinute(30).setSnooze(5).setActive(true).build();
        alarm.save();
        android.app.ActivityManager.RunningServiceInfo ringing = new android.app.ActivityManager.RunningServiceInfo();
        ringing.service = new ComponentName(app, com.brivirel.myclockfree.service.AlarmService.class);
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setServices(java.util.Collections.singletonList(ringing));
        start(launcher().putExtra("alarm_id", (long) alarm.getId()));

        // Snooze stops the alarm service and leaves the stored alarm snoozing.
        activity.findViewById(R.id.btnAlarmSnooze).performClick();
        settle(500);
        assertEquals(com.brivirel.myclockfree.service.AlarmService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertTrue(new PreAlarmAlarm(new com.brivirel.myclockfree.data.AlarmDao().getAlarmById(alarm.getId())).isSnoozing());

        // Back also stops the service but does not close the screen.
        activity.onBackPressed();
        assertEquals(com.brivirel.myclockfree.service.AlarmService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void brightnessFollowsTheSwipeLengthNotItsMoveCount() throws Exception {
        settings.setBrightness(50f);
        start(launcher());
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 150, 250, t, t);
        // Five moves, at y 230, 210, 190, 170 and 150 and timed t + 20 to t + 100 by t + 250 - y,
        // cover the same 100 px as the single move below.
        for (int y = 230; y >= 150; y -= 20) {
            touch(MotionEvent.ACTION_MOVE, 150, y, t, t + 250 - y);
        }
        touch(MotionEvent.ACTION_UP, 150, 150, t, t + 120);
        float stepped = settings.getBrightness() - 50f;

        // Reset to 50 with a new activity, so the second swipe starts from the same state.
        settings.setBrightness(50f);
        controller.pause().stop().destroy();
        start(launcher());
        t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 150, 250, t, t);
        touch(MotionEvent.ACTION_MOVE, 150, 150, t, t + 50);
        touch(MotionEvent.ACTION_UP, 150, 150, t, t + 100);
        // The two changes must match within 0.01: brightness depends on swipe distance, not on how
        // many moves report it.
        assertEquals(settings.getBrightness() - 50f, stepped, 0.01f);
    }

    @Test
    public void aCameraRefusedForGoodLeadsToTheAppSettings() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        start(launcher());
        // A denied camera result under request code 2 is fed straight to the activity, which
        // answers with a snackbar.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        settle(500);
        // The snackbar's action opens a dialog explaining the camera need, and its positive button
        // opens this app's details page in the system settings.
        activity.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        settle(500);
        android.app.AlertDialog settingsDialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_clarification_camera), shadowOf(settingsDialog).getMessage());
        settingsDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle(500);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals("package:" + app.getPackageName(), opened.getDataString());

        // From now on a double tap goes straight to the snackbar, with no system prompt
        doubleTap();
        // No permission request has been made at all, so null here shows that the system prompt
        // was skipped.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(View.VISIBLE, activity.getWindow().getDecorView().findViewById(R.id.snackbar_text).getVisibility());
    }
}
