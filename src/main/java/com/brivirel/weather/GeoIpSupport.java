/*
 * Holds the two GeoIP lookup URLs and checks whether Google Play services reports itself usable;
 * any status other than ConnectionResult.SUCCESS yields false.
 */
package com.brivirel.weather;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GeoIpSupport {

	public static final String[] geoIpUrls = new String[] {
			"http://geoip.forecast-api.example/myip",
			"http://freegeoip.net/json/"
	};

	public static boolean isPlayServicesAvailable(Context context) {
		final int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		return result == ConnectionResult.SUCCESS;
	}
}
