/*
 * Builds the file names, asset paths and remote URLs for the help and "more" pages. It formats a
 * normalized two-letter language into "help_%s.html" or "more_%s.html" and prefixes the asset or
 * remote base. normalizeLanguage yields one of six codes, so only twelve file names can result.
 * The bases are concatenated exactly as given, so each needs its own trailing separator.
 */
package com.brivirel.help;

import java.util.Locale;

public class HelpNameGenerator
{
	private String mBaseRemoteUrl;
	private String mAssetBaseUrl;
	private static final String HELP_BASE = "help_%s.html";
	private static final String MORE_BASE = "more_%s.html";
	
	public HelpNameGenerator(String baseUrl, String assetBaseUrl)
	{
		this.mBaseRemoteUrl = baseUrl;
		this.mAssetBaseUrl = assetBaseUrl;
	}
	
	public String getHelpAssetUrl(Locale locale)
	{
		// For example, with asset base "help/" and a Russian locale the result is
		// "help/help_ru.html".
		return mAssetBaseUrl + getHelpShortName(locale);
	}
	
	public String getHelpRemoteUrl(Locale locale)
	{
		return getHelpShortName(locale) == null ? null : mBaseRemoteUrl + getHelpShortName(locale);
	}
	
	public String getHelpShortName(Locale locale)
	{
		return String.format(HELP_BASE, normalizeLanguage(locale));
	}
	
	public String getMoreAssetUrl(Locale locale)
	{
		return mAssetBaseUrl + getMoreShortName(locale);
	}
	
	public String getMoreRemoteUrl(Locale locale)
	{
		return getMoreShortName(locale) == null ? null : mBaseRemoteUrl + getMoreShortName(locale);
	}
	
	public String getMoreShortName(Locale locale)
	{
		return String.format(MORE_BASE, normalizeLanguage(locale));
	}
	
	public String normalizeLanguage(Locale locale) 
	{ 
		if(locale == null)
			return "en"; 
		// Locale.toString gives forms like "ja_JP", so prefix matching lets every region of a
		// supported language map to it: "ja_JP" becomes "ja", while "fr_FR" becomes "en".
		String lang = locale.toString();  
		
		// only a fixed set of languages is supported, everything else falls back to English
		if(lang.startsWith("ru"))
		{
			lang = "ru";
		} else if(lang.startsWith("de"))
		{
			lang = "de";
		} else if(lang.startsWith("es"))
		{
			lang = "es";
		} else if(lang.startsWith("it"))
		{
			lang = "it";
		} else if(lang.startsWith("ja"))
		{
			lang = "ja";
		} else {
			lang = "en";
		}
		
		return lang;
	}
}
