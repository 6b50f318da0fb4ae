package com.brivirel.am3.engine;

/**
 * The dialog theme given to the SDK settings; 0 means the activity's alertDialogTheme.
 */
public class ThemeConfig
{
	private static final ThemeConfig instance = new ThemeConfig();

	public static ThemeConfig get()
	{
		return instance;
	}

	public int getThemeResId()
	{
		return AppContext.getConfig().getDialogTheme();
	}
}
