/*
 * Holds the number of shakes needed to dismiss an alarm and reads and writes it under the "shakes"
 * JSON key.
 */
package com.brivirel.myclockfree.dismiss.shake;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakeSettings {
    /**
     * Zero until reset or loadFromJson runs; both use five when no value is stored.
     */
    private int shakeCount;

    public void setShakeCount(int shakeCount) {
        this.shakeCount = shakeCount;
    }

    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("shakes", shakeCount);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    public void loadFromJson(JSONObject json) {
        shakeCount = json.optInt("shakes", 5);
    }

    public void reset() {
        shakeCount = 5;
    }

    public int getShakeCount() {
        return shakeCount;
    }
}
