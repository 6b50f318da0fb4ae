/*
 * Finds a device location by trying sources in order of cost: a recent cached fix, a live GPS fix
 * bounded by a timeout, any cached fix however old, and finally a GeoIP lookup. getLocation drives
 * that chain. Cached fixes come from the network and GPS providers, and isBetterLocation chooses
 * between them. A GpsLocationListener blocks the calling thread until a fix arrives or a Timer
 * task running LocationTimeoutTask calls finish. The helper's Timer is shared across calls.
 */
package com.brivirel.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

import com.brivirel.http.HttpHelper;
import com.brivirel.weather.WeatherApp;

/** Determines the device location from cached fixes, GPS updates or a GeoIP lookup. */
public class LocationHelper {

    private static final String TAG = LocationHelper.class.getSimpleName();

    /**
     * This ends a pending GPS wait when the timeout fires, by marking the listener done.
     */
    static class LocationTimeoutTask extends TimerTask {
        GpsLocationListener listener;

        LocationTimeoutTask(GpsLocationListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            listener.finish();
        }
    }

    LocationManager locationManager;
    GpsLocationListener locationListener;
    Timer timer = new Timer();
    boolean gpsAvailable;

    public LocationHelper(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Devices without GPS hardware skip the live GPS step and use only the network provider's
        // cache.
        gpsAvailable = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        locationListener = new GpsLocationListener(locationManager);
    }

    /**
     * Check the new Location is better than the last know
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        // 1000 * 60 * 10 = 600,000 ms. A fix more than ten minutes newer always wins, and one more
        // than ten minutes older always loses.
        final int TEN_MINUTES = 1000 * 60 * 10;

        // With no current best location, any location, even null, is reported as better.
        if (currentBestLocation != null) {
            if (location == null) {
                // A missing location is never better than an existing one
                return false;
            }

            // Check whether the new location fix is newer or older
            final long timeDelta = location.getTime() - currentBestLocation.getTime();
            final boolean isSignificantlyNewer = timeDelta > TEN_MINUTES;
            final boolean isSignificantlyOlder = timeDelta < -TEN_MINUTES;
            final boolean isNewer = timeDelta > 0;

            // If it's been more than ten minutes since the current location, use the new location
            if (isSignificantlyNewer) {
                return true;
            }
            // If the new location is more than ten minutes older, it must be worse
            else if (isSignificantlyOlder) {
                return false;
            }

            // Check whether the new location fix is more or less accurate
            final int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
            final boolean isLessAccurate = accuracyDelta > 0;
            final boolean isMoreAccurate = accuracyDelta < 0;
            final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

            // Check if the old and new location are from the same provider
            final boolean isFromSameProvider = isSameProvider(location.getProvider(),
                    currentBestLocation.getProvider());

            // Determine location quality using a combination of timeliness and accuracy
            return isMoreAccurate || isNewer && !isLessAccurate || isNewer && !isSignificantlyLessAccurate && isFromSameProvider;

        }

        return true;
    }

    /**
     * Two null providers count as the same.
     */
    private static boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Returns the better of the network and GPS cached fixes if it is younger than
     * locationExpirationTime, or null. An expiration of -1 disables the age check.
     */
    public Location getFreshLastKnownLocation(long locationExpirationTime) {
        Location network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        boolean expired = true;
        long mLastKnown = System.currentTimeMillis();
        Location bestCached;

        if (network != null || gps != null) {
            // If network is null, isBetterLocation returns false and GPS is used. If gps is null,
            // it returns true and network is used, so the branch taken never reads a null fix.
            if (isBetterLocation(network, gps)) {
                // For example, with a 3-hour expiration (10,800,000 ms), a fix taken 4 hours ago
                // is expired and gives null.
                expired = mLastKnown - network.getTime() > locationExpirationTime && locationExpirationTime != -1;
                Log.d(TAG, "Is Last Known location outdated: " + expired);
                bestCached = expired ? null : network;
            } else {
                expired = mLastKnown - gps.getTime() > locationExpirationTime && locationExpirationTime != -1;
                Log.d(TAG, "Is Last Known location outdated: " + expired);
                bestCached = expired ? null : gps;
            }
        } else {
            bestCached = null;
        }
        return bestCached;
    }

    public Location getLocation(long locationTimeout, boolean useGeoIpFallback, long locationExpirationTime) throws JSONException {
        Location location;
        // A new listener is made for each call, so a timeout left over from an earlier call cannot
        // end this wait.
        GpsLocationListener gpsLocationListener = new GpsLocationListener(locationManager);
        boolean gpsAccessEnabled = gpsAvailable && isGpsEnabled();

        if (gpsAccessEnabled) {
            location = getFreshLastKnownLocation(locationExpirationTime);
        } else {
            location = getLastKnownNetworkLocation(locationExpirationTime);
        }

        // A live GPS wait happens only when both cached providers gave nothing fresh, and only
        // with GPS present and enabled.
        if (location == null && gpsAccessEnabled) {
            LocationTimeoutTask timeoutTask = new LocationTimeoutTask(gpsLocationListener);
            // The timeout is scheduled before the wait begins, so the blocking loop is bounded by
            // locationTimeout milliseconds.
            timer.schedule(timeoutTask, locationTimeout);
            location = gpsLocationListener.waitForLocation();
        }

        // When nothing fresh was found, the cache is read again with the -1 sentinel, which
        // accepts any age.
        if (location == null) {
            // Use cache even if outdated
            Log.i(TAG, "Checking location cache without expiration");
            if (gpsAccessEnabled) {
                location = getFreshLastKnownLocation(-1);
            } else {
                location = getLastKnownNetworkLocation(-1);
            }
        }
        // GeoIP is the last resort. Its network or JSON errors propagate to the caller.
        if (location == null && useGeoIpFallback) {
            location = gpsLocationListener.fetchGeoIpLocation();
        }

        return location;
    }

    public boolean isGpsEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public Location getLastKnownNetworkLocation(long expirationTimeInMillis) {
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        long lastKnown = System.currentTimeMillis();
        if (location != null) {
            // -1 turns off the age check. Otherwise a fix older than the expiration counts as
            // outdated and becomes null.
            boolean outdated = lastKnown - location.getTime() > expirationTimeInMillis && expirationTimeInMillis != -1;

            Log.d(TAG, "Is Last Known location outdated: " + outdated);
            location = outdated ? null : location;
        }

        return location;
    }

    public Location getLocationWithFallback(long locationTimeout) throws JSONException {
        // 3 * 60 * 60 * 1000 = 10,800,000 ms, with the GeoIP fallback on.
        return getLocation(locationTimeout, true, 3 * 60 * 60 * 1000); // 3 hour
    }

    /**
     * Receives GPS updates and lets a waiting thread poll for the result. The fields are volatile
     * because the callback thread, the timer thread and the waiting thread all read or write them.
     */
    static class GpsLocationListener implements LocationListener {
        private volatile Location location;
        private volatile boolean done = false;
        private volatile boolean disabled = false;
        private LocationManager locationManager;

        public GpsLocationListener(LocationManager locationManager) {
            this.locationManager = locationManager;
        }

        public Location waitForLocation() {
            // Updates are delivered on the main looper, with zero minimum time and distance, so
            // the first fix ends the loop.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
            // The loop polls every 300 ms rather than relying on notify. It exits once a fix is
            // stored or finish marks it done. The result is null on timeout.
            while (!done && !disabled && location == null) {
                try {
                    synchronized (this) {
                        wait(300);
                    }
                } catch (InterruptedException e) {
                    // Swallow it.
                }
            }
            return location;
        }

        public Location fetchGeoIpLocation() throws JSONException {
            // Both coordinates must be present, or null is returned.
            String url = WeatherApp.getServerUrl("http://freegeoip.net/json/");

            HttpResponse response = HttpHelper.get(url);
            JSONObject json = HttpHelper.readJson(response);
            Location location = null;
            if (json.has("longitude") && json.has("latitude")) {
                // The result carries only latitude and longitude, under the provider name "GEOIP".
                // It has no time or accuracy set.
                location = new Location("GEOIP");
                location.setLatitude(json.getDouble("latitude"));
                location.setLongitude(json.getDouble("longitude"));
            }
            return location;
        }

        public void finish() {
            // Unregistering before setting done stops further callbacks once the waiter is
            // released.
            locationManager.removeUpdates(this);
            done = true;
            Log.v(TAG, "Handler done");
        }

        @Override
        public void onLocationChanged(Location location) {
            // Only the first fix matters, so updates are removed as soon as one is stored.
            this.location = location;
            locationManager.removeUpdates(this);
        }

        @Override
        public void onProviderDisabled(String provider) {
            // DO NOTHING;
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // DO NOTHING;
        }
    }
}
