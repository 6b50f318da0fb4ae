/*
 * Provides a service that returns no binder, so clients cannot bind to it.
 */
package com.brivirel.myclockfree.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UpdateWidgetService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
