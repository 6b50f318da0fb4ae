/*
 * Holds the badge display rules: config version, on/off state, earliest show time, days to wait
 * after install and days between shows. fromJSON and toJSON use the same lowercase keys, so a
 * stored config reads back with the same values.
 */
package com.brivirel.helpmorelib.badge;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowConfig {

    private int mVersion;
    private int mState;
    private long mStartShowDate;
    private int mDaysAfterInstall;
    private int mDaysToShowNext;

    public ShowConfig(int version, int state, long startShowDate, int daysAfterInstall, int daysToShowNext) {
        mVersion = version;
        mState = state;
        mStartShowDate = startShowDate;
        mDaysAfterInstall = daysAfterInstall;
        mDaysToShowNext = daysToShowNext;
    }

    /**
     * Missing numeric keys become 0, except state, which defaults to 1 and so leaves the badge
     * enabled; text that is not a JSON object yields null instead of throwing.
     */
    public static ShowConfig fromJSON(String jsonString) {
        ShowConfig conf = null;
        try {
            JSONObject confJson = new JSONObject(jsonString.toString());

            int version = confJson.optInt("version");
            int state = confJson.optInt("state", 1);
            // BadgeManager compares this with System.currentTimeMillis, so it is milliseconds
            // since the epoch; 0 imposes no start limit.
            long startShowDate = confJson.optLong("startshowdate");
            int daysAfterInstall = confJson.optInt("daysafterinstall");
            int daysToShowNext = confJson.optInt("daystoshownext");

            conf = new ShowConfig(version, state, startShowDate, daysAfterInstall, daysToShowNext);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return conf;
    }

    public int getDaysAfterInstall() {
        return mDaysAfterInstall;
    }

    public int getDaysToShowNext() {
        return mDaysToShowNext;
    }

    public long getStartShowDate() {
        return mStartShowDate;
    }

    public int getState() {
        return mState;
    }

    public int getVersion() {
        return mVersion;
    }

    /**
     * Only state 1 enables showing; 0 or any other value makes BadgeManager hide the badge.
     */
    public boolean isBadgeShowEnabled(){
        return mState == 1;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("version", mVersion);
            json.put("state", mState);
            json.put("startshowdate", mStartShowDate);
            json.put("daysafterinstall", mDaysAfterInstall);
            json.put("daystoshownext", mDaysToShowNext);
        } catch (JSONException e) {
            e.printStackTrace();
            // Callers get null rather than a partly filled object when a put fails.
            json = null;
        }
        return json;
    }

    @Override
    public String toString() {
        return "ShowConfig{" +
                "mVersion=" + mVersion +
                ", mState=" + mState +
                ", mStartShowDate=" + mStartShowDate +
                ", mDaysAfterInstall=" + mDaysAfterInstall +
                ", mDaysToShowNext=" + mDaysToShowNext +
                '}';
    }
}
