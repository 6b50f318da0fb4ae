/*
 * Enumerates campaign kinds, each with a key string and a value string, and looks a kind up by
 * either one.
 */
package com.brivirel.am3.model;

public enum CampaignType {
    /**
     * Key and value are the same string for every constant, so fromKey and fromValue return the
     * same constant for the same input.
     */
    CROSS_PROMO("cross", "cross"),
    RATE("rate", "rate"),
    UP_SELL("up-sell", "up-sell"),
    PAID_ADS("paid-ads", "paid-ads"),
    CUSTOM("custom", "custom"),
    BLOCKING("blocking", "blocking");

    private String key;
    private String value;

    CampaignType(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static CampaignType fromValue(String value) {
        for (CampaignType item : CampaignType.values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        // No match, including a null argument, returns null.
        return null;
    }

    public static CampaignType fromKey(String key) {
        for (CampaignType item : CampaignType.values()) {
            if (item.key.equals(key)) {
                return item;
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }
}
