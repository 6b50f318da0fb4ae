/*
 * Opens the settings panel from the main screen and checks that each choice reaches the running
 * clock: the face that ClockSV's render thread draws, the window's brightness, flags and
 * orientation, the store link and the billing request. start clears the ClockSkins singleton,
 * marks the location permission as granted, builds MainActivity and tells the clock surface it was
 * created. stop destroys that surface and closes the data store, so each test gets a fresh main
 * screen. List rows are opened with touch events aimed at a row's centre, and settle moves the
 * main looper 1.6 s forward in steps with short real sleeps between them.
 */
package com.brivirel.myclockfree.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.brivirel.myclockfree.timers.TimerBindings;
import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.activity.MainActivity;
import com.brivirel.myclockfree.utils.ClockSkins;
import com.brivirel.myclockfree.view.ClockDrawThread;
import com.brivirel.myclockfree.view.ClockSV;
import com.brivirel.myclockfree.view.ClockView;
import com.brivirel.myclockfree.view.ThinlineClock;
import com.brivirel.myclockfree.view.WordyClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings reached from the main screen's settings button, and their effect on the screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private ClockApplication app;
    private MainActivity activity;
    private ClockSV clock;

    /**
     * Four rounds of 400 ms of looper time and 50 ms of real sleep add up to 1.6 s of looper time,
     * so delayed posts run while other threads get real time to post back.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /**
     * getDeclaredField does not search superclasses, so type must be the class that declares the
     * field, for example ClockView for hourMode even when the face is a subclass.
     */
    static Object field(Object target, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /** The face the main screen's clock surface draws. */
    private ClockView face() throws Exception {
        // The drawn face belongs to the render thread kept in ClockSV's private renderThread
        // field.
        return ((ClockDrawThread) field(clock, ClockSV.class, "renderThread")).getClockView();
    }

    @Before
    public void start() throws Exception {
        app = ClockApplication.getInstance();
        // The skins singleton is cleared so each test's activity builds it again instead of
        // reusing one from an earlier test.
        Field skins = ClockSkins.class.getDeclaredField("instance");
        skins.setAccessible(true);
        skins.set(null, null);
        TimerBindings.install(app);
        // past the first start's location permission step
        ClockApplication.getSharedStorage().setLocationPermission(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        clock = activity.findViewById(R.id.clockSV);
        // the host makes no surface, so the clock is told it has one
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(clock)).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that registers or removes callbacks during the call
        // cannot break the loop with a ConcurrentModificationException.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        settle();
    }

    private void openSettings() throws InterruptedException {
        activity.findViewById(R.id.btnSettings).performClick();
        settle();
    }

    @After
    public void stop() {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(clock)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
        }
        app.getDataStore().close();
    }

    public static void touch(View target, View row) throws InterruptedException {
        // getX and getY are relative to the parent, so target must be the row's parent. A row at
        // y=300 with a height of 100 is hit at y=350.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a tap, not a drag or a long press.
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * Scrolling first lets the list bind a view holder for the position; for a row that is not
     * laid out, findViewHolderForAdapterPosition returns null.
     */
    public static View row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void openFunction(int position) throws InterruptedException {
        // Settings are opened only when the functions list is not on screen yet.
        if (activity.findViewById(R.id.rvFunctions) == null) openSettings();
        RecyclerView functions = activity.findViewById(R.id.rvFunctions);
        touch(functions, row(functions, position));
    }

    private void tapOption(int position) throws InterruptedException {
        ListView options = activity.findViewById(R.id.displayOptList);
        // The position is passed as the item id too. getChildAt indexes the views on screen, so
        // this holds only while the list is not scrolled.
        options.performItemClick(options.getChildAt(position), position, position);
        settle();
    }

    @Test
    public void choosingAFaceInSettingsChangesTheMainClock() throws Exception {
        openSettings();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        settle();
        RecyclerView clocks = activity.findViewById(R.id.rvClock);
        // Row 7 is stored as clock config 8 and draws a WordyClock; row 5 draws a ThinlineClock.
        touch(clocks, row(clocks, 7));
        assertEquals(8, ClockApplication.getSharedStorage().getClockConfig());
        assertTrue(face() instanceof WordyClock);
        touch(clocks, row(clocks, 5));
        assertTrue(face() instanceof ThinlineClock);
    }

    @Test
    public void displayOptionsTakeEffect() throws Exception {
        openFunction(3);
        // The current values are read first, so each option is checked as a flip whatever its
        // default is.
        boolean seconds = face().getShowSeconds(), weekDays = face().getShowWeekDays();
        int hourMode = (int) field(face(), ClockView.class, "hourMode");
        tapOption(0);
        assertEquals(!seconds, face().getShowSeconds());
        tapOption(1);
        assertEquals(!weekDays, face().getShowWeekDays());
        tapOption(3);
        // hourMode flips between 0 and 1, so 1 - hourMode turns 0 into 1 and 1 into 0.
        assertEquals(1 - hourMode, field(face(), ClockView.class, "hourMode"));

        // swiping changes the brightness only while the option is on
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        // After the first tap on option 5, setScreenBrightness(40) leaves the brightness
        // unchanged. After the second tap, 40 becomes 0.4 in the window attributes.
        tapOption(5);
        activity.setScreenBrightness(40);
        assertEquals(brightness, activity.getWindow().getAttributes().screenBrightness, 0);
        tapOption(5);
        activity.setScreenBrightness(40);
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.001);

        tapOption(7);
        AlertDialog rotation = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 of the rotation dialog selects sensor landscape.
        rotation.getListView().performItemClick(null, 2, 2);
        settle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void nightstandScreenTurnsOffAfterTheChosenInterval() throws Exception {
        openFunction(4);
        tapOption(6);
        AlertDialog intervals = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the interval dialog must be the 10-minute choice that the wait below relies
        // on.
        intervals.getListView().performItemClick(null, 0, 0);
        settle();
        // the next touch starts the idle countdown with the chosen 10 minutes
        long t = SystemClock.uptimeMillis();
        // The touch goes through the activity's own dispatchTouchEvent, and right after it the
        // window keeps the screen on.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Ten minutes of looper time pass with no further touch, after which the keep-screen-on
        // flag must be cleared.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MINUTES);
        assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    /** Billing that notes the purchases asked for. */
    static class Billing extends BillingProcessor {
        /**
         * purchase records each product id it is asked for and returns false without calling the
         * parent, so no purchase flow starts.
         */
        final List<String> asked = new ArrayList<>();
        Billing(ClockApplication app) { super(app, null, null); }
        @Override public boolean purchase(Activity activity, String productId) { asked.add(productId); return false; }
    }

    @Test
    public void functionEntriesRateAndRemoveAds() throws Exception {
        Billing billing = new Billing(app);
        // The app's private billing processor is replaced by reflection so the remove-ads entry
        // reaches this recorder.
        Field f = ClockApplication.class.getDeclaredField("billingProcessor");
        f.setAccessible(true);
        f.set(app, billing);
        openFunction(6);
        // Function 6 opens the store page for the app's package.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.brivirel.myclock", store.getDataString());
        openFunction(5);
        // Function 5 must ask for exactly one purchase, the remove-ads product.
        assertEquals(Arrays.asList(Const.removeAdsSku), billing.asked);
    }

    @Test
    public void nightstandCardOpensTheClockTab() throws Exception {
        android.os.Bundle args = new android.os.Bundle();
        // With the open-skins argument the settings tab must start on page 1, the clock-face page.
        args.putBoolean("intent_extra_open_skins", true);
        activity.openFragment(new SettingsTabFragment().withArguments(args), null);
        settle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
    }
}
