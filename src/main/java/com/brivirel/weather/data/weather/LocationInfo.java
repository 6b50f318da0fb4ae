/*
 * Describes a place whose weather can be fetched: provider key, postal code, coordinates, GMT
 * offset, locale and display names, plus whether it came from a cache and when it was updated.
 * Parsers fill it through package-level setters, and merge lets a second, fetched copy supply only
 * what this one lacks, which is how reload works. Missing values use markers: NaN coordinates,
 * null strings, and -1 for the offset and the update time. Offsets and update times are held in
 * milliseconds, and the seconds-based setters and getters convert at the boundary.
 */
package com.brivirel.weather.data.weather;

import android.text.TextUtils;

import com.brivirel.weather.config.support.AppLocale;
import com.brivirel.weather.data.WeatherProvider;
import com.brivirel.weather.data.exception.FetchingDataException;
import com.brivirel.weather.support.Base64DecoderException;
import com.brivirel.weather.time.TimeManager;

import java.io.IOException;
import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public class LocationInfo implements Serializable {
	// Location key at the weather provider, may be null or empty
	private String key = null;
	private WeatherProvider provider = WeatherProvider.UNKNOWN;
	private String postalCode = null;
	private double latitude;
	private double longitude;
	// Location gmt offset
	private long gmtOffsetMillis;
	private AppLocale locale;

	// Display values
	private String name;
	private String administrativeArea;
	private String country;
	// Is loaded from cache ?
	private boolean fromCache;
	// Information updated at this time
	private long updatedAt;

	LocationInfo() {
		this(AppLocale.UNKNOWN); // use unknown locale
	}

	LocationInfo(final AppLocale locale) {
		// NaN coordinates keep hasCoordinates false until setCoordinates or merge supplies real
		// values.
		this(locale, Double.NaN, Double.NaN);
	}

	public LocationInfo(AppLocale locale, double latitude,
			double longitude) {
		this(locale, latitude, longitude, false, -1);
	}

	public LocationInfo(AppLocale locale, double latitude,
			double longitude, boolean cache, long updatedAt) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		this.gmtOffsetMillis = -1;
		this.locale = locale;

		this.name = null;
		this.administrativeArea = null;
		this.country = null;
		this.fromCache = cache;
		this.updatedAt = updatedAt;
	}

	public static List<LocationInfo> parseList(AppLocale locale, String src) {
		return LocationInfoLoader.searchLocations(locale, src);
	}

	public String getKey() {
		return key;
	}

	void setGmtOffsetHours(double h) {
		// Hours become milliseconds with truncation: 5.5 gives 19,800,000 and -3.5 gives
		// -12,600,000.
		gmtOffsetMillis = (long) (h * 60d * 60d * 1000d);
	}

	void setCoordinates(double lat, double lon) {
		this.latitude = lat;
		this.longitude = lon;
	}

	void setLocaleId(int localeId) {
		this.locale = AppLocale.fromId(localeId);
	}

	void setGmtOffsetMillis(long gmtOffsetMillis) {
		this.gmtOffsetMillis = gmtOffsetMillis;
	}

	/**
	 * Values already set on this object win. If any of the three display names is null, all three
	 * are replaced together so they come from one copy, and key and provider are also copied as a
	 * pair.
	 */
	public void merge(LocationInfo that) {
		if (!this.hasCoordinates()) {
			this.latitude = that.latitude;
			this.longitude = that.longitude;
		}
		if (this.name == null || this.administrativeArea == null
				|| this.country == null) {
			this.name = that.name;
			this.administrativeArea = that.administrativeArea;
			this.country = that.country;
		}
		if (this.key == null) {
			this.key = that.key;
			this.provider = that.provider;
		}
		if (this.postalCode == null) {
			this.postalCode = that.postalCode;
		}
		if (this.gmtOffsetMillis == -1) {
			this.gmtOffsetMillis = that.gmtOffsetMillis;
		}

		if (this.updatedAt == -1) {
			this.updatedAt = that.updatedAt;
		}
	}

	void setPostalCode(String text) {
		this.postalCode = text;
	}

	void setKeyAndProviderId(String key, int providerId) {
		this.key = key;
		this.provider = WeatherProvider.fromId(providerId);
	}

	void setKeyAndProvider(String key, WeatherProvider provider) {
		this.key = key;
		this.provider = provider;
	}

	void setCacheInfo(boolean fromCache, long updatedAt) {
		this.fromCache = fromCache;

		// Seconds are stored as milliseconds, e.g. 60 becomes 60,000, and -1 stays the marker.
		if (updatedAt == -1) {
			this.updatedAt = -1;
		} else {
			this.updatedAt = updatedAt * 1000l;
		}
	}

	public WeatherProvider getProvider() {
		return provider;
	}

	void setGmtOffset(long gmtOffset) {
		if (gmtOffset == -1) {
			this.gmtOffsetMillis = -1;
		} else {
			gmtOffsetMillis = gmtOffset * 1000l;
		}
	}

	void setName(String name) {
		this.name = name;
	}

	public int getProviderId() {
		return provider.id;
	}

	void setAdministrativeArea(String administrativeArea) {
		this.administrativeArea = administrativeArea;
	}

	public String getPostalCode() {
		return postalCode;
	}

	void setCountry(String country) {
		this.country = country;
	}

	public double getLatitude() {
		return latitude;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof LocationInfo))
			return false;
		LocationInfo other = (LocationInfo) obj;
		// Two locations match when any one identity agrees: this object's coordinates, a non-empty
		// key with the same provider, or a non-empty postal code. The presence checks look only at
		// this object.
		return (this.hasCoordinates() && this.latitude == other.latitude && this.longitude == other.longitude)
				|| (!TextUtils.isEmpty(this.key)
						&& this.key.equals(other.key) && this.provider == other.provider)
				|| (!TextUtils.isEmpty(this.postalCode) && this.postalCode
						.equals(other.postalCode));
	}

	public double getLongitude() {
		return longitude;
	}

	public boolean isFromCache() {
		return fromCache;
	}

	public long getUpdatedAt() {
		// Turns the stored milliseconds back into seconds, e.g. 60,000 gives 60.
		if (updatedAt != -1) {
			return updatedAt / 1000l;
		} else {
			return -1l;
		}
	}

	public long getGmtOffsetMillis() {
		return gmtOffsetMillis;
	}

	public long getGmtOffset() {
		if (gmtOffsetMillis != -1) {
			return gmtOffsetMillis / 1000l;
		} else {
			return -1l;
		}
	}

	public AppLocale getLocale() {
		return locale;
	}

	public int getLocaleId() {
		return locale.id;
	}

	public String getName() {
		return name;
	}

	public String getCity() {
		return name;
	}

	public String getAdministrativeArea() {
		return administrativeArea;
	}

	public String getCountry() {
		return country;
	}

	/**
	 * Marks the information as updated now.
	 */
	public void markUpdated() {
		// Stores TimeManager.getTimeMillis directly, without the seconds scaling of setCacheInfo,
		// and getUpdatedAt divides it by 1000.
		this.updatedAt = TimeManager.getTimeMillis();
	}

	public boolean hasCoordinates() {
		return !Double.isNaN(latitude) && !Double.isNaN(longitude);
	}

	public void reload() throws FetchingDataException,
			Base64DecoderException, IOException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		// The fetched copy only fills gaps, because merge keeps every value this object already
		// has.
		merge(LocationInfoLoader.fetchLocation(this));
	}

	@Override
	public String toString() {
		return org.apache.commons.lang3.builder.ToStringBuilder.reflectionToString(this);
	}
}
