/*
 * Holds the weather for one hour: temperature, description text and optional readings such as
 * wind, precipitation, visibility, humidity and pressure, on top of the AbstractWeather fields.
 * fromJson reads a compact JSON object into the Builder, and build copies every builder field into
 * the final fields. The format methods pass a raw value to a MeasureUnit chosen by the caller, so
 * the object stores no unit of its own. Instances cross Android component boundaries through
 * writeToParcel and the Parcel constructor, which pack and unpack every field in a single Bundle.
 */
package com.brivirel.weather.data.weather;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivirel.weather.data.unit.MeasureUnit;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class HourWeather extends AbstractWeather implements Parcelable, Serializable {
	public final double temp;
	public final String weatherText;
	/**
	 * Optional readings hold UNSET_DOUBLE when the source gave no value.
	 */
	public final double feelsLike, dewPoint;
	public final double windSpeed, windDir, windChill;
	public final double precip, chanceOfPrecip;
	public final double visibility, humidity;
	public final double pressure, pressurePrediction;

	HourWeather(final Builder builder) {
		super(builder);

		temp = builder.temp;
		weatherText = builder.weatherText;
		feelsLike = builder.feelsLike;
		dewPoint = builder.dewPoint;
		windSpeed = builder.windSpeed;
		windDir = builder.windDir;
		windChill = builder.windChill;
		precip = builder.precip;
		chanceOfPrecip = builder.chanceOfPrecip;
		visibility = builder.visibility;
		humidity = builder.humidity;
		pressure = builder.pressure;
		pressurePrediction = builder.pressurePrediction;
	}

	/**
	 * The timestamp and daylight flag come from the caller, not from the JSON. Keys cod, txt and t
	 * are required and throw JSONException when absent; every other reading uses optDouble and
	 * falls back to UNSET_DOUBLE. The casts keep the chain typed as HourWeather.Builder after the
	 * inherited setters.
	 */
	public static HourWeather fromJson(long timestamp, JSONObject source, boolean daylight)
			throws JSONException {
		return ((HourWeather.Builder) ((HourWeather.Builder) ((HourWeather.Builder) new HourWeather.Builder()
				.setTimestamp(timestamp)).setWeatherCode(source.getInt("cod")))
				.setWeatherText(source.getString("txt"))
				.setTemp(source.getDouble("t"))
				.setFeelsLike(source.optDouble("fL", UNSET_DOUBLE))
				.setDewPoint(source.optDouble("dew", UNSET_DOUBLE))
				.setWindSpeed(source.optDouble("wS", UNSET_DOUBLE))
				.setWindDir(source.optDouble("wD", UNSET_DOUBLE))
				.setWindChill(source.optDouble("wC", UNSET_DOUBLE))
				.setPrecip(source.optDouble("pr", UNSET_DOUBLE))
				.setChanceOfPrecip(source.optDouble("prC", UNSET_DOUBLE))
				.setVisibility(source.optDouble("v", UNSET_DOUBLE))
				.setHumidity(source.optDouble("hu", UNSET_DOUBLE))
				.setPressure(source.optDouble("p", UNSET_DOUBLE))
				.setPressurePrediction(source.optDouble("pP", UNSET_DOUBLE))
				.setDayLight(daylight)).build();
	}

	/**
	 * Returns the weather description text
	 */
	public String getWeatherText() {
		return weatherText;
	}

	/**
	 * Returns temperature formatted with the given measurement unit
	 */
	public String formatTemp(MeasureUnit unit) {
		return unit.format(temp);
	}

	/**
	 * Returns feels like temperature formatted with the given measurement unit
	 */
	public String formatFeelsLike(MeasureUnit unit) {
		// The value goes to the unit unchanged, so an unset reading reaches format as
		// UNSET_DOUBLE; the other format methods work the same way.
		return unit.format(feelsLike);
	}

	/**
	 * Returns dew point temperature formatted with the given measurement unit
	 */
	public String formatDewPoint(MeasureUnit unit) {
		return unit.format(dewPoint);
	}

	/**
	 * Returns wind speed formatted with the given measurement unit
	 */
	public String formatWindSpeed(MeasureUnit unit) {
		return unit.format(windSpeed);
	}

	/**
	 * Returns wind chill temperature formatted with the given measurement unit
	 */
	public String formatWindChill(MeasureUnit unit) {
		return unit.format(windChill);
	}

	/**
	 * Returns visibility formatted with the given measurement unit
	 */
	public String formatVisibility(MeasureUnit unit) {
		return unit.format(visibility);
	}

	/**
	 * Returns relative humidity formatted with the given measurement unit
	 */
	public String formatHumidity(MeasureUnit unit) {
		return unit.format(humidity);
	}

	/**
	 * Returns precipitation amount formatted with the given measurement unit
	 */
	public String formatPrecip(MeasureUnit unit) {
		return unit.format(precip);
	}

	/**
	 * Returns probability for rain or snow formatted with the given measurement unit
	 */
	public String formatChanceOfPrecip(MeasureUnit unit) {
		return unit.format(chanceOfPrecip);
	}

	/**
	 * Returns pressure formatted with the given measurement unit
	 */
	public String formatPressure(MeasureUnit unit) {
		return unit.format(pressure);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof HourWeather))
			return false;

		HourWeather other = (HourWeather) obj;
		// Only timestamp, weather code, location id, temperature, feels-like, precipitation, its
		// chance and both pressure values are compared, so two hours that differ only in text,
		// wind, dew point, visibility or humidity are equal.
		return timestamp == other.timestamp && weatherCode == other.weatherCode
				&& locationId == other.locationId && temp == other.temp
				&& feelsLike == other.feelsLike && precip == other.precip
				&& pressure == other.pressure
				&& pressurePrediction == other.pressurePrediction
				&& chanceOfPrecip == other.chanceOfPrecip;
	}

	@Override
	public String toString() {
		return org.apache.commons.lang3.builder.ToStringBuilder.reflectionToString(this);
	}

	// Parcelable support

	public static final Parcelable.Creator<HourWeather> CREATOR = new Parcelable.Creator<HourWeather>() {
		public HourWeather createFromParcel(Parcel in) {
			return new HourWeather(in);
		}

		public HourWeather[] newArray(int size) {
			return new HourWeather[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base and hour fields share one Bundle; each key here must match the key read in the
		// Parcel constructor, so a new field has to be added on both sides.
		Bundle b = new Bundle();
		super.writeToBundle(b);
		b.putDouble("tempF", temp);
		b.putString("weatherText", weatherText);
		b.putDouble("feelsLikeF", feelsLike);
		b.putDouble("dewPointF", dewPoint);
		b.putDouble("windSpeedKmph", windSpeed);
		b.putDouble("windDirDegree", windDir);
		b.putDouble("windChillF", windChill);
		b.putDouble("precipMM", precip);
		b.putDouble("chanceOfPrecipPercent", chanceOfPrecip);
		b.putDouble("visibilityKM", visibility);
		b.putDouble("humidityPercent", humidity);
		b.putDouble("pressureMbar", pressure);
		b.putDouble("pressurePrediction", pressurePrediction);
		dest.writeBundle(b);
	}

	HourWeather(final Parcel source) {
		super(source);

		// Reads the Bundle written by writeToParcel; a key missing from it yields 0 for a double
		// and null for the text.
		Bundle b = source.readBundle();
		temp = b.getDouble("tempF");
		weatherText = b.getString("weatherText");
		feelsLike = b.getDouble("feelsLikeF");
		dewPoint = b.getDouble("dewPointF");
		windSpeed = b.getDouble("windSpeedKmph");
		windDir = b.getDouble("windDirDegree");
		windChill = b.getDouble("windChillF");
		precip = b.getDouble("precipMM");
		chanceOfPrecip = b.getDouble("chanceOfPrecipPercent");
		visibility = b.getDouble("visibilityKM");
		humidity = b.getDouble("humidityPercent");
		pressure = b.getDouble("pressureMbar");
		pressurePrediction = b.getDouble("pressurePrediction");
	}

	/**
	 * Parameterises the generic base builder with itself, so the inherited setters can return this
	 * type through self.
	 */
	static class Builder extends AbstractWeather.Builder<Builder> {
		/**
		 * temp and weatherText have no default, so an hour built without them holds 0 and null.
		 */
		private double temp;
		private String weatherText;
		/**
		 * Optional fields start as UNSET_DOUBLE, so any setter that is never called leaves its
		 * reading marked as absent.
		 */
		private double feelsLike = UNSET_DOUBLE;
		private double dewPoint = UNSET_DOUBLE;
		private double windSpeed = UNSET_DOUBLE;
		private double windDir = UNSET_DOUBLE;
		private double windChill = UNSET_DOUBLE;
		private double precip = UNSET_DOUBLE;
		private double chanceOfPrecip = UNSET_DOUBLE;
		private double visibility = UNSET_DOUBLE;
		private double humidity = UNSET_DOUBLE;
		private double pressure = UNSET_DOUBLE;
		private double pressurePrediction = UNSET_DOUBLE;

		public Builder setTemp(double temp) {
			this.temp = temp;
			return this;
		}

		public Builder setWeatherText(String weatherText) {
			this.weatherText = weatherText;
			return this;
		}

		public Builder setFeelsLike(double feelsLike) {
			this.feelsLike = feelsLike;
			return this;
		}

		public Builder setDewPoint(double dewPoint) {
			this.dewPoint = dewPoint;
			return this;
		}

		public Builder setWindSpeed(double windSpeed) {
			this.windSpeed = windSpeed;
			return this;
		}

		public Builder setWindDir(double windDir) {
			this.windDir = windDir;
			return this;
		}

		public Builder setWindChill(double windChill) {
			this.windChill = windChill;
			return this;
		}

		public Builder setPrecip(double precip) {
			this.precip = precip;
			return this;
		}

		public Builder setChanceOfPrecip(double chanceOfPrecip) {
			this.chanceOfPrecip = chanceOfPrecip;
			return this;
		}

		public Builder setVisibility(double visibility) {
			this.visibility = visibility;
			return this;
		}

		public Builder setHumidity(double humidity) {
			this.humidity = humidity;
			return this;
		}

		public Builder setPressure(double pressure) {
			this.pressure = pressure;
			return this;
		}

		public Builder setPressurePrediction(double pressurePrediction) {
			this.pressurePrediction = pressurePrediction;
			return this;
		}

		@Override
		protected Builder self() {
			return this;
		}

		/**
		 * Runs no checks and copies whatever the setters left.
		 */
		public HourWeather build() {
			return new HourWeather(this);
		}
	}
}
