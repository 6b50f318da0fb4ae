/*
 * Holds the spot name, spot type and spot of one call. The constructor sets all three and nothing
 * in the class changes them afterwards.
 */
package com.brivirel.am3.model;

/**
 * The spot call a campaign slot was selected for.
 */
public class Context2 {
    private String spotName;
    private SpotType spotType;
    private Spot spot;

    public Context2(String spotName, SpotType spotType, Spot spot) {
        this.spotName = spotName;
        this.spotType = spotType;
        this.spot = spot;
    }

    public String getSpotName() {
        return spotName;
    }

    public SpotType getSpotType() {
        return spotType;
    }

    public Spot getSpot() {
        return spot;
    }
}
