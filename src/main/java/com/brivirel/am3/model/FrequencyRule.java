/*
 * Parses a named frequency rule with a count, limit and duration from JSON and pairs it with a
 * position given by the caller.
 */
package com.brivirel.am3.model;

import com.brivirel.am3.util.Logger2;

import org.json.JSONObject;

public class FrequencyRule {
    private String name;
    private int count;
    private int limit;
    private long duration;
    private int position;

    /**
     * Missing keys give an empty name and zeros; any exception is logged and makes the method
     * return null.
     */
    public static FrequencyRule parse(JSONObject obj, int position) {
        FrequencyRule rule = null;
        try {
            rule = new FrequencyRule();
            rule.name = obj.optString("_0977fe9e2592ea2fa952774ee47695e1");
            rule.count = obj.optInt("_129dec13776a9a18292b4f8e2135f976");
            rule.limit = obj.optInt("_b375a87abd1d457d18fc2acbcfae53d4");
            rule.duration = obj.optLong("_dbe7c2a384bbb1a3cb82743728a4cfc2");
            // position comes from the argument rather than the JSON, so the caller decides where
            // the rule sits.
            rule.position = position;
        } catch (Exception e) {
            Logger2.logError(e);
            rule = null;
        }
        return rule;
    }

    // getters
    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public int getLimit() {
        return limit;
    }

    public int getPosition() {
        return position;
    }
}
