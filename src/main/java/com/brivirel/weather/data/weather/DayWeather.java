/*
 * Holds one day of forecast: minimum and maximum temperature and sun and moon rise and set times,
 * on top of the shared AbstractWeather fields. Instances come from the Builder, either directly or
 * through fromJson, and pass between Android components as a Parcel carrying one Bundle. Rise and
 * set times are kept in milliseconds inside the object, while the setters and getters use seconds,
 * and UNSET_LONG passes through unchanged both ways.
 */
package com.brivirel.weather.data.weather;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivirel.weather.data.unit.MeasureUnit;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DayWeather extends AbstractWeather implements Parcelable, Serializable {
	public final double minTemp;
	public final double maxTemp;
	/**
	 * Stored in milliseconds or as UNSET_LONG; sunset, moonrise and moonset follow the same rule.
	 */
	public final long sunrise;
	public final long sunset;
	public final long moonrise;
	public final long moonset;

	DayWeather(final Builder builder) {
		super(builder);

		minTemp = builder.minTemp;
		maxTemp = builder.maxTemp;
		sunrise = builder.sunrise;
		sunset = builder.sunset;
		moonrise = builder.moonrise;
		moonset = builder.moonset;
	}

	/**
	 * Keys u, cod, tMi and tMa are required and throw JSONException when absent; the four rise and
	 * set keys are optional and default to UNSET_LONG. DayWeather.Builder extends the base builder
	 * without a type argument, so the inherited setters do not return DayWeather.Builder and the
	 * casts restore that type for the chain.
	 */
	static DayWeather fromJson(final JSONObject source) throws JSONException {
		return ((DayWeather.Builder) ((DayWeather.Builder) new DayWeather.Builder()
				.setTimestamp(source.getLong("u"))).setWeatherCode(source.getInt("cod")))
				.setMinTemp(source.getDouble("tMi"))
				.setMaxTemp(source.getDouble("tMa")).setSunrise(source.optLong("sr", UNSET_LONG))
				.setSunset(source.optLong("ss", UNSET_LONG))
				.setMoonrise(source.optLong("mr", UNSET_LONG))
				.setMoonset(source.optLong("ms", UNSET_LONG)).build();
	}

	/**
	 * Returns day maximum temperature formatted with the given measurement unit
	 */
	public String formatMaxTemp(MeasureUnit unit) {
		return unit.format(maxTemp);
	}

	/**
	 * Returns day minimum temperature formatted with the given measurement unit
	 */
	public String formatMinTemp(MeasureUnit unit) {
		return unit.format(minTemp);
	}

	public long getSunrise() {
		// Undoes the builder's scaling: a stored 3,600,000 gives 3600, and the sentinel comes back
		// as is.
		return sunrise == UNSET_LONG ? UNSET_LONG : sunrise / 1000l;
	}

	public long getSunset() {
		return sunset == UNSET_LONG ? UNSET_LONG : sunset / 1000l;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof DayWeather))
			return false;

		DayWeather other = (DayWeather) obj;
		// Doubles and longs are compared with ==, so every listed field must match exactly.
		return timestamp == other.timestamp && weatherCode == other.weatherCode
				&& locationId == other.locationId && minTemp == other.minTemp
				&& maxTemp == other.maxTemp && sunrise == other.sunrise
				&& sunset == other.sunset && moonrise == other.moonrise
				&& moonset == other.moonset;
	}

	public long getMoonrise() {
		return moonrise == UNSET_LONG ? UNSET_LONG : moonrise / 1000l;
	}

	public long getMoonset() {
		return moonset == UNSET_LONG ? UNSET_LONG : moonset / 1000l;
	}

	@Override
	public String toString() {
		return org.apache.commons.lang3.builder.ToStringBuilder.reflectionToString(this);
	}

	// Parcelable support

	public static final Parcelable.Creator<DayWeather> CREATOR = new Parcelable.Creator<DayWeather>() {
		public DayWeather createFromParcel(Parcel in) {
			return new DayWeather(in);
		}

		public DayWeather[] newArray(int size) {
			return new DayWeather[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Day fields share one Bundle with the base fields, and the Parcel constructor reads them
		// back by the same keys; renaming a key on only one side makes the reader get 0 for that
		// value.
		Bundle b = new Bundle();
		super.writeToBundle(b);
		b.putDouble("tempMinF", minTemp);
		b.putDouble("tempMaxF", maxTemp);
		b.putLong("sunrise", sunrise);
		b.putLong("sunset", sunset);
		b.putLong("moonrise", moonrise);
		b.putLong("moonset", moonset);
		dest.writeBundle(b);
	}

	DayWeather(final Parcel source) {
		super(source);

		Bundle b = source.readBundle();
		minTemp = b.getDouble("tempMinF");
		maxTemp = b.getDouble("tempMaxF");
		sunrise = b.getLong("sunrise");
		sunset = b.getLong("sunset");
		moonrise = b.getLong("moonrise");
		moonset = b.getLong("moonset");
	}

	/**
	 * Day weather builder
	 */
	static final class Builder extends AbstractWeather.Builder {
		private double minTemp;
		private double maxTemp;
		/**
		 * Rise and set times default to UNSET_LONG, so a day built without them reports them as
		 * unset and not as zero.
		 */
		private long sunrise = UNSET_LONG;
		private long sunset = UNSET_LONG;
		private long moonrise = UNSET_LONG;
		private long moonset = UNSET_LONG;

		public Builder setMinTemp(double minTemp) {
			this.minTemp = minTemp;
			return self();
		}

		public Builder setMaxTemp(double maxTemp) {
			this.maxTemp = maxTemp;
			return self();
		}

		public Builder setSunrise(long sunrise) {
			// Seconds become milliseconds, e.g. 3600 becomes 3,600,000, while UNSET_LONG is kept
			// as the marker so getSunrise can recognise it.
			if (sunrise == UNSET_LONG) {
				this.sunrise = sunrise;
			} else {
				this.sunrise = sunrise * 1000l;
			}
			return self();
		}

		public Builder setSunset(long sunset) {
			if (sunset == UNSET_LONG) {
				this.sunset = sunset;
			} else {
				this.sunset = sunset * 1000l;
			}
			return self();
		}

		public Builder setMoonrise(long moonrise) {
			if (moonrise == UNSET_LONG) {
				this.moonrise = moonrise;
			} else {
				this.moonrise = moonrise * 1000l;
			}
			return self();
		}

		public Builder setMoonset(long moonset) {
			if (moonset == UNSET_LONG) {
				this.moonset = moonset;
			} else {
				this.moonset = moonset * 1000l;
			}
			return self();
		}

		@Override
		protected Builder self() {
			return this;
		}

		public DayWeather build() {
			// Every built day is marked as daylight, overriding any earlier setDayLight call on
			// this builder.
			this.setDayLight(true);
			return new DayWeather(this);
		}
	}

}
