/*
 * Inverts one inner filter parsed from a nested JSON object, so a campaign matches exactly when
 * the inner filter rejects it.
 */
package com.brivirel.am3.filter;

import com.brivirel.am3.model.Campaign;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reversed filter
 */
public class NotFilter extends Filter {
    private Filter inner;

    public NotFilter(JSONObject obj, int type) throws JSONException {
        super(obj, type);
        // A missing nested object makes the constructor throw JSONException.
        inner = Filter.parse(obj.getJSONObject("_371cd917a56275c7a2ea2e0871af5a84"));
    }

    @Override
    public boolean matches(Campaign campaign, FilterContext context) {
        return !inner.matches(campaign, context);
    }
}
