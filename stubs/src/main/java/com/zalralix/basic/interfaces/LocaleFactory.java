package com.zalralix.basic.interfaces;

// Stand-in for the host platform's LocaleFactory: the locale of a country and language among the
// locales the runtime has, or null when it has none. Not the host's code.

import java.util.Locale;

public class LocaleFactory
{
	public static Locale getLocale(String country, String language)
	{
		for (Locale l : Locale.getAvailableLocales())
			if (l.getCountry().equalsIgnoreCase(country) && l.getLanguage().equalsIgnoreCase(language) && l.getVariant().length() == 0)
				return l;
		return null;
	}
}
