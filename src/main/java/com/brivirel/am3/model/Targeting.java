/*
 * Picks device-specific range settings for a spot. parse builds a default selector and an optional
 * list of selectors from JSON; each selector carries a match mode, a device list, primary and
 * secondary ranges, and ranges keyed by integer index. findSelector then walks the list in order
 * and returns the first selector whose mode and device list accept the device, falling back to the
 * default.
 */
package com.brivirel.am3.model;

import android.util.SparseArray;

import com.brivirel.am3.util.Logger2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Device-based targeting rules
 * Each spot may be configured with one or several selectors
 * Selector is either default one or picked depending on device
 * Every selector has presets for primary and secondary subgroups
 */
public class Targeting {
    /**
     * Sub group of targeting configuration
     */
    public static class Range {
        /**
         * These fields are read with optInt, so any missing one is 0.
         */
        public int start;
        public int end;
        public int step;
    }

    /**
     * Targeting for one or many device codes
     */
    public static class Selector {
        public Range primary;
        public Range secondary;

        /**
         * Null when the JSON has no non-empty index object; otherwise maps each numeric key to its
         * range.
         */
        public SparseArray<Range> byIndex;

        public int mode; // 0 - exactly, 1 - reversed

        /**
         * Null when no devices are listed; matching treats that as an empty list.
         */
        public List<String> values;
    }

    private Selector defaultSelector;
    private List<Selector> selectors;

    public static Targeting parse(JSONObject object) {
        Targeting targeting = new Targeting();
        targeting.defaultSelector = parseSelector(object.optJSONObject("_4c2489de236d3d8eb0d21a57f1568f63"));
        JSONArray selectors = object.optJSONArray("_4c3a826df8d1c3365d4ee7944f942d6f");
        // selectors stays null for a missing or empty array, which leaves only the default.
        if (selectors != null && selectors.length() > 0) {
            targeting.selectors = new ArrayList<>(selectors.length());
            for (int idx = 0; idx < selectors.length(); idx++) {
                targeting.selectors.add(parseSelector(selectors.optJSONObject(idx)));
            }
        }
        return targeting;
    }

    private static Selector parseSelector(JSONObject object) {
        Selector selector = new Selector();

        JSONObject subObject = object.optJSONObject("_778dea8c7d93846c6be00261000100c2");
        if (subObject == null) subObject = new JSONObject();

        // Any mode other than the two recognized strings, including a missing one, leaves mode at
        // 0, the exact mode.
        switch (subObject.optString("_8038afedb5daa222b23f6be0b6f00b95")) {
            case "exactly":
                selector.mode = 0;
                break;
            case "reversed":
                selector.mode = 1;
                break;
        }

        JSONArray devices = subObject.optJSONArray("_f416acac40b00cabb678b28312cf4819");
        if (devices != null && devices.length() > 0) {
            selector.values = new ArrayList<>(devices.length());
            for (int idx = 0; idx < devices.length(); idx++) {
                // Entries are kept as strings in array order.
                selector.values.add(devices.optString(idx));
            }
        }

        subObject = object.optJSONObject("_7c4c31217c8fd271792fb0207da0cefd");

        if (subObject != null) {
            selector.primary = parseRange(subObject);
        }

        subObject = object.optJSONObject("_f53503f86380d606e81d9212dfefb26d");

        if (subObject != null) {
            selector.secondary = parseRange(subObject);
        }

        subObject = object.optJSONObject("_fe3545795600742fe6b2783314664522");

        if (subObject != null && subObject.length() > 0) {
            selector.byIndex = new SparseArray<>(subObject.length());

            Iterator<String> iter = subObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // A key that is not an integer is logged and skipped, e.g. "3" maps to index 3
                // while "x" is dropped.
                int index = 0;
                try {
                    index = Integer.parseInt(key);
                } catch (NumberFormatException e) {
                    Logger2.logError(e);
                    continue;
                }


                JSONObject jsonObject = subObject.optJSONObject(key);

                // Keys whose value is not an object are skipped silently.
                if (jsonObject != null) {
                    selector.byIndex.put(index, parseRange(jsonObject));
                }
            }
        }

        return selector;
    }

    private static Range parseRange(JSONObject object) {
        Range range = new Range();
        range.start = object.optInt("_71e2d26c3825d6b62af1165d381170fa");
        range.end = object.optInt("_d7141e70032654fbddad6894c5464775");
        range.step = object.optInt("_a5ded866586926c4e8a56cd1b56ea6d2");
        return range;
    }

    public Selector findSelector(String device) {
        Selector found = null;

        if (device != null && selectors != null && selectors.size() > 0) {
            for (Selector selector : selectors) {
                boolean valueAllowed = false;

                // A null device list is treated as empty, so no device is ever found in it.
                for (String value : selector.values != null ? selector.values : new ArrayList<String>(0)) {
                    if (device.equalsIgnoreCase(value)) {
                        valueAllowed = true;
                        break;
                    }
                }

                // Exact mode accepts listed devices and reversed mode accepts unlisted ones; e.g.
                // device "abc" is accepted by a reversed selector listing "xyz", and a reversed
                // selector with no list accepts every device. The comparison ignores case.
                if (valueAllowed && selector.mode == 0 || // value found and configured in exactly mode as allowed
                        !valueAllowed && selector.mode == 1) { // value not found and configured in reversed mode
                    found = selector;
                    break;
                }
            }
        }

        // A null device, no selectors, or no accepting selector all lead to the default selector
        // being returned.
        return found == null ? defaultSelector : found;
    }
}
