package com.brivirel.help.assist;

/**
 * The two pages a HelpMoreFragment can show.
 */
public enum HelpMorePage
{
	HELP_PAGE,
	MORE_PAGE
}
