/*
 * Maps a Locale to a unit preset by its three-letter ISO country code, creating a new preset
 * object on each call. A null locale, a country with no three-letter code or a country not listed
 * here gives DefaultUnitPreset. Canada is the one country where the language part of the locale
 * also picks between two presets.
 */
package com.brivirel.weather.config.units;

import java.util.Locale;
import java.util.MissingResourceException;

public final class UnitPresetFactory
{
	/**
	 * Returns a new DefaultUnitPreset each time; forLocale also uses it for every unmatched case.
	 */
	public static UnitPreset createDefault()
	{
		return new DefaultUnitPreset();
	}

	
	public static UnitPreset forLocale(Locale loc)
	{
		if (loc == null || loc.toString() == null)
			return createDefault();

		String iso3;
		try
		{
			// getISO3Country throws MissingResourceException when the country has no three-letter
			// code; a locale with no country yields an empty string, which matches no branch below
			// and ends in the default.
			iso3 = loc.getISO3Country();
		}
		catch (MissingResourceException e)
		{
			return createDefault();
		}

		UnitPreset o = null;

		if ("ARG".equals(iso3))
		{
			o = new ArgentinaUnitPreset();
		}
		else if ("AUS".equals(iso3))
		{
			o = new AustraliaUnitPreset();
		}
		else if ("AUT".equals(iso3))
		{
			o = new AustriaUnitPreset();
		}
		else if ("BEL".equals(iso3))
		{
			o = new BelgiumUnitPreset();
		}
		else if ("BRA".equals(iso3))
		{
			o = new BrazilUnitPreset();
		}
		else if ("CAN".equals(iso3))
		{
			// Locale strings begin with the language, so "en_CA" picks the English preset while
			// "fr_CA", or any other language, picks the French one.
			if (loc.toString().startsWith("en"))
			{
				o = new CanadaEnglishUnitPreset();
			}
			else
			{
				o = new CanadaFrenchUnitPreset();
			}
		}
		else if ("CHN".equals(iso3))
		{
			o = new ChinaUnitPreset();
		}
		else if ("DNK".equals(iso3))
		{
			o = new DenmarkUnitPreset();
		}
		else if ("DEU".equals(iso3))
		{
			o = new GermanyUnitPreset();
		}
		else if ("FRA".equals(iso3))
		{
			o = new FranceUnitPreset();
		}
		else if ("ITA".equals(iso3))
		{
			o = new ItalyUnitPreset();
		}
		else if ("JPN".equals(iso3))
		{
			o = new JapanUnitPreset();
		}
		else if ("MEX".equals(iso3))
		{
			o = new MexicoUnitPreset();
		}
		else if ("NLD".equals(iso3))
		{
			o = new NetherlandsUnitPreset();
		}
		else if ("NOR".equals(iso3))
		{
			o = new NorwayUnitPreset();
		}
		else if ("PRT".equals(iso3))
		{
			o = new PortugalUnitPreset();
		}
		else if ("RUS".equals(iso3))
		{
			o = new RussiaUnitPreset();
		}
		else if ("KOR".equals(iso3))
		{
			o = new SouthKoreaUnitPreset();
		}
		else if ("ESP".equals(iso3))
		{
			o = new SpainUnitPreset();
		}
		else if ("SWE".equals(iso3))
		{
			o = new SwedenUnitPreset();
		}
		else if ("CHE".equals(iso3))
		{
			o = new SwitzerlandUnitPreset();
		}
		else if ("THA".equals(iso3))
		{
			o = new ThailandUnitPreset();
		}
		else if ("TUR".equals(iso3))
		{
			o = new TurkeyUnitPreset();
		}
		else if ("GBR".equals(iso3))
		{
			o = new UnitedKingdomUnitPreset();
		}
		else if ("USA".equals(iso3))
		{
			o = new UnitedStatesUnitPreset();
		}
		else
		{
			o = createDefault();
		}

		return o;
	}

}
