/*
 * Compares this library's own version with configured version strings, with both turned into
 * integers by VersionUtils.parseVersion, so the ordering follows that parse and not string order.
 */
package com.brivirel.am3.filter;

import com.brivirel.am3.util.AppInfo;
import com.brivirel.am3.util.LogFormatter;
import com.brivirel.am3.util.VersionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkVersionFilter extends StringFilter {
    private int sdkVersion;

    public SdkVersionFilter(JSONObject obj, int type) throws JSONException {
        super(obj, type);
    }

    @Override
    protected int compareValue(String value) {
        int version = VersionUtils.parseVersion(value);
        // Positive means the running library version parses higher than the configured one, and
        // zero means they are equal.
        return sdkVersion - version;
    }

    @Override
    protected void prepare(FilterContext context) {
        String libVersion = AppInfo.getInstance().getLibraryVersion();
        sdkVersion = VersionUtils.parseVersion(libVersion);
        LogFormatter.logTag(getTag(), "sdk version = %s", libVersion);
    }
}
