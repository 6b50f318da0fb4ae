/*
 * Holds the math challenge's difficulty level and problem count, and converts them to and from the
 * JSON stored on the alarm.
 */
package com.brivirel.myclockfree.dismiss.math;

import org.json.JSONException;
import org.json.JSONObject;

public class MathSettings {

    private final static int DEFAULT_ITERATIONS = 1;


    private int level;
    private int iterations;

    public MathSettings() {
        reset();
    }

    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("level", level);
            json.put("iterations", iterations);
            return json;
        } catch (JSONException e) {
            // A caller that calls toString on this result throws when null is returned.
            return null;
        }
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void loadFromJson(JSONObject json) {
        // Missing keys fall back to level 0 and one problem, the same values reset uses.
        level = json.optInt("level", 0);
        iterations = json.optInt("iterations", 1);
    }

    public void reset() {
        level = 0;
        iterations = DEFAULT_ITERATIONS;
    }

    // The iteration count is fixed; the argument is ignored.
    public void setIterations(int iterations) {
        this.iterations = DEFAULT_ITERATIONS;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Returns the constant, not the stored iterations field.
     */
    public int getDefaultIterations() {
        return DEFAULT_ITERATIONS;
    }
}
