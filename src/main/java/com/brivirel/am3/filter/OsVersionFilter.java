/*
 * Compares the device's SDK version, read in prepare, with configured integers through
 * IntegerFilter.
 */
package com.brivirel.am3.filter;

import com.brivirel.am3.util.AppInfo;
import com.brivirel.am3.util.LogFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class OsVersionFilter extends IntegerFilter {
    private int osVersion;

    public OsVersionFilter(JSONObject obj, int type) throws JSONException {
        super(obj, type);
    }

    @Override
    protected int compareValue(Integer value) {
        // Positive when the device version is above the configured one and zero when they are
        // equal; e.g. 30 against 28 gives 2.
        return osVersion - value;
    }

    @Override
    protected void prepare(FilterContext context) {
        osVersion = AppInfo.getInstance().getSdkVersion();
        LogFormatter.logTag(getTag(), "device os version = %d", osVersion);
    }
}
