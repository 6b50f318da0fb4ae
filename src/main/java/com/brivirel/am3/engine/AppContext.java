/*
 * Process-wide static holder filled by init: the Application, its Settings and a ConfigClient
 * built from the Application, plus two executors created when the class loads. Getters return null
 * until init runs, and init configures Logger2 from the settings before storing anything.
 */
package com.brivirel.am3.engine;

import android.app.Application;

import com.brivirel.am3.network.ConfigClient;
import com.brivirel.am3.util.Logger2;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppContext
{
	/**
	 * Both getBackgroundExecutor and getExecutor return this cached pool, which adds threads on
	 * demand.
	 */
	private static Executor backgroundExecutor = Executors.newCachedThreadPool();
	/**
	 * Runs submitted tasks one at a time in submission order.
	 */
	private static Executor singleExecutor = Executors.newSingleThreadExecutor();
	private static Application application;
	private static Settings config;
	private static ConfigClient configClient;

	public static Application getApplication()
	{
		return application;
	}

	public static Application getContext()
	{
		return application;
	}

	public static void init(Application application, Settings config)
	{
		Logger2.configure(config.isLogEnabled(), config.getLogLevel());
		AppContext.application = application;
		AppContext.config = config;
		configClient = new ConfigClient(application);
	}

	public static Settings getConfig()
	{
		return config;
	}

	public static Executor getBackgroundExecutor()
	{
		return backgroundExecutor;
	}

	public static Executor getExecutor()
	{
		return backgroundExecutor;
	}

	public static Executor getSingleExecutor()
	{
		return singleExecutor;
	}

	public static ConfigClient getConfigClient()
	{
		return configClient;
	}
}
