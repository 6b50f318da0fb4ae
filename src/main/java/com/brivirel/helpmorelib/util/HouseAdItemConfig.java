/*
 * Holds one house ad entry (position, package name and ad network key), with fluent setters for
 * building it, as parseItem does, and hand-built JSON text for writing it back.
 */
package com.brivirel.helpmorelib.util;

public class HouseAdItemConfig {
    public Integer mPosition;
    public String mPackageName;
    public String mAdNetworkKey;

    /**
     * Uses the same keys parseItem reads. Values are inserted as they are, so a null position
     * prints as null and a null package prints as the quoted text "null". For example, position 2,
     * package a.b and key k give {"position":2,"packagename":"a.b","adnetworkkey":"k"}.
     */
    public static String toJsonString(HouseAdItemConfig config) {
        return ("{" +
                "\"position\":" + config.mPosition + "," +
                "\"packagename\":" + "\"" + config.mPackageName + "\"" + "," +
                "\"adnetworkkey\":" + "\"" + config.mAdNetworkKey + "\"" +
                "}");
    }

    @Override
    public String toString() {
        return "HouseAdItemConfig{" +
                "mPosition=" + mPosition +
                ", mPackageName='" + mPackageName + '\'' +
                ", mAdNetworkKey='" + mAdNetworkKey + '\'' +
                '}';
    }

    public HouseAdItemConfig withAdNetworkKey(String adNetworkKey) {
        this.mAdNetworkKey = adNetworkKey;
        return this;
    }

    public HouseAdItemConfig withPackageName(String packageName) {
        this.mPackageName = packageName;
        return this;
    }

    public HouseAdItemConfig withPosition(Integer position) {
        this.mPosition = position;
        return this;
    }
}
