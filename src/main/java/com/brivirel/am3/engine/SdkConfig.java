package com.brivirel.am3.engine;

import android.support.v7.appcompat.R;
import android.util.Log;

public class SdkConfig
{
	private boolean logEnabled;
	/**
	 * Stays INFO unless setLogLevel is called.
	 */
	private int logLevel = Log.INFO;
	private int dialogTheme = R.style.Theme_AppCompat_Light_Dialog_Alert;
	/**
	 * Two %s slots are filled by callers; neither URL has a builder setter, so these defaults are
	 * used as written.
	 */
	private String dataUrlFormat = "https://io.content-host.example/uploads/content/live/%s/crypted/%s.data";
	private String apiUrl = "https://io.content-host.example/frontend";

	public boolean isLogEnabled()
	{
		return logEnabled;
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

	/**
	 * Like ApiConfig.Builder, build() hands out the instance the setters keep changing.
	 */
	public static class Builder
	{
		private SdkConfig config = new SdkConfig();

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

		public SdkConfig build()
		{
			return config;
		}

		public Builder setDialogTheme(int dialogTheme)
		{
			config.dialogTheme = dialogTheme;
			return this;
		}
	}
}
