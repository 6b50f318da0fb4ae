/*
 * Holds a spot's type, name, enabled flag, targeting and campaigns, and derives two strings from
 * the type and name.
 */
package com.brivirel.am3.model;

import java.util.List;

/**
 * Spot is a logical combination of placement target (type/name) and campaign cycle
 */
public class Spot {
    private SpotType type;
    private String name;
    private boolean enabled;

    private String cachedKey;

    private Targeting targeting;

    private List<Campaign> campaigns;

    public static String buildValue(SpotType type, String name) {
        // AUTO ignores the name; other types join the value and name with no separator, e.g. AD
        // and "main" give "admain".
        return type == SpotType.AUTO ? type.getValue() : type.getValue() + name;
    }

    public static String buildLabel(SpotType type, String name) {
        // Joins with a colon, e.g. "ad:main"; a null name leaves just the type value, e.g.
        // "custom".
        return name != null ? type.getValue() + ":" + name : type.getValue();
    }

    public void setType(SpotType type) {
        this.type = type;
    }

    public void setTargeting(Targeting targeting) {
        this.targeting = targeting;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCampaigns(List<Campaign> campaigns) {
        this.campaigns = campaigns;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // getters

    public boolean isEnabled() {
        return enabled;
    }

    public String getName() {
        return name;
    }

    public SpotType getType() {
        return type;
    }

    public Targeting getTargeting() {
        return targeting;
    }

    public List<Campaign> getCampaigns() {
        return campaigns;
    }

    public String getKey() {
        // The key is built once and cached, so calling setType or setName after the first getKey
        // call does not change it.
        if (cachedKey == null) {
            cachedKey = buildValue(getType(), getName());
        }
        return cachedKey;
    }

    public String computeKey() {
        return buildLabel(type, name);
    }
}
