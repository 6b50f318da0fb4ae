/*
 * Matches a campaign by comparing a string stored in named preferences under a configured key
 * against the filter's configured values, through the StringFilter base. prepare loads the stored
 * string for the context's preferences name, and compareValue orders that string against a
 * configured value; a filter without a key never matches.
 */
package com.brivirel.am3.filter;

import com.brivirel.am3.model.Campaign;
import com.brivirel.am3.util.LogFormatter;
import com.brivirel.am3.util.NamedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyValueFilter extends StringFilter {
    private String key, value;

    public KeyValueFilter(JSONObject obj, int type) throws JSONException {
        super(obj, type);
        // Uses null rather than an empty string when the key is absent, so matches can reject the
        // filter before any lookup.
        key = obj.optString("_f5c58832b596454074cd654d0a1a79a9", null);
    }

    @Override
    protected int compareValue(String value) {
        // compareValue reads the value that prepare loaded, so prepare must run first; a missing
        // stored value sorts below every configured value.
        return this.value == null ?
                -1 :
                this.value.compareTo(value);
    }

    @Override
    protected void prepare(FilterContext context) {
        value = NamedPrefs.getInstance(context.getPrefsName())
                .get(key);
        LogFormatter.logTag(getTag(), "%s : %s", key, value != null ?
                value :
                "null");
    }

    @Override
    public boolean matches(Campaign campaign, FilterContext context) {
        if (key == null) {
            LogFormatter.logTag(getTag(), "key = null");
            return false;
        }

        return super.matches(campaign, context);
    }
}
