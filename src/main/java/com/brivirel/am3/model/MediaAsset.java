/*
 * Mutable holder for an asset's name, label, long timestamp and integer width and height. Nothing
 * is parsed or validated here: the strings start null and the numbers start at 0 until their
 * setters run, and each getter returns exactly what was last set.
 */
package com.brivirel.am3.model;

public class MediaAsset {
    private String name;
    private String label;

    private long timestamp;

    private int width;
    private int height;

    public String getName() {
        return name;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getLabel() {
        return label;
    }
}
