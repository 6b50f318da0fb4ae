/*
 * Tracks how one campaign has been shown: identity fields, last shown time, impression and click
 * counts, caps, index and position. create builds a fresh state from a campaign, and the copy
 * constructor duplicates a state so the copy can be changed independently.
 */
package com.brivirel.am3.model;

/**
 * Campaign state for display tracking
 */
public class CampaignState {
    private String id;
    private String name;
    private CampaignType type;
    private String url;
    /**
     * Counts and times start at 0 and change only through the setters; this class never increments
     * them itself.
     */
    private long lastShown;
    private int impressions;
    private int clicks;
    private int index;
    private long timestamp;

    /**
     * maxShows and maxClicks default to 0; the class only stores them and never compares them with
     * impressions or clicks.
     */
    private int maxShows;
    private int maxClicks;
    private int position;

    public CampaignState() {

    }

    /**
     * Copies every one of the twelve fields; each is a string, an enum or a primitive, so the copy
     * shares no mutable state with the source.
     */
    public CampaignState(CampaignState other) {
        this.id = other.id;
        this.name = other.name;
        this.type = other.type;
        this.url = other.url;
        this.lastShown = other.lastShown;
        this.impressions = other.impressions;
        this.clicks = other.clicks;
        this.index = other.index;
        this.timestamp = other.timestamp;
        this.maxShows = other.maxShows;
        this.maxClicks = other.maxClicks;
        this.position = other.position;
    }

    /**
     * The given id becomes the state id, and index sets both index and position, e.g. index 2
     * gives index 2 and position 2; counters, times and caps stay 0. The campaign must not be
     * null.
     */
    public static CampaignState create(String id, Campaign campaign, int index) {
        CampaignState state = new CampaignState();
        state.setId(id);
        state.setName(campaign.getId());
        state.setType(campaign.getType());
        state.setUrl(campaign.getName());
        state.setIndex(index);
        state.setPosition(index);
        return state;
    }

    public String getId() {
        return id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(CampaignType type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setMaxShows(int maxShows) {
        this.maxShows = maxShows;
    }

    public void setLastShown(long lastShown) {
        this.lastShown = lastShown;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setMaxClicks(int maxClicks) {
        this.maxClicks = maxClicks;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setImpressions(int impressions) {
        this.impressions = impressions;
    }

    public long getLastShown() {
        return lastShown;
    }

    public void setClicks(int clicks) {
        this.clicks = clicks;
    }

    public int getIndex() {
        return index;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getMaxShows() {
        return maxShows;
    }

    public int getMaxClicks() {
        return maxClicks;
    }

    public int getImpressions() {
        return impressions;
    }

    public int getClicks() {
        return clicks;
    }

    public CampaignType getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }
}
