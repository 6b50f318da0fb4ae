/*
 * Boots the manifest's application under Robolectric and builds an intent from system properties.
 * It picks the component kind from the loaded class and drives it through the matching Robolectric
 * controller or call. It then lets queued work run and prints what is left: visible texts, a
 * still-showing dialog, notifications and the latest toast. Only activities and widgets yield a
 * view, so only they produce the PNG. A class missing from the classpath ends the run early, after
 * the notifications and toast are printed.
 */
package com.brivirel.myclock;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start in its host: Robolectric creates the application of the manifest, then this
 * starts the launcher activity, or the component named by -Dstart (an activity, a service, a
 * broadcast receiver or a widget provider) with the optional -Daction and
 * -Dextras=key=value,... (true/false, 12, 12L, else text); a widget gets the initial layout
 * -Dlayout=name. It prints what the screen shows (texts, notifications, the last toast) and
 * writes target/start.png. Not a test: mvn test runs it only when asked with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application " + app.getClass().getName() + " started");
        // Installed on the application before any component is built.
        com.brivirel.myclockfree.timers.TimerBindings.install(app);
        String name = System.getProperty("start", "");
        // Without -Dstart the package's launch intent is used; with it, an explicit intent to that
        // class in this package.
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        // The default is the intent's own action, so leaving -Daction out keeps the launcher's
        // action, or none.
        intent.setAction(System.getProperty("action", intent.getAction()));
        // Pairs without '=' are skipped, which also covers the single empty string that splitting
        // an absent property gives. The key ends at the first '=', so a value may hold more of
        // them. The order of tests matters: "n=12L" matches the long pattern and stores 12L before
        // the int test is reached, "n=-3" stores int -3, "on=true" a boolean, while "True" or
        // "1.5" stay text.
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (pair.contains("=")) {
                String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
                if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
                else if (value.matches("-?\\d+L")) intent.putExtra(key, Long.parseLong(value.substring(0, value.length() - 1)));
                else if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
                else intent.putExtra(key, value);
            }
        }
        Class<?> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println(intent.getComponent().getClassName() + " is not in the build yet");
            settle();
            printOthers(app);
            return;
        }
        View screen = null;
        // A class of none of these four kinds starts nothing; the settle and printing below still
        // run.
        if (Activity.class.isAssignableFrom(cls)) {
            // setup() runs the activity through create, start, post-create, resume and visible, so
            // its views exist before the decor view is read.
            Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
            settle();
            screen = activity.getWindow().getDecorView();
        } else if (Service.class.isAssignableFrom(cls)) {
            // The arguments are start flags 0 and start id 1; a service has no view, so only
            // notifications and toasts show its effect.
            Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
        } else if (AppWidgetProvider.class.isAssignableFrom(cls)) {
            AppWidgetManager manager = AppWidgetManager.getInstance(app);
            // An absent or unknown -Dlayout name gives identifier 0 from getIdentifier.
            int layout = app.getResources().getIdentifier(System.getProperty("layout", ""), "layout", app.getPackageName());
            int id = shadowOf(manager).createWidget(cls.asSubclass(AppWidgetProvider.class), layout);
            settle();
            screen = shadowOf(manager).getViewFor(id);
        } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
            app.sendBroadcast(intent);
        }
        settle();
        if (screen != null) {
            printTexts(screen);
            // A view that never got a size has width or height 0, and createBitmap rejects zero
            // sizes, hence the floor of one pixel.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory of the test JVM.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to target/start.png");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        printOthers(app);
    }

    /** Runs what the main thread has queued, and what background work hands back to it. */
    private static void settle() throws InterruptedException {
        // Each of three rounds advances the main looper's clock by one second, running every task
        // due by then. It then sleeps 200 ms of real time, so background threads can post results
        // for the next round to run. Anything posted during the last sleep waits for a later
        // settle.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Thread.sleep(200);
        }
    }

    private static void printTexts(View view) {
        // GONE and INVISIBLE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, and every line gets the same two-space indent whatever the
        // depth.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Notifications and the last toast are on the screen too. */
    private static void printOthers(Application app) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Title and text come from the notification extras; a missing one prints as null through
        // string concatenation.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // Only the most recent toast is printed.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
