/*
 * Reads a named entry with an optional action from JSON and returns null instead of throwing when
 * parsing fails.
 */
package com.brivirel.am3.model;

import com.brivirel.am3.model.action.Action;
import com.brivirel.am3.util.Logger2;

import org.json.JSONObject;

/**
 * Data class for action entry parsing
 */
public class ActionEntry {
    private String name;
    private Action action;

    public static ActionEntry parse(JSONObject obj) {
        ActionEntry entry = null;
        try {
            entry = new ActionEntry();
            entry.name = obj.optString("_965a992a35ca6e409f4094562bc61fb6");
            // Without this object the entry keeps a null action.
            JSONObject jsonAction = obj.optJSONObject("_a1aae2f8e8770560d1937e25fb14624a");
            if (jsonAction != null) {
                entry.action = Action.parse(jsonAction);
            }
        } catch (Exception e) {
            Logger2.logError(e);
            entry = null;
        }
        return entry;
    }

    public String getName() {
        return name;
    }

    public Action getAction() {
        return action;
    }
}
