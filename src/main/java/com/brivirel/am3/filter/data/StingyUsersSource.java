/*
 * Holds an enabled flag, a numeric threshold and groups of strings read from an optional nested
 * config object.
 */
package com.brivirel.am3.filter.data;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StingyUsersSource extends DataSource {
    private boolean enabled;
    /**
     * Stays null when the config object or its group array is missing or empty, so callers of
     * getGroups must handle null.
     */
    private List<List<String>> groups;

    private int threshold;

    public StingyUsersSource(JSONObject obj) throws JSONException {
        super(obj);

        this.enabled = obj.optBoolean("_86e15f49a7ebec49af4c23d8f40e25a8");

        JSONObject config = obj.optJSONObject("_ea86eb841fcc1a3633c2273695409560");

        if (config != null) {
            // The threshold defaults to 0 when missing, as it also does when the config object is
            // absent.
            threshold = config.optInt("_22259ccfd9e92b6d303e74ac71d6d164");
            JSONArray groupArray = config.optJSONArray("_fcfdba9fdfcf6bf6c8d5831590b5f9fe");
            if (groupArray != null && groupArray.length() > 0) {
                groups = new LinkedList<>();
                for (int idx = 0; idx < groupArray.length(); idx++) {
                    // Each element must itself be an array, or getJSONArray throws JSONException
                    // out of the constructor.
                    JSONArray group = groupArray.getJSONArray(idx);
                    List<String> list = new LinkedList<>();
                    // Groups keep the order of the outer array, and each group keeps the order of
                    // its own elements.
                    groups.add(list);
                    for (int i = 0; i < group.length(); i++) {
                        list.add(group.getString(i));
                    }
                }
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<List<String>> getGroups() {
        return groups;
    }

    public int getThreshold() {
        return threshold;
    }
}
