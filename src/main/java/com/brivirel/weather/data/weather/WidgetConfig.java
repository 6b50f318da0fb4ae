/*
 * Keeps the settings of one widget: its id, type, lock flag, opacity and the LocationWeather it
 * shows. The source id is copied from the weather when it is attached, so it stays -1 until then.
 */
package com.brivirel.weather.data.weather;

import com.brivirel.weather.widget.weather.WidgetType;

import java.io.Serializable;

public class WidgetConfig implements Serializable {
	private int widgetId;
	private WidgetType type;
	private boolean locked;
	/**
	 * Starts at 75; setOpacity stores any value without a range check.
	 */
	private int opacity = 75;
	private LocationWeather weather;
	private long sourceId = -1;

	WidgetConfig() {
		
	}
	
	public WidgetConfig(int widgetId, WidgetType type) {
		this.widgetId = widgetId;
		this.type = type;
	}

	public void setWidgetId(int widgetId) {
		this.widgetId = widgetId;
	}

	public void setWeather(LocationWeather weather) {
		// A null weather is ignored and leaves the previous weather and source id in place. The
		// source id is read once here and does not follow later changes to the weather.
		if (weather != null) {
			this.sourceId = weather.getSourceId();
			this.weather = weather;
		}
	}

	public void setType(WidgetType type) {
		this.type = type;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isLocked() {
		return locked;
	}

	public int getWidgetId() {
		return widgetId;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public WidgetType getType() {
		return type;
	}

	public long getSourceId() {
		return sourceId;
	}

	public LocationWeather getWeather() {
		return weather;
	}

	public int getOpacity() {
		return opacity;
	}
}
