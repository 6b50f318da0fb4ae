/*
 * Reads a value filter's configured strings from the JSON array under the key string and hands the
 * list to ValueFilter, whose matches compares each entry through the subclass's compareValue.
 */
package com.brivirel.am3.filter;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class StringFilter extends ValueFilter<String> {
    public StringFilter(JSONObject obj, int type) throws JSONException {
        super(obj, type);
        List<String> values = new LinkedList<>();
        // getJSONArray throws JSONException when the key is missing or not an array. getString
        // does the same for a null entry.
        JSONArray list = obj.getJSONArray("_f416acac40b00cabb678b28312cf4819");
        for (int i = 0; i < list.length(); i++) {
            values.add(list.getString(i));
        }
        setValues(values);
    }
}
