package com.brivirel.am3.engine;

public class ApiConfig
{
	private String key;
	private String secret;

	/**
	 * The application code: it names the config on the server and the session preferences.
	 */
	public String getApiKey()
	{
		return key;
	}

	public String getApplicationCode()
	{
		return key;
	}

	/**
	 * The AES key of the server protocol, and the owner of the stored counters.
	 */
	public String getSecret()
	{
		return secret;
	}

	public String getSecretKey()
	{
		return secret;
	}

	/**
	 * build() returns the same instance the setters fill, so setter calls made after build() still
	 * change it.
	 */
	public static class Builder
	{
		private ApiConfig config = new ApiConfig();

		public Builder setAppId(String key)
		{
			config.key = key;
			return this;
		}

		public ApiConfig build()
		{
			return config;
		}

		public Builder setAppKey(String secret)
		{
			config.secret = secret;
			return this;
		}
	}
}
