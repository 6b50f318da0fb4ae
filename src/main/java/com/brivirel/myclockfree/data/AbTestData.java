/*
 * Holds the A/B test unit assigned to this install, persisted in a private SharedPreferences file
 * so it survives restarts. A single lazily created instance loads every field from preferences in
 * its constructor. update writes a new unit received as JSON under the same keys and reloads it,
 * while onSessionStart increments a session count stored separately. shouldShowAbTest combines
 * market, ad-free and install checks with the stored completion flag, and each load dumps the
 * fields to the debug log.
 */
package com.brivirel.myclockfree.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivirel.myclockfree.ClockApplication;
import com.brivirel.myclockfree.Const;
import com.brivirel.myclockfree.utils.AppLog;
import com.brivirel.myclockfree.utils.UserVersionStatus;

import java.util.HashMap;

import org.json.JSONObject;

public class AbTestData {
    private static final String CACHE_DOMAIN = "AB_TEST_UNIT";
    /**
     * Persisted under sessions_count, apart from the unit keys, so update never resets it.
     */
    private int sessionsCount = 0;

    private static final String PREF_NAME = "ab_test_data";
    private static final String PREF_GROUP_NAME = "group_name";
    private static final String PREF_IS_COMPLETE = "is_complete";
    private static final String PREF_WEIGHT = "weight";
    private static final String PREF_COMPLETE_ON_START_SESS = "sessions_to_show_on_start_event";
    private static final String PREF_COMPLETE_ON_CUSTOM_EVENT = "sessions_to_show_on_custom_event";
    private static final String PREF_LD_COMPLETE_EVENT = "ld_track_id";
    private static final String PREF_SESSIONS_COUNT_KEY = "sessions_count";

    private String groupName;
    private int weight;
    private boolean complete;
    private int sessionsToShowOnStart;
    private int sessionsToShowOnCustom;
    private String ldTrackId;

    private final SharedPreferences prefs;

    /**
     * The checks run left to right and stop at the first false one, so the singleton and its
     * preferences are touched only when the market, ad-free and fresh-install checks all pass.
     */
    public static boolean shouldShowAbTest() {
        return Const.isGoogleMarket() && !Const.isOemMarket() && !ClockApplication.getInstance().isAdFree() &&
                !UserVersionStatus.getInstance().isFreshInstall() &&
                AbTestData.getInstance().isComplete();
    }

    private HashMap<String, JSONObject> cache = new HashMap<String, JSONObject>();

    private static AbTestData instance;

    private AbTestData() {
        prefs = ClockApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        load();
    }

    /**
     * Creates the instance on the first call; later calls return the same object with its loaded
     * fields.
     */
    public static AbTestData getInstance() {
        return instance != null ? instance : (instance = new AbTestData());
    }

    /**
     * Missing keys fall back to null strings, false and zero, so a fresh install starts with no
     * group and complete false.
     */
    private void load() {
        groupName = prefs.getString(PREF_GROUP_NAME, null);
        complete = prefs.getBoolean(PREF_IS_COMPLETE, false);
        weight = prefs.getInt(PREF_WEIGHT, 0);
        sessionsToShowOnStart = prefs.getInt(PREF_COMPLETE_ON_START_SESS, 0);
        sessionsToShowOnCustom = prefs.getInt(PREF_COMPLETE_ON_CUSTOM_EVENT, 0);
        ldTrackId = prefs.getString(PREF_LD_COMPLETE_EVENT, null);
        sessionsCount = prefs.getInt(PREF_SESSIONS_COUNT_KEY, 0);

        logDump();
    }

    /**
     * Stores the test unit that the remote settings assign (its keys are those of the stored
     * file) and reads it back.
     */
    public void update(JSONObject unit) {
        // A key absent from the JSON is written as its default; e.g. a unit without weight stores
        // 0 and replaces any earlier weight.
        prefs.edit()
                .putString(PREF_GROUP_NAME, unit.optString(PREF_GROUP_NAME, null))
                .putBoolean(PREF_IS_COMPLETE, unit.optBoolean(PREF_IS_COMPLETE, false))
                .putInt(PREF_WEIGHT, unit.optInt(PREF_WEIGHT, 0))
                .putInt(PREF_COMPLETE_ON_START_SESS, unit.optInt(PREF_COMPLETE_ON_START_SESS, 0))
                .putInt(PREF_COMPLETE_ON_CUSTOM_EVENT, unit.optInt(PREF_COMPLETE_ON_CUSTOM_EVENT, 0))
                .putString(PREF_LD_COMPLETE_EVENT, unit.optString(PREF_LD_COMPLETE_EVENT, null))
                .apply();
        // Reloading right after apply sees the new values because apply updates the in-memory
        // preferences at once and writes to disk in the background; load also logs the new dump.
        load();
    }

    public void logDump() {
        AppLog.logDebug(CACHE_DOMAIN, this.toString());
    }

    public boolean isComplete() {
        return complete;
    }

    public void onSessionStart() {
        // Counts one more session and saves it with apply, so the in-memory count and the file
        // stay equal.
        sessionsCount++;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_SESSIONS_COUNT_KEY, sessionsCount);
        editor.apply();
        AppLog.logDebug(CACHE_DOMAIN, "SESSIONS COUNT: " + sessionsCount);

        //log current variation
        AppLog.logDebug(CACHE_DOMAIN, "WINNER: " + groupName + " STATUS:" +
                (isComplete() ? " DONE" : " UNDONE"));
    }

    public String getLdTrackId() {
        return ldTrackId;
    }

    /**
     * Builds a multiline debug dump of the group name and unit parameters; the session count is
     * not part of it.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("\n");
        sb.append("AB TEST UNIT (VAR DUMP)\n");
        sb.append("GROUP NAME: ").append(groupName).append("\n");
        sb.append("PARAMS").append("========================================").append("\n");
        sb.append("weight: ").append(weight).append("\n");
        sb.append("isComplete: ").append(complete).append("\n");
        sb.append("sessions_to_show_on_start_event: ").append(sessionsToShowOnStart).append("\n");
        sb.append("sessions_to_show_on_custom_event: ").append(sessionsToShowOnCustom).append("\n");
        sb.append("ld_track_id: ").append(ldTrackId).append("\n");
        sb.append("==============================================").append("\n");
        return sb.toString();
    }
}
