/*
 * Holds SDK options read through getters, and AppContext.init passes logEnabled and logLevel on to
 * Logger2. The Builder writes straight into one Settings instance, so every build call returns
 * that same object, and setter calls made after build still change it.
 */
package com.brivirel.am3.engine;

import android.support.v7.appcompat.R;
import android.util.Log;

public class Settings
{
	private boolean logEnabled;
	private boolean testMode;
	/**
	 * Default level when setLogLevel is never called.
	 */
	private int logLevel = Log.INFO;
	private int dialogTheme = R.style.Theme_AppCompat_Light_Dialog_Alert;
	/**
	 * Two %s slots are filled by callers. Both URLs are on the server that the system property
	 * "am3.server" names (e.g. a local stand-in), else on the default host.
	 */
	private String dataUrlFormat = System.getProperty("am3.server", "https://io.content-host.example") + "/uploads/content/live/%s/crypted/%s.data";
	/**
	 * Computed once per instance at construction; no Builder setter changes either URL.
	 */
	private String apiUrl = System.getProperty("am3.server", "https://io.content-host.example") + "/frontend";

	public boolean isLogEnabled()
	{
		return logEnabled;
	}

	/**
	 * Reports the flag set by setTestMode.
	 */
	public boolean isDebugEnabled()
	{
		return testMode;
	}

	public int getLogLevel()
	{
		return logLevel;
	}

	public int getDialogTheme()
	{
		return dialogTheme;
	}

	public String getDataUrlFormat()
	{
		return dataUrlFormat;
	}

	public String getApiUrl()
	{
		return apiUrl;
	}

	public static class Builder
	{
		private Settings config = new Settings();

		public Builder setLogLevel(int logLevel)
		{
			config.logLevel = logLevel;
			return this;
		}

		public Builder setLogEnabled(boolean enabled)
		{
			config.logEnabled = enabled;
			return this;
		}

		public Settings build()
		{
			return config;
		}

		public Builder setDialogStyle(int dialogTheme)
		{
			config.dialogTheme = dialogTheme;
			return this;
		}

		public Builder setTestMode(boolean testMode)
		{
			config.testMode = testMode;
			return this;
		}
	}
}
