package com.brivirel.am3.filter;

/**
 * How sessions are counted: in total, or since the current app version.
 */
public enum Numerating {
    Absolute("absolute"),
    InVersion("version");

    private String value;

    Numerating(String value) {
        this.value = value;
    }

    /**
     * Returns null for an unknown value.
     */
    public static Numerating fromValue(String value) {
        for (Numerating item : Numerating.values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        return null;
    }
}
