/*
 * Reports user actions as named analytics events. Each log method builds a Bundle of string or int
 * parameters and sends it through a Facebook AppEventsLogger created for that call; several also
 * pass the same name and Bundle to Analytics.logBundleEvent. prealarmCount is shared static state:
 * logPrealarmRegistered increments it, and logGentlePrealarmFired reports it and then resets it.
 * logInstallSource runs only while a flag in shared storage is unset. Purchases go through
 * logPurchase2 in USD, and deeplink starts go to a separate SDK event logger.
 */
package com.brivirel.myclockfree.utils;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivirel.android.BrivirelSdk;
import com.brivirel.android.event.EventLogger;
import com.brivirel.android.event.manual.StartFromDeeplinkEvent;
import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.analytics.Analytics;
import com.brivirel.myclockfree.data.Alarm;
import com.brivirel.myclockfree.dismiss.DismissAlarmType;
import com.brivirel.myclockfree.fragments.CardDialogFragment;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookEvents {

    /**
     * Counts prealarm registrations since the last fired prealarm event. It is kept in memory
     * only, so it restarts at zero with the process.
     */
    private static int prealarmCount = 0;

    @Deprecated
    public static void reserved(){

    }


    /**
     * Logs a purchase in USD. Any exception is caught and passed to ThrowableExtension.printStackTrace, so
     * the caller never sees it.
     */
    public static void logPurchase2(double value){
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(ClockApplication.getAppContext());
            logger.logPurchase(BigDecimal.valueOf(value), Currency.getInstance("USD"));
        } catch (Exception ex){
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
        }
    }

    @Deprecated
    public static void reservedPermission(int permissionId, boolean permissionResult){

    };


    /**
     * Maps ids 1 to 3 to parameter names. Any other id yields null, which the permission loggers
     * then use as the Bundle key.
     */
    private static String permissionName(int permission) {
        String permName = null;
        switch (permission) {
            case 1:
                permName = "Media Access";
                break;
            case 2:
                permName = "Camera Access";
                break;
            case 3:
                permName = "Location Services";
                break;
        }
        return permName;
    }


    @Deprecated
    public static void reservedString(String localeName){

    }

    public static void logAlarmSaved(Alarm alarm) {

        AppEventsLogger logger = AppEventsLogger.newLogger(ClockApplication.getAppContext());
        Bundle params = new Bundle();
        params.putString("Status", alarm.isActive() ? "Enabled" : "Disabled");
        params.putString("New Or Edited", alarm.isNew()  ? "New" : "Edited");
        params.putString("Gentle Prealarm", alarm.isPreAlarm() ? "Enabled" : "Disabled");
        // Any dismiss type other than MATH or SHAKE is reported as "Stop".
        String methodValue = alarm.getDismissType() == DismissAlarmType.MATH.value ? "Math" :
                                alarm.getDismissType() == DismissAlarmType.SHAKE.value ? "Shake" : "Stop";
        params.putString("Stop Method", methodValue);

        // Sent to both Facebook and Analytics with the same Bundle.
        logger.logEvent("Alarm Saved", params);
        Analytics.logBundleEvent("Alarm Saved", params);

        AppLog.logDebug("FACEBOOK_LOG", "onAlarmSaved " + params.toString());
    }


    public static void logCardAction(CardDialogFragment.CardType type, boolean clicked){
        AppEventsLogger logger = AppEventsLogger.newLogger(ClockApplication.getAppContext());
        Bundle params = new Bundle();
        // All card types share one event name, and the Bundle key tells them apart. NIGHTSTAND
        // uses its own key, while SLEEP_TIMER and PRE_ALARM both use "Status".
        String key = "Promo Messages";

        if (type == CardDialogFragment.CardType.NIGHTSTAND) {
            params.putString("Nightstand", clicked ? "clocks" : "ok");
        }
        else if (type == CardDialogFragment.CardType.SLEEP_TIMER) {
            params.putString("Status", clicked ? "sleep timer" : "ok");
        }
        else if (type == CardDialogFragment.CardType.PRE_ALARM) {
            params.putString("Status", clicked ? "enable prealarm" : "ok");
        }

        // Any other card type still logs this event, with an empty Bundle.
        logger.logEvent(key, params);
        Analytics.logBundleEvent(key, params);

        AppLog.logDebug("FACEBOOK_LOG", "onCardAction " + params.toString());
    }

    public static void logSleepTimerStarted(String audioSourceName){
        AppEventsLogger logger = AppEventsLogger.newLogger(ClockApplication.getAppContext());
        Bundle params = new Bundle();
        params.putString("Music Source", audioSourceName);
        // Shares the "Nightstand" event name with logNightstand, but only this one carries "Music
        // Source". Neither of them goes to Analytics.
        logger.logEvent("Nightstand", params);
        AppLog.logDebug("FACEBOOK_LOG", "onSleepTimerStarted " + audioSourceName);
    }

    public static void logTimerAction(String timerDurationString, boolean wasStoppedBeforeTime, boolean wasFired){
        AppEventsLogger logger = AppEventsLogger.newLogger(ClockApplication.getAppContext());
        Bundle params = new Bundle();
        params.putString("Duration", timerDurationString);

        // Stopping early takes precedence over firing; when both are false, only Duration is sent.
        if (wasStoppedBeforeTime) {
            params.putString("Stopped beforetime", "Yes");
        }
        else if (wasFired) {
            params.putString("Fired", "Yes");
        }
        logger.logEvent("Timer", params);
        Analytics.logBundleEvent("Timer", params);
        AppLog.logDebug("FACEBOOK_LOG", "onTimerAction " + params.toString());
    }

    public static void logNightstand(){
        AppEventsLogger logger = AppEventsLogger.newLogger(ClockApplication.getAppContext());
        Bundle params = new Bundle();
        logger.logEvent("Nightstand", params);
        AppLog.logDebug("FACEBOOK_LOG", "onNightStand");
    }

    public static void logPermissionInUse(int permissionID, boolean permissionStatus){
        // Logs only on API level 23 and above, where runtime permissions exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppLog.logDebug("FACEBOOK_LOG", "onPermissionInUse");
            AppEventsLogger logger = AppEventsLogger.newLogger(ClockApplication.getAppContext());
            Bundle params = new Bundle();
            String permName = permissionName(permissionID);
            params.putString(permName, permissionStatus ? "Yes" : "No");

            logger.logEvent("Permissions in Use", params);
        }
    }

    public static void logAlarmStopped(Alarm alarm){
        AppEventsLogger logger = AppEventsLogger.newLogger(ClockApplication.getAppContext());
        Bundle params = new Bundle();
        // The snooze count is sent as a string, not an int.
        params.putString("Number of Snoozes", String.valueOf(alarm.getSnoozeCounter()));
        logger.logEvent("Alarm Stopped", params);
        AppLog.logDebug("FACEBOOK_LOG", "onAlarmStopped " + alarm.getSnoozeCounter());
    }

    public static void logSkinUsed(String skin){
        // Normalizes the skin name, for example "dark  neon" becomes "Dark Neon".
        String name = capitalizeWords(skin);
        AppEventsLogger logger = AppEventsLogger.newLogger(ClockApplication.getAppContext());
        Bundle params = new Bundle();
        params.putString("Skin", name);
        logger.logEvent("Skin Used", params);
        AppLog.logDebug("FACEBOOK_LOG", "onSkinUsed " + name);
    }


    public static void logLowBatteryAlert(){
        AppEventsLogger logger = AppEventsLogger.newLogger(ClockApplication.getAppContext());
        Bundle params = new Bundle();
        logger.logEvent("Battery Alert", params);
        Analytics.logBundleEvent("Battery Alert", params);
        AppLog.logDebug("FACEBOOK_LOG", "onLowBatteryAlert");
    }


    public static void logPermissionStart(int permissionID, boolean permissionStatus){
        // Uses the same API level check and Bundle shape as logPermissionInUse, under a different
        // event name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppLog.logDebug("FACEBOOK_LOG", "onPermissionStart");
            AppEventsLogger logger = AppEventsLogger.newLogger(ClockApplication.getAppContext());
            Bundle params = new Bundle();
            String permName = permissionName(permissionID);
            params.putString(permName, permissionStatus ? "Yes" : "No");
            logger.logEvent("Permissions on Start", params);
        }
    }

    public static void logPrealarmRegistered(){
        // Only counts and logs locally; the total is sent later by logGentlePrealarmFired.
        prealarmCount++;
        AppLog.logDebug("FACEBOOK_LOG", "REGISTER_PREALARM " + prealarmCount);
    }

    public static void logDeeplinkStart(String deeplink){
        EventLogger eventLogger = BrivirelSdk.getInstance().getAppEventsLogger();
        StartFromDeeplinkEvent manualEvent = new StartFromDeeplinkEvent(deeplink);
         // Registering the event with the logger is what records it. This path does not touch
         // Facebook or Analytics.
         manualEvent.register(eventLogger);
    }

    private static String capitalizeFirst(String input) {
        // Null or empty input yields an empty string, so the empty tokens that split can produce
        // are handled.
        if (input == null || input.length() == 0) {
            return "";
        }
        // Upper-cases only the first character, using the default locale, and leaves the rest
        // unchanged. For example, "nEON" becomes "NEON".
        return input.substring(0,1).toUpperCase() + input.substring(1);
    }

    private static String capitalizeWords(String input){
        // Splits on runs of whitespace. Leading whitespace produces an empty first token that
        // becomes "", and the final trim removes it along with the space added after the last
        // word. The input must not be null, since split is called on it directly.
        String[] in = input.split("([\\s]+)");
        StringBuilder result = new StringBuilder();
        for (String aIn : in) {
            String newWord = capitalizeFirst(aIn.trim());
            result.append(newWord).append(" ");
        }
        String finalRes = result.toString();
        return finalRes.trim();
    }

    public static void logGentlePrealarmFired(){
        AppEventsLogger logger = AppEventsLogger.newLogger(ClockApplication.getAppContext());
        Bundle params = new Bundle();
        // Sent as an int and then reset to zero, so each fired event reports only the
        // registrations since the previous one.
        params.putInt("Number of Prealarms", prealarmCount);
        logger.logEvent("Gentle Prealarm Fired", params);
        Analytics.logBundleEvent("Gentle Prealarm Fired", params);
        prealarmCount = 0;
        AppLog.logDebug("FACEBOOK_LOG", "onGentlePrealarmFired " + params.toString());
    }

    public static void logInstallSource(){
        // The flag set at the end stops this method from reporting again once the install source
        // has been recorded.
        if(!ClockApplication.getSharedStorage().isInstallSourceSet()) {
            AppEventsLogger logger = AppEventsLogger.newLogger(ClockApplication.getAppContext());
            Bundle params = new Bundle();
            // Returns null when no installer is recorded for the package; that case and an empty
            // name are both reported as "undefined".
            String initiatingPackageName = ClockApplication.getAppContext().getPackageManager().getInstallerPackageName(ClockApplication.getAppContext().getPackageName());
            if ((initiatingPackageName != null) && !TextUtils.isEmpty(initiatingPackageName)) {
                params.putString("Install Source", initiatingPackageName);
            } else {
                params.putString("Install Source", "undefined");
            }
            logger.logEvent("Install Source", params);
            Analytics.logBundleEvent("Install Source", params);
            AppLog.logDebug("FACEBOOK_LOG", "trackPackageInstaller " + params.getString("Install Source"));

            ClockApplication.getSharedStorage().setInstallSource();
        }
    }


}
