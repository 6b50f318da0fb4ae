package com.brivirel.weather.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * A set of methods for performing checks whether certain permissions have been granted.
 */
public class PermissionChecker2
{
	/**
	 * True only when ACCESS_FINE_LOCATION is granted. Coarse location is checked on its own by
	 * isCoarseLocationGranted.
	 */
	public static boolean isFineLocationGranted(final Context context) {
		return isPermissionGranted(context, android.Manifest.permission.ACCESS_FINE_LOCATION);

	}

	/**
	 * Determine whether <em>you</em> have been granted a particular permission.
	 *
	 * @param context
	 *            the context
	 * @param permission
	 *            the name of the permission being checked
	 * @return true if you have the permission, false if not
	 */
	public static boolean isPermissionGranted(final Context context, final String permission) {
		// Any result other than PERMISSION_GRANTED, including PERMISSION_DENIED, yields false.
		final int res = ContextCompat.checkSelfPermission(context, permission);
		return res == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isCoarseLocationGranted(final Context context) {
		return isPermissionGranted(context, android.Manifest.permission.ACCESS_COARSE_LOCATION);
	}
}
