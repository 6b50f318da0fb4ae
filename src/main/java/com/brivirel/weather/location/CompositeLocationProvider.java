/*
 * Combines several location sources into one ordered fallback chain: each query walks the
 * providers in list order and returns the first non-null location, or null when none has one. The
 * Play Services provider goes first when it is available, then the system location manager, then
 * the GeoIP lookup. start and stop are passed on to every provider, so they all share one
 * lifecycle.
 */
package com.brivirel.weather.location;

import android.content.Context;
import android.location.Location;

import com.brivirel.weather.GeoIpSupport;

import java.util.ArrayList;
import java.util.List;

public class CompositeLocationProvider implements LocationProvider
{
	/**
	 * Order matters here, because earlier entries win whenever they return a non-null location.
	 */
	private List<LocationProvider> providers = new ArrayList<LocationProvider>();

	private LocationManagerProvider systemProvider;

    private GeoIpLocationProvider geoIpProvider;

	public CompositeLocationProvider(Context context)
	{
		systemProvider = new LocationManagerProvider(context);
        geoIpProvider = new GeoIpLocationProvider();

		// Only this check at construction decides whether the Play Services provider joins the
		// chain; it is not checked again later.
		if (GeoIpSupport.isPlayServicesAvailable(context))
		{
			providers.add(new GooglePlayLocationProvider(context));
		}

		providers.add(systemProvider);
        providers.add(geoIpProvider);
	}

    private void validateLocation(Location location){
        if (location!=null && "GEOIP".equals(location.getProvider())){
        }
    }

	@Override
	public Location getLocation()
	{
		for (LocationProvider provider : providers)
		{
			Location location = provider.getLocation();
			if (location != null)
			{
				return location;
			}
		}

		return null;
	}

	@Override
	public Location getRecentLocation(long fetchIntervalMillis)
	{
		for (LocationProvider provider : providers)
		{
			Location location = provider.getRecentLocation(fetchIntervalMillis);
			if (location != null)
			{
				return location;
			}
		}

		return null;
	}

	/**
	 * First tries the cheap lookup across all providers via getLocation, and only when that yields
	 * null asks each provider in turn to request a fix, each one getting the full timeoutMillis.
	 */
	@Override
	public Location requestLocation(long timeoutMillis)
	{
		Location location = getLocation();
		if (location == null)
		{
			for (LocationProvider provider : providers)
			{
				location = provider.requestLocation(timeoutMillis);
				if (location != null)
				{
                    validateLocation(location);
					return location;
				}
			}
		}
		else
		{
            validateLocation(location);
			return location;
		}

		return null;
	}

	@Override
	public void start()
	{
		for (LocationProvider provider : providers)
		{
			provider.start();
		}
	}

	@Override
	public void stop()
	{
		for (LocationProvider provider : providers)
		{
			provider.stop();
		}
	}

}
