/*
 * Enumerates spot types: the key is the string fromKey matches, and the value is the short form
 * Spot uses to build keys and labels.
 */
package com.brivirel.am3.model;

public enum SpotType {
    AUTO("am3auto", "auto"),
    AD("am3advertising", "ad"),
    CUSTOM("am3custom", "custom");

    private String key;
    private String value;

    SpotType(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static SpotType fromKey(String key) {
        for (SpotType item : SpotType.values()) {
            if (item.key.equals(key)) {
                return item;
            }
        }
        // Unknown or null keys return null.
        return null;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
