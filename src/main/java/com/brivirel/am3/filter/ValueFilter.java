package com.brivirel.am3.filter;

import com.brivirel.am3.model.Campaign;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Compares a value of the device or session with each configured value, by the operator at the
 * end of the type field ("==", "!=", ">", ">=", "<", "<="). It matches when any value passes;
 * "!=" matches when no value is equal.
 */
public abstract class ValueFilter<T> extends Filter {
    private final String operator;
    private List<T> values;

    public ValueFilter(JSONObject obj, int type) throws JSONException {
        super(obj, type);
        operator = obj.optString(TYPE_KEY).replaceAll("[^=!<>]", "");
    }

    public void setValues(List<T> values) {
        this.values = values;
    }

    protected abstract int compareValue(T value);

    protected abstract void prepare(FilterContext context);

    @Override
    public boolean matches(Campaign campaign, FilterContext context) {
        prepare(context);
        boolean negate = "!=".equals(operator);
        for (T value : values) {
            int result = compareValue(value);
            if (negate ? result == 0 : passes(result)) {
                return !negate;
            }
        }
        return negate;
    }

    private boolean passes(int result) {
        switch (operator) {
            case ">":
                return result > 0;
            case ">=":
                return result >= 0;
            case "<":
                return result < 0;
            case "<=":
                return result <= 0;
            default:
                return result == 0;
        }
    }
}
