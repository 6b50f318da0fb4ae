/*
 * Fetches a remote JSON settings document and copies selected fields into the app's settings, but
 * only when the settings report that an ads refresh is due; otherwise it just posts a
 * SettingsUpdatedEvent at once. The download, the hand-off to SearchProviderImporter, the JSON
 * parsing and every settings write run as one chain on an io thread. Only the final observer runs
 * on the main thread: it stores the "ab_test" object and, on completion, stamps the refresh time
 * and posts the event. Because onError is empty, a failed fetch or parse posts no event and leaves
 * the refresh time unchanged, so the next call fetches again.
 */
package com.brivirel.myclockfree.remote;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.AppSettings;
import com.brivirel.myclockfree.data.AbTestData;
import com.brivirel.myclockfree.events.SettingsUpdatedEvent;
import com.brivirel.weather.SearchProviderImporter;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class AppSettingsLoader {

    /**
     * The remote settings file; the system property settings.server.url replaces the host, e.g.
     * http://localhost:8082 for the settings stand-in server.
     */
    private static String getSettingsUrl() {
        return System.getProperty("settings.server.url", "https://appsettings.example") + "/uploads/104/323/settings.json";
    }

    public static void loadRemoteSettings() {

        final AppSettings settings = ClockApplication.getSettings();
        // Listeners get a SettingsUpdatedEvent on both branches; here it is posted synchronously,
        // before any network work.
        if (!settings.isAdsRefreshDue()) {
            EventBus.getDefault().post(new SettingsUpdatedEvent());
        } else {
            // The blocking fetch runs inside create, so it executes on the subscribeOn io thread;
            // a NoInternetConnectionException or IOException thrown by fetch reaches onError, and
            // none of the maps run.
            Observable.<String>create(emitter -> {
                String response = ConnectionManager.getInstance()
                        .fetch(getSettingsUrl());

                emitter.onNext(response);
                emitter.onComplete();

            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    // Handle Settings
                    .map(input -> {
                        // The raw response text goes to the importer before it is parsed as JSON,
                        // so the importer sees even a body that JSONObject would reject; an
                        // exception here ends the chain.
                        SearchProviderImporter.importSettings(input);
                        return input;
                    })
                    .map(JSONObject::new)
                    .map(json -> {
                        // Each card flag defaults to true when its key is missing, so a document
                        // without these keys turns all three cards on.
                        settings.putFlag("card_nightstand", json.optBoolean("card_nightstand", true));
                        settings.putFlag("card_sleeptimer", json.optBoolean("card_sleeptimer", true));
                        settings.putFlag("card_gentleprealarm", json.optBoolean("card_gentleprealarm", true));
                        return json;
                    })
                    .map(json -> {
                        // A snooze duration the user already stored is kept; the remote default,
                        // or 0 when the key is absent, is written only the first time.
                        if (!settings.contains("kd_snooze_duration")) {
                            settings.setSnoozeDuration(json.optInt("default_snooze_duration", 0));
                        }
                        // Unlike the snooze default, both lock-prevention values are overwritten
                        // on every refresh, with 0 when the key is missing.
                        settings.setBatteryLockPrevention(json.optInt("prevent_locking_battery", 0));
                        settings.setPowerLockPrevention(json.optInt("prevent_locking_power", 0));
                        boolean secondsOff = json.optBoolean("seconds_off", false);
                        // seconds_off is inverted: true hides seconds, and a missing key (false)
                        // shows them.
                        settings.setShowSeconds(!secondsOff);
                        // settings_show_seconds is only seeded when absent; the remote value is
                        // used only when the app state allows remote defaults, otherwise the seed
                        // is true.
                        if (ClockApplication.getAppState().shouldApplyRemoteDefaults()) {
                            if (!settings.contains("settings_show_seconds")) {
                                settings.putFlag("settings_show_seconds", !secondsOff);
                            }
                        } else {
                            if (!settings.contains("settings_show_seconds")) {
                                settings.putFlag("settings_show_seconds", true);
                            }
                        }

                        return json;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        /**
                         * The A/B test unit that the settings assign ("ab_test") is stored.
                         */
                        public void handleSettings(JSONObject value) {
                            // optJSONObject gives null when the key is missing or not an object,
                            // so the stored A/B data is then left as it was.
                            JSONObject abTest = value.optJSONObject("ab_test");
                            if (abTest != null) {
                                AbTestData.getInstance().update(abTest);
                            }
                        }

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject value) {
                            handleSettings(value);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {
                            // The refresh time is recorded only after a full successful pass,
                            // which is what makes isAdsRefreshDue false until it comes due again.
                            settings.setAdsRefreshTime(System.currentTimeMillis());
                            EventBus.getDefault().post(new SettingsUpdatedEvent());
                        }
                    });
        }
    }

}
