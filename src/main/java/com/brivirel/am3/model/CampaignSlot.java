/*
 * Holds one campaign entry of a spot together with its creative, frequency rule, schedule,
 * position index and enabled, skippable and repeatable flags. The copy constructor lets code
 * change a slot's flags or index without touching the original.
 */
package com.brivirel.am3.model;

import com.brivirel.am3.model.creative.Creative;

/**
 * Campaign entry of a spot
 */
public class CampaignSlot {
    private Context2 schedule;
    private Campaign campaign;
    private Creative creative;
    private FrequencyRule frequency;
    private int index;
    /**
     * All three flags default to false, and index defaults to 0, for a slot made with the
     * no-argument constructor.
     */
    private boolean enabled;
    private boolean skippable;
    private boolean repeatable;

    public CampaignSlot() {

    }

    /**
     * Makes a shallow copy: the schedule, campaign, creative and frequency rule objects are shared
     * with the source, while the int and boolean fields are copied as values. A null source throws
     * NullPointerException.
     */
    public CampaignSlot(CampaignSlot other) {
        this.schedule = other.getSchedule();
        this.campaign = other.getCampaign();
        this.creative = other.getCreative();
        this.frequency = other.getFrequency();
        this.index = other.getIndex();
        this.enabled = other.isEnabled();
        this.skippable = other.isSkippable();
        this.repeatable = other.isRepeatable();
    }

    public Context2 getSchedule() {
        return schedule;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;
    }

    public void setCreative(Creative creative) {
        this.creative = creative;
    }

    public void setFrequency(FrequencyRule frequency) {
        this.frequency = frequency;
    }

    public void setSchedule(Context2 schedule) {
        this.schedule = schedule;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Campaign getCampaign() {
        return campaign;
    }

    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    public Creative getCreative() {
        return creative;
    }

    public void setRepeatable(boolean repeatable) {
        this.repeatable = repeatable;
    }

    public FrequencyRule getFrequency() {
        return frequency;
    }

    public int getIndex() {
        return index;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSkippable() {
        return skippable;
    }

    public boolean isRepeatable() {
        return repeatable;
    }
}
