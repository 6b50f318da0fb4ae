/*
 * Matches while the current Unix time in seconds lies within a configured start and end, with both
 * ends inclusive.
 */
package com.brivirel.am3.filter;

import com.brivirel.am3.model.Campaign;

import org.json.JSONObject;

public class TimeRangeFilter extends Filter {
    private long startTime, endTime;

    public TimeRangeFilter(JSONObject obj, int type) {
        super(obj, type);
        startTime = obj.optLong("_7c4c31217c8fd271792fb0207da0cefd");
        endTime = obj.optLong("_468ab91def30b21de820b03e8b94c1de", Long.MAX_VALUE);

        // An end of 0, like a missing one, means no upper bound; e.g. start 100 and end 0 match
        // any time from 100 onward.
        if (endTime == 0) {
            endTime = Long.MAX_VALUE;
        }
    }

    @Override
    public boolean matches(Campaign campaign, FilterContext context) {
        long now = System.currentTimeMillis() / 1000L;

        return (now >= startTime && now <= endTime);
    }
}
