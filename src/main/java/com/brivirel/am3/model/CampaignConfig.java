/*
 * Mutable holder for a whole configuration: spots and data sources keyed by string, a token, an
 * active flag, expiry and update times, a names list, groups of campaign types, per-type weights
 * and a ratio. Setters keep the given collections without copying them, and findDataSource gives
 * lookup by name.
 */
package com.brivirel.am3.model;

import com.brivirel.am3.filter.data.DataSource;

import java.util.List;
import java.util.Map;

/**
 * Config holds ready-to-use presentation logic
 */
public class CampaignConfig {
    private Map<String, Spot> spots;

    private String token;
    /**
     * active defaults to false and ratio to 0.0 until their setters run.
     */
    private boolean active;

    private long expiry;
    private long updatedTime;
    private List<String> names;

    private Map<String, DataSource> dataSources;

    /**
     * Each inner list is one group of campaign types, and weights maps a type to its double
     * weight.
     */
    private List<List<CampaignType>> groups;
    private Map<CampaignType, Double> weights;
    private double ratio;

    public Map<String, Spot> getSpots() {
        return spots;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    public void setSpots(Map<String, Spot> spots) {
        this.spots = spots;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public DataSource findDataSource(String name) {
        // Returns null both when no sources were set and when the name is absent, so callers
        // cannot tell these two cases apart.
        return dataSources == null ? null : dataSources.get(name);
    }

    public String getToken() {
        return token;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void setGroups(List<List<CampaignType>> groups) {
        this.groups = groups;
    }

    public void setDataSources(Map<String, DataSource> dataSources) {
        this.dataSources = dataSources;
    }

    public void setWeights(Map<CampaignType, Double> weights) {
        this.weights = weights;
    }

    public boolean isActive() {
        return active;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public List<String> getNames() {
        return names;
    }

    public Map<String, DataSource> getDataSources() {
        return dataSources;
    }

    public List<List<CampaignType>> getGroups() {
        return groups;
    }

    public Map<CampaignType, Double> getWeights() {
        return weights;
    }

    public double getRatio() {
        return ratio;
    }

    public long getExpiry() {
        return expiry;
    }
}
