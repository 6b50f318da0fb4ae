/*
 * Base for filters whose configured values are a JSON array of longs, read in array order and
 * handed to ValueFilter through setValues.
 */
package com.brivirel.am3.filter;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LongListFilter extends ValueFilter<Long> {
    public LongListFilter(JSONObject obj, int type) throws JSONException {
        super(obj, type);

        List<Long> values = new LinkedList<>();
        // getJSONArray and getLong throw JSONException if the array is missing or an entry cannot
        // be read as a number.
        JSONArray list = obj.getJSONArray("_f416acac40b00cabb678b28312cf4819");
        for (int i = 0; i < list.length(); i++) {
            values.add(list.getLong(i));
        }
        setValues(values);
    }
}
