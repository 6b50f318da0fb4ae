// Stand-in for Google Play services' GoogleApiAvailability (play-services-base), which can't be
// had here: Play services are never available, so callers take their other paths.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
	private static final GoogleApiAvailability instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return instance;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SERVICE_MISSING;
	}
}
