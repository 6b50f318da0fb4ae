/*
 * Static helpers shared by the premium and timer Robolectric tests: they swap the application's
 * billing processor by reflection, set up a returning user, run the main looper until posted and
 * background work has had its turn, find and tap visible text, and start the main screen with its
 * timer services bound. The two billing subclasses build on each other: one records every purchase
 * request, and the other also reports the remove-ads product as bought. The reflection helpers
 * read a field found anywhere up a class chain, but write only a field declared on the named
 * class, static ones included when the target is null. The tests install billing before they start
 * the main screen.
 */
package com.brivirel.myclockfree.premium;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.brivirel.myclockfree.timers.TimerBindings;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers of the premium part. Paid is set here alone: the billing stand-in never sells.
 */
final class Premium {

    private Premium() {
    }

    /** Billing that records the purchases asked for and answers them as the stand-in does. */
    static class RecordingBillingProcessor extends BillingProcessor {
        /**
         * Product ids in call order, duplicates kept, so a test comparing against a one-element
         * list also proves there was exactly one request.
         */
        final List<String> asked = new ArrayList<>();

        RecordingBillingProcessor(ClockApplication app) {
            super(app, null, null);
        }

        @Override
        public boolean purchase(Activity activity, String productId) {
            // The id is recorded before the call to the parent, so it stays in the list even if
            // that call throws.
            asked.add(productId);
            return super.purchase(activity, productId);
        }
    }

    /** Billing that reports the ads removed, as after a completed purchase. */
    private static class PaidBillingProcessor extends RecordingBillingProcessor {
        PaidBillingProcessor(ClockApplication app) {
            super(app);
        }

        @Override
        public boolean isPurchased(String productId) {
            // True for the remove-ads product alone; any other id, null included, reports not
            // bought.
            return Const.removeAdsSku.equals(productId);
        }
    }

    static RecordingBillingProcessor setPaid(ClockApplication app) throws Exception {
        // Typed as the recording class so a test can also check that a paid user asks for nothing.
        return setBilling(app, new PaidBillingProcessor(app));
    }

    static <T extends BillingProcessor> T setBilling(ClockApplication app, T billing) throws Exception {
        set(ClockApplication.class, app, "billingProcessor", billing);
        return billing;
    }

    /** A user who has run the app before and answered the location question. */
    static void returningUser(ClockApplication app) {
        // commit writes synchronously, so the count is already stored when the activity starts and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("app_run_count", 1).commit();
        // Granting both location permissions lets a check on either of them succeed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Lets the main thread run, background work included, for the given time. */
    static void settle(long millis) throws InterruptedException {
        // Twenty rounds of idle plus a 10 ms sleep give other threads about 200 ms of real time to
        // post results back to the main looper; idleFor then moves the simulated clock forward,
        // running delayed tasks that fall due within the given time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static TextView findText(View view, String text) {
        // A match needs the exact characters and a view that isShown, meaning it and all its
        // ancestors are visible; buttons count because Button extends TextView. The search is
        // depth-first in child order, a parent is checked before its children, and null comes back
        // when nothing matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list row that shows the text, as a finger does. */
    static void tapRow(View screen, String text) throws InterruptedException {
        View row = findText(screen, text);
        // Climbs from the matched text to the row item, which is the direct child of the
        // RecyclerView, because the row's bounds are given in the list's coordinates.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        RecyclerView list = (RecyclerView) row.getParent();
        // The centre of the row in list coordinates, for example left 0 and width 1080 with top
        // 200 and height 120 give x 540 and y 260.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point only 50 ms apart read as a short tap, and sending them to
        // the list lets its own touch handling find the row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Gives the click handler and any screen it opens time to run.
        settle(500);
    }

    /** Drops a singleton that still holds an earlier test's application. */
    static void reset(Class<?> type, String field) throws Exception {
        set(type, null, field, null);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object target, String name) throws Exception {
        // Walks from the runtime class up through its superclasses, so the nearest declaration
        // wins; when even the top class lacks the name, its NoSuchFieldException is rethrown. The
        // cast is unchecked, so a wrong type shows up as a ClassCastException at the caller.
        for (Class<?> type = target.getClass(); ; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(target);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /**
     * Looks only on the given class; a null target writes a static field.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** The main screen, with the timer services it binds. */
    static ActivityController<MainActivity> startMain(ClockApplication app, Intent intent) {
        // The bindings go in before the activity is built, so the services it binds to are already
        // registered.
        TimerBindings.install(app);
        // setup drives the activity through create, start, resume and making it visible; the idle
        // after it runs work those steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Polls up to 300 times with a 10 ms sleep, about three seconds of real time, then asserts
     * once more, so a condition that never holds fails the test instead of hanging it.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
