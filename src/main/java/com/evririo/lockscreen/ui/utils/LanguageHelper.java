/*
 * Applies and chooses the app language. The static setLanguage turns a symbol such as "en" or
 * "de_DE" into a Locale through createLocale and installs it as the JVM default and in the
 * application resources. It then reports the change to GA and refreshes Typefaces. The instance
 * methods prepare a language ListPreference: sortEntryValues reorders the values to follow the
 * alphabetically sorted labels. setDefaultLanguage picks the first value that matchesLocale
 * accepts for the current resources locale, falling back to "en" or to the first value. The
 * constructor passes the window to ScreenDimmer and does not use the context.
 */
package com.evririo.lockscreen.ui.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.view.Window;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.Typefaces;
import com.evririo.lockscreen.utils.Logger;

import java.util.Arrays;
import java.util.Locale;

public class LanguageHelper extends ScreenDimmer {
	private static final String TAG = LanguageHelper.class.getSimpleName();

	public LanguageHelper(Window w, Context context) {
		super(w);

	}


    public static void setLanguage(String langToLoad) {
        Logger.d(TAG, "setLanguage() - start..");
        Locale myLocale = Locale.getDefault();
        String locale = myLocale.getDisplayLanguage();

        // Compares the current default locale's display language with the requested symbol,
        // ignoring case; on a match nothing is changed, reported or refreshed.
        if ((locale != null) && (locale.equalsIgnoreCase(langToLoad))) {
            Logger.d(TAG, "Already correct language set");

        } else {
            // myLocale was captured before Locale.setDefault below, so the GA report receives the
            // previous locale's symbol.
            Locale loc = createLocale(langToLoad);
            Locale.setDefault(loc);

            Configuration config = new Configuration();
            config.locale = loc;
            Context context = Application.getInstance();
            // Updates the application-level resources, so text loaded from them afterwards uses
            // the new locale.
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

            // report the change from the previous locale to the new language
            GA.getInstance(context).reportLanguageChange(getLanguageSymbol(myLocale), langToLoad);

            // Runs after the resource update so the refreshed typefaces see the new configuration.
            Typefaces.updateAll(context);
            Logger.d(TAG, "Language set: " + loc.getLanguage() + " " + loc.getCountry());
        }

    }

    /**
	 * Builds the language symbol of this Locale instance, e.g. "en-US".
	 */
    private static String getLanguageSymbol(Locale myLocale) {
		// Starts from the language code and appends a hyphen and the country whenever getCountry
		// is non-null, e.g. language en with country US gives "en-US".
		StringBuffer result = new StringBuffer(myLocale.getLanguage());

		if (myLocale.getCountry() != null) {
			result.append("-");
			result.append(myLocale.getCountry());
		}
        Logger.d(TAG, "getLanguageSymbol() - retrun " + result.toString());

		return result.toString();
	}

	/**
	 * Sorts the display labels and rebuilds the value array in the same order by finding each
	 * label's original index. Example: labels [German, English] with values [de, en] become values
	 * [en, de]. A label that matches several originals maps to the first one, and one that is not
	 * found maps to index 0.
	 */
	public void sortEntryValues(ListPreference listPref) {
		CharSequence[] languages = listPref.getEntryValues();
		CharSequence[] entries = listPref.getEntries();

		CharSequence[] originalEntries = Arrays
				.copyOf(entries, entries.length);

		// sort the entries
		Arrays.sort(entries);

		CharSequence[] newEntries = new CharSequence[languages.length];
		int loop = 0;
		for (CharSequence entry : entries) {
			int originalEntry = 0;
			for (; originalEntry < originalEntries.length; originalEntry++) {
				if (entry != null
						&& entry.equals(originalEntries[originalEntry])) {
					Logger.d(TAG, "originalEntry index = " + originalEntry);
					break;
				}
			}
			// An unmatched label leaves the index at length, so it is reset to 0 to keep the array
			// access in range.
			if (originalEntry >= originalEntries.length) {
				originalEntry = 0;
			}
			Logger.d(TAG, "entry = " + entry + "set " + loop + " to: "
					+ languages[originalEntry]);
			newEntries[loop++] = languages[originalEntry];
		}
		listPref.setEntryValues(newEntries);
	}

	/**
	 * Sets the device's default language preference according to the non-null
	 * Resources instance and its entry-values list.
	 */
	public void setDefaultLanguage(ListPreference listPref, Resources resources) {
		// An existing user choice is never overwritten.
		if (listPref.getValue() != null) {
			// value was already set
			return;
		}

		Locale locale = resources.getConfiguration().locale;

		if (locale == null) {
			return;
		}

		CharSequence[] entryValues = listPref.getEntryValues();
		int localIndex = 0;

		for (CharSequence languageMode : entryValues) {

			// The first entry value that matches wins, so the order of the entry values decides
			// between, e.g., "en" and "en_US".
			if (matchesLocale(locale, languageMode.toString())) {

				Logger.d(TAG, "setDefaultLanguage() - set the index to " + localIndex + " for " + languageMode.toString());
				listPref.setValueIndex(localIndex);
				return;
			}
			localIndex++;
		}

		// failed to set locale to system - set language to english instead
		localIndex = indexOfEnglish(entryValues);
		listPref.setValueIndex(localIndex);
	}

	/**
	 * Returns the index of the value "en", or 0 when it is absent, so the fallback is always a
	 * valid index for a non-empty list.
	 */
	private int indexOfEnglish(CharSequence[] entries) {
		int entryIdx = 0;
		for (CharSequence entry : entries) {
			if (entry.toString().equals("en"))
				return entryIdx;
			entryIdx++;
		}

		return 0;
	}

	/**
	 * Splits languageMode at the first underscore into language and country. Traced: for locale
	 * en/US, "en_US" and "en" match, while "en_GB" and "de" do not. A mode with a country matches
	 * only a locale with that same country.
	 */
	private boolean matchesLocale(Locale locale, String languageMode) {
		String logicaleLanguage = locale.getLanguage();
		String country = locale.getCountry();
		String language = languageMode;
		String languageCountry = null;

		final int underlineIdx = language.indexOf('_');
		if (underlineIdx > -1) {
			language = languageMode.substring(0, underlineIdx);
			languageCountry = languageMode.substring(underlineIdx + 1,
					languageMode.length());
		}
		Logger.d(TAG, "Locale: " + logicaleLanguage + ","
				+ country + " VS " + language + "," + languageCountry);
		// Starts true and is cleared only by a language mismatch or by a country given in the mode
		// that differs from the locale's.
		boolean result = true, // only after some of the below statements
		// result will be false
		equalLang = logicaleLanguage.equals(language);
		if (!equalLang) {
			result = false;
		} else if (country != null) {
			final boolean equalCountries = country.equals(languageCountry);
			final boolean countrySetInXML = languageCountry != null;
			if (!equalCountries && countrySetInXML) {
				result = false;
			}
		} else {
			boolean countrySetInXML = languageCountry != null;

			if (countrySetInXML) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Returns the display name of the resources locale, or "" when that name is empty.
	 */
	public String getLocaleDisplayName(Resources resources) {
		Locale locale = resources.getConfiguration().locale;
		String name = locale.getDisplayName();

		if (locale == null || TextUtils.isEmpty(name)) {
			return "";
		}

		return name;
	}

	/**
	 * Creates a locale according to the provided language symbols
	 *
	 * @param symbol
	 *            like "en"/"de_DE"
	 */
	private static Locale createLocale(String symbol) {
		// Only an underscore after the first character splits the symbol: the text before it is
		// passed as the Locale language and the text after it as the country, e.g. "de_DE" gives
		// de and DE. Otherwise the whole symbol is the language.
		Locale locale;
		int underlineIdx = symbol.indexOf('_');
		if (underlineIdx > 0) {
			String country = symbol.substring(0, underlineIdx);
			String lang = symbol.substring(underlineIdx + 1, symbol.length());
			Logger.d(TAG, "createLocale() country = " + country + " , " + lang);
			locale = new Locale(country, lang);
		} else {
            Logger.d(TAG, "createLocale() language = " + symbol);
			locale = new Locale(symbol);
		}

		return locale;
	}
}
