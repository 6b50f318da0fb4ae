package com.brivirel.am3;

import android.app.Application;

import com.brivirel.am3.engine.ApiConfig;
import com.brivirel.am3.engine.AppContext;
import com.brivirel.am3.engine.MessageSession;
import com.brivirel.am3.engine.Settings;
import com.brivirel.am3.engine.SessionManager;
import com.brivirel.am3.util.AdjustTracker;
import com.brivirel.sessiontracker.SessionTracker;

public class AmSdk
{
	public static AmState getState()
	{
		MessageSession session = SessionManager.getInstance().getSession();
		// Callers get AmState.EMPTY instead of null while no session exists.
		return session != null ? session.getState() : AmState.EMPTY;
	}

	/**
	 * Initializes the SDK once; later calls are ignored.
	 */
	public static void init(Application application, Settings config, ApiConfig apiConfig)
	{
		// A non-null application doubles as the init-done flag, so the session is started at most
		// once.
		if (AppContext.getApplication() == null)
		{
			// AppContext is filled before the session starts, so the session finds config and
			// application already set.
			AppContext.init(application, config);
			// Message sessions follow the tracker's app sessions.
			SessionTracker.getInstance().init(application);
			SessionManager.getInstance().start(apiConfig);
		}
	}

	public static void restart(ApiConfig apiConfig)
	{
		SessionManager.getInstance().restart(apiConfig);
	}

	/**
	 * The same as restart: the session starts again with the new keys.
	 */
	public static void removeListener(ApiConfig apiConfig)
	{
		restart(apiConfig);
	}

	public static void log(String attrValue)
	{
		AdjustTracker.setSourceCampaign(attrValue);
	}

	public static void addListener(String apiKey, MessageListener listener)
	{
		// Listener and api key are handed together to the shared session manager.
		SessionManager.getInstance().setApiKey(apiKey, listener);
	}
}
