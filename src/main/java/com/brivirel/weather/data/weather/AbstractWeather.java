package com.brivirel.weather.data.weather;

import android.os.Bundle;
import android.os.Parcel;

import java.io.Serializable;

/**
 * Fields shared by day, hour and current weather. The timestamp is stored in milliseconds and
 * set and read in seconds; UNSET_LONG and UNSET_DOUBLE mark values the feed did not give.
 */
public abstract class AbstractWeather implements Serializable {
	public static final long UNSET_LONG = -1L;
	public static final double UNSET_DOUBLE = Double.NaN;

	public final long timestamp;
	public final boolean current;
	public final int weatherCode;
	public final long locationId;
	public final boolean dayLight;

	AbstractWeather(final Builder<?> builder) {
		this(builder.timestamp, builder.current, builder.weatherCode, builder.locationId, builder.dayLight);
	}

	AbstractWeather(final long timestamp, final boolean current, final int weatherCode, final long locationId, final boolean dayLight) {
		this.timestamp = timestamp;
		this.current = current;
		this.weatherCode = weatherCode;
		this.locationId = locationId;
		this.dayLight = dayLight;
	}

	/**
	 * Reads the base fields from the subclass's bundle, then rewinds so the subclass reads the
	 * same bundle again.
	 */
	AbstractWeather(final Parcel source) {
		final int position = source.dataPosition();
		final Bundle b = source.readBundle(getClass().getClassLoader());
		source.setDataPosition(position);
		timestamp = b.getLong("timestamp");
		current = b.getBoolean("current");
		weatherCode = b.getInt("weatherCode");
		locationId = b.getLong("locationId");
		dayLight = b.getBoolean("dayLight");
	}

	public long getTimestampSeconds() {
		return timestamp / 1000L;
	}

	void writeToBundle(final Bundle b) {
		b.putLong("timestamp", timestamp);
		b.putBoolean("current", current);
		b.putInt("weatherCode", weatherCode);
		b.putLong("locationId", locationId);
		b.putBoolean("dayLight", dayLight);
	}

	abstract static class Builder<B extends Builder<B>> {
		private long timestamp;
		private boolean current;
		private int weatherCode;
		private long locationId = UNSET_LONG;
		private boolean dayLight;

		public B setTimestamp(long seconds) {
			this.timestamp = seconds * 1000L;
			return self();
		}

		public B setWeatherCode(int weatherCode) {
			this.weatherCode = weatherCode;
			return self();
		}

		public B setLocationId(long locationId) {
			this.locationId = locationId;
			return self();
		}

		public B setDayLight(boolean dayLight) {
			this.dayLight = dayLight;
			return self();
		}

		public B setCurrent(boolean current) {
			this.current = current;
			return self();
		}

		protected abstract B self();
	}
}
