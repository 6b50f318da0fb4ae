/*
 * Mutable holder for one campaign's identity, type, ranking numbers, filters, creative groups and
 * actions keyed by action type. It parses nothing itself; other code fills it through the setters,
 * and filters receive it when checking a match. Setters store the given lists and map as they are,
 * so later changes made by the caller show through the getters.
 */
package com.brivirel.am3.model;

import com.brivirel.am3.filter.Filter;
import com.brivirel.am3.model.action.Action;
import com.brivirel.am3.model.action.ActionType;
import com.brivirel.am3.model.creative.CreativeGroup;

import java.util.List;
import java.util.Map;

public class Campaign {
    private String id;
    private String name;
    private String subtitle;
    private String tag;

    private CampaignType type;

    /**
     * Both priority and weight default to 0.0 until they are set.
     */
    private double priority;
    private double weight;

    /**
     * Null until setFilters runs, and the same holds for creatives and actions.
     */
    private List<Filter> filters;
    private List<CreativeGroup> creatives;
    /**
     * Holds one action per type, since the map keeps a single value for each key.
     */
    private Map<ActionType, Action> actions;

    public String getId() {
        return id;
    }

    public void setPriority(double priority) {
        this.priority = priority;
    }

    public void setType(CampaignType type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFilters(List<Filter> filters) {
        this.filters = filters;
    }

    public void setActions(Map<ActionType, Action> actions) {
        this.actions = actions;
    }

    public String getName() {
        return name;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreatives(List<CreativeGroup> creatives) {
        this.creatives = creatives;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public CampaignType getType() {
        return type;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public String getTag() {
        return tag;
    }

    public double getPriority() {
        return priority;
    }

    public double getWeight() {
        return weight;
    }

    public List<CreativeGroup> getCreatives() {
        return creatives;
    }

    public Map<ActionType, Action> getActions() {
        return actions;
    }
}
