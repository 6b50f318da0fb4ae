package com.brivirel.am3.filter;

import com.brivirel.am3.model.Campaign;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Filter with multiple inner filters, all of which must match
 */
public class AndFilter extends Filter {
    private List<Filter> filters;

    /**
     * Reads a required array and parses each element as a filter, in array order. An empty array
     * gives an empty list.
     */
    public AndFilter(JSONObject obj, int type) throws JSONException {
        super(obj, type);
        JSONArray list = obj.getJSONArray("_180c0bd50cd753a776e01a94304823b9");
        filters = new LinkedList<>();
        for (int i = 0; i < list.length(); i++) {
            filters.add(Filter.parse(list.getJSONObject(i)));
        }
    }

    @Override
    public boolean matches(Campaign campaign, FilterContext context) {
        // Stops at the first inner filter that does not match and returns false. An empty list
        // returns true.
        if (filters != null) {
            for (Filter filter : filters) {
                if (!filter.matches(campaign, context)) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }
}
