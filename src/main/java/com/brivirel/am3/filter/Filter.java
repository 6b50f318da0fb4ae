package com.brivirel.am3.filter;

import com.brivirel.am3.model.Campaign;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A campaign filter. The type field names the kind, and value filters append their comparison,
 * e.g. "session>=" or "os<". The kind's index is the type that FilterComparator orders by.
 */
public abstract class Filter {
    static final String TYPE_KEY = "_8038afedb5daa222b23f6be0b6f00b95";
    private static final String[] KINDS = {"time", "os", "sdk", "session", "key", "not", "and"};

    protected final int type;
    private final String tag;

    public Filter(JSONObject obj, int type) {
        this.type = type;
        this.tag = obj.optString(TYPE_KEY);
    }

    /**
     * Returns null for an unknown kind.
     */
    public static Filter parse(JSONObject obj) throws JSONException {
        String kind = obj.optString(TYPE_KEY).replaceAll("[=!<>]", "");
        int type = java.util.Arrays.asList(KINDS).indexOf(kind);
        switch (kind) {
            case "time":
                return new TimeRangeFilter(obj, type);
            case "os":
                return new OsVersionFilter(obj, type);
            case "sdk":
                return new SdkVersionFilter(obj, type);
            case "session":
                return new SessionFilter(obj, type);
            case "key":
                return new KeyValueFilter(obj, type);
            case "not":
                return new NotFilter(obj, type);
            case "and":
                return new AndFilter(obj, type);
            default:
                return null;
        }
    }

    public abstract boolean matches(Campaign campaign, FilterContext context);

    public boolean apply(Campaign campaign, FilterContext context) {
        return matches(campaign, context);
    }

    public String getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }
}
