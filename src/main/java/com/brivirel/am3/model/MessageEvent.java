/*
 * Holds one message's display and tracking counters plus a state number, with a factory for first
 * display and a reset that keeps the click count.
 */
package com.brivirel.am3.model;

import com.brivirel.am3.util.AppInfo;

/**
 *  Per-message counters and state.
 */


public class MessageEvent {
	private String id;
	private String title;
	private int priority;
	private int state;
	private int displayCount;
	private int clickCount;
	private int impressionCount;
	private int weight;
	private long timestamp;

	public MessageEvent() {
	}

	/**
	 * Copies every field of o, so the copy can be changed without touching the source.
	 */
	public MessageEvent(MessageEvent o) {
		id = o.id;
		title = o.title;
		priority = o.priority;
		displayCount = o.displayCount;
		clickCount = o.clickCount;
		impressionCount = o.impressionCount;
		weight = o.weight;
		timestamp = o.timestamp;
		state = o.state;
	}
	
	public MessageEvent(String id, String title) {
		this.id = id;
		this.title = title;
	}
	
	/**
	 * Builds the record for a first showing: priority 1, display count 1, and the app's version
	 * code as state; the other counters and weight start at 0 and the timestamp at 0L.
	 */
	public static MessageEvent create(String id, String title, AppInfo appInfo) {
		MessageEvent result = new MessageEvent(id, title);
		result.setPriority(1);
		result.setDisplayCount(1);
		result.setState(appInfo.getAppVersionCode());
		return result;
	}
	
	public int getPriority() {
		return priority;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public int getClickCount() {
		return clickCount;
	}
	
	public void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
		
	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setDisplayCount(int displayCount) {
		this.displayCount = displayCount;
	}

	public String getId() {
		return id;
	}
	
	public void setImpressionCount(int impressionCount) {
		this.impressionCount = impressionCount;
	}

	public String getTitle() {
		return title;
	}
	
	public void setState(int state) {
		this.state = state;
	}

	public int getDisplayCount() {
		return displayCount;
	}
	
	/**
	 * Starts a new counting period. It sets the state and zeroes the display and impression
	 * counts, but keeps the click count, priority, weight and timestamp. For example, displayCount
	 * 5 and clickCount 2 become 0 and 2.
	 */
	public void resetWithState(int state) {
		this.state = state;
		this.displayCount = 0;
		this.impressionCount = 0;
	}
	
	public int getImpressionCount() {
		return impressionCount;
	}
	
	public int getState() {
		return state;
	}
}
