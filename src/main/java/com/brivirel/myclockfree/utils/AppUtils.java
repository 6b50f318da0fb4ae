/*
 * Collects static helpers: converting dp to pixels, opening app-store pages with a fallback toast,
 * checking whether other packages are installed, tracking first run and fresh install, and
 * describing the current thread. openMarketById, rateClockApp and openClockStore all funnel into
 * openMarket, which picks its error text from the store flavour reported by Const. isFirstRun
 * relies on writeInstallationId to leave a marker file in the app's files directory.
 */
package com.brivirel.myclockfree.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.brivirel.myclock.R;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class AppUtils {

    /**
     * Overwritten on every dpToPx call, so it only ever holds the metrics of the last conversion.
     */
    private static DisplayMetrics displayMetrics;

    /**
     * Scales by the default display's density and truncates toward zero, e.g. 10 dp at density
     * 2.625 gives 26.25 and returns 26.
     */
    public static int dpToPx(int dp) {
        Display display = ((WindowManager) ClockApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return (int) (dp * displayMetrics.density);
    }

    public static ComponentName getMainAppComponent() {
        return new ComponentName("com.brivirel.weatherlive", "com.brivirel.weatherlive.activity.ActivityMain");
    }

    /**
     * The error text is chosen before anything is opened, defaulting to the first string when
     * neither of the other two flavours matches, so the toast names the store the build expects.
     */
    public static void openMarket(Context context, Uri uri) {
        String msg = context.getString(R.string.error_msg_no_market_gp);
        if (Const.isAmazonMarket()) {
            msg = context.getString(R.string.error_msg_no_market_amazon);
        } else if (Const.isSamsungMarket()) {
            msg = context.getString(R.string.error_msg_no_market_samsung);
        }

        Intent marketIntent;
        try {
            marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets a non-activity context, such as the application context, start the
            // store activity.
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException anf) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    public static void openMarketById(Context context, String appId) {
        AdjustHelper.trackCampaign();
        // The referrer query is appended only for one store flavour and only while the app is not
        // ad-free; otherwise the URI is just the details page for appId.
        Uri uri = Uri.parse("market://details?id=" + appId
                + (Const.isGoogleMarket() && !ClockApplication.getInstance().isAdFree() ? "&referrer=utm_source%3Dcom.brivirel.myclockfree%26utm_medium%3Dupsell" : ""));
        openMarket(context, uri);
    }

    /**
     * Writes a fresh random UUID as the marker's content; the stream is closed in finally even if
     * the write fails.
     */
    private static void writeInstallationId(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        try {
            String id = UUID.randomUUID().toString();
            out.write(id.getBytes());
        } finally {
            out.close();
        }
    }

    /**
     * Tries the main component first and falls back to the free one; returns true if either
     * resolves to at least one activity.
     */
    public static boolean isWeatherAppInstalled(Context context) {
        Intent intent = new Intent();
        intent.setComponent(AppUtils.getMainAppComponent());

        List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resInfos != null && !resInfos.isEmpty()) {
            return true;
        } else {
            intent.setComponent(AppUtils.getFreeAppComponent());

            resInfos = context.getPackageManager().queryIntentActivities(intent, 0);

            return !(resInfos == null || resInfos.isEmpty());
        }
    }

    public static ComponentName getFreeAppComponent() {
        return new ComponentName("com.brivirel.weatherlive.free", "com.brivirel.weatherlive.activity.ActivityMain");
    }

    /**
     * The marker file's existence is the record: only the call that creates it returns true, and
     * later calls, also after restarts, return false. The class lock keeps two callers from both
     * seeing the file missing. Any exception while writing leaves firstRun false.
     */
    public synchronized static boolean isFirstRun(Context context) {
        File installation = new File(context.getFilesDir(), "INSTALLATION");
        boolean firstRun = false;
        try {
            if (!installation.exists()) {
                writeInstallationId(installation);
                firstRun = true;
            }
        } catch (Exception e) {
        }
        return firstRun;
    }

    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            // Throws NameNotFoundException for a package that is not installed, which maps to
            // false.
            pm.getApplicationInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getRunCount() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ClockApplication.getAppContext());
        // Defaults to 0 when the key has never been stored; nothing in this class writes it.
        return preferences.getInt("app_run_count", 0);
    }

    /**
     * An app that was never updated has equal install and update times. If looking up its own
     * package fails, the default true is kept.
     */
    public static boolean isFreshInstall(Context context) {

        boolean fresh = true;
        try {
            fresh = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).firstInstallTime
                    == context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return fresh;
    }

    public static void rateClockApp(Context context) {
        Uri uri = Uri.parse("market://details?id=com.brivirel.myclock");
        AppUtils.openMarket(context, uri);
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static String describeThread() {
        Thread currentThread = Thread.currentThread();
        long threadId = currentThread.getId();
        // E.g. a thread named worker with id 12 and priority 5 in group main gives
        // worker:(id)12:(priority)5:(group)main.
        return currentThread.getName() + ":(id)" + threadId + ":(priority)" + currentThread.getPriority() + ":(group)" + currentThread.getThreadGroup().getName();
    }

    public static void openClockStore(Context context) {
        Uri uri = Uri.parse("market://details?id=com.brivirel.myclock");
        AppUtils.openMarket(context, uri);
    }
}
