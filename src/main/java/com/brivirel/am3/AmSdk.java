package com.brivirel.am3;

import android.app.Application;

import com.brivirel.am3.engine.ApiConfig;
import com.brivirel.am3.engine.AppContext;
import com.brivirel.am3.engine.MessageSession;
import com.brivirel.am3.engine.SdkConfig;
import com.brivirel.am3.engine.SessionManager;
import com.brivirel.am3.util.AdjustTracker;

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
	public static void init(Application application, SdkConfig config, ApiConfig apiConfig)
	{
		// A non-null application doubles as the init-done flag, so the session is started at most
		// once.
		if (AppContext.getApplication() == null)
		{
			// AppContext is filled before the session starts, so the session finds config and
			// application already set.
			AppContext.init(application, config);
			SessionManager.getInstance().start(apiConfig);
		}
	}

	public static void restart(ApiConfig apiConfig)
	{
		SessionManager.getInstance().restart(apiConfig);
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
