package com.brivirel.am3.engine;

public class ApiConfig
{
	private String key;
	private String secret;

	public String getKey()
	{
		return key;
	}

	public String getSecret()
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

		public Builder setKey(String key)
		{
			config.key = key;
			return this;
		}

		public ApiConfig build()
		{
			return config;
		}

		public Builder setSecret(String secret)
		{
			config.secret = secret;
			return this;
		}
	}
}
