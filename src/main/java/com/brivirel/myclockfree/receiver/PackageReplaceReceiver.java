/*
 * On a package broadcast about this app's own package, it resets the ads refresh time and the
 * remote settings state, starts a new remote settings load and removes the stored ETag. Broadcasts
 * about other packages are ignored.
 */
package com.brivirel.myclockfree.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.remote.AppSettingsLoader;
import com.brivirel.myclockfree.utils.AppLog;

public class PackageReplaceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.logDebug("RECEIVER_LOG", getClass().getSimpleName());
        // The data URI has the form package:<name>, so comparing it with "package:" plus this
        // app's package name keeps only broadcasts about this app.
        String uriString = intent.getData().toString();
        String packageString = "package:" + context.getPackageName();
        if (uriString.equals(packageString)) {
            AppLog.logDebug("RECEIVER_LOG", "RESET REMOTE SETTINGS TS");
            ClockApplication.getSharedStorage().setAdsRefreshTime(0l);
            ClockApplication.getSharedStorage().resetRemoteSettingsState();

            AppSettingsLoader.loadRemoteSettings();

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ClockApplication.getAppContext());
            SharedPreferences.Editor editor = settings.edit();
            // Writing null removes the ETag from the default preferences, and commit writes
            // synchronously before the receiver returns.
            editor.putString("ETag", null);
            editor.commit();
        }
    }
}
