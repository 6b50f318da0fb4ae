package com.brivirel.am3.engine;

/**
 * In-app links: urls starting with the prefix given to AmSdk.addListener go to its listener.
 */
public class DeepLinks
{
	public static boolean isDeepLink(String url)
	{
		String prefix = SessionManager.getInstance().getApiKey();
		return prefix != null && url.startsWith(prefix);
	}

	public static void handle(String url)
	{
		SessionManager.getInstance().getSdkConfig().onMessage(url);
	}
}
