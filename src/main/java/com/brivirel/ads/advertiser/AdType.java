package com.brivirel.ads.advertiser;

/**
 * Kind of ad, reported by name with each click.
 */
public enum AdType {
    BANNER("banner"),
    INTERSTITIAL("interstitial"),
    NATIVE("native");

    private String name;

    AdType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
