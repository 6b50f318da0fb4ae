/*
 * Compares a session count from the filter context with configured integers through IntegerFilter.
 * The kind of count comes from the JSON: Absolute selects the launch count, and any other parsed
 * kind selects the session's getCount value, which the log labels as sessions in the current
 * version. prepare stores the count in session for compareValue to use.
 */
package com.brivirel.am3.filter;

import com.brivirel.am3.model.Campaign;
import com.brivirel.am3.util.LogFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionFilter extends IntegerFilter {
    private int session;
    private Numerating sessionType;

    public SessionFilter(JSONObject obj, int type) throws JSONException {
        super(obj, type);
        sessionType = Numerating.fromValue(obj.optString("_2ad44a4b687ec42628ef236d57eb5989"));
    }

    @Override
    protected int compareValue(Integer value) {
        return session - value;
    }

    @Override
    protected void prepare(FilterContext context) {
        if (sessionType == Numerating.Absolute) {
            session = context.getContext()
                    .getSession()
                    .getLaunchCount();
            LogFormatter.logTag(getTag(), "session = %d", session);
        } else {
            session = context.getContext()
                    .getSession()
                    .getCount();
            LogFormatter.logTag(getTag(), "session in version = %d", session);
        }
    }

    @Override
    public boolean matches(Campaign campaign, FilterContext context) {
        if (sessionType == null) {
            // Without a session kind the filter rejects every campaign rather than comparing
            // anything.
            return false;
        }
        return super.matches(campaign, context);
    }
}
