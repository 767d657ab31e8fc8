/*
 * Builds a context whose resources follow the language kept by SharedPreferenceManager, and also
 * makes that language the process-wide default Locale.
 */
package com.norriria.helpers;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the saved app language to a context.
 */
public class LocaleHelper {

	SharedPreferenceManager preferences;

	public LocaleHelper(Context context) {
		preferences = SharedPreferenceManager.getInstance(context);
	}

	/**
	 * Returns a context whose resources use the saved language; "empty" (none saved) means English.
	 */
	public Context setLocale(Context context) {
		String language = preferences.getLanguage();
		if (language.equals("empty")) {
			language = "en";
		}
		Locale locale = new Locale(language);
		// Changes the default for the whole process, so locale-dependent formatting elsewhere
		// follows the app language too.
		Locale.setDefault(locale);
		// A copy is edited so the passed context keeps its own configuration; only the returned
		// context uses the new locale.
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(locale);
		configuration.setLayoutDirection(locale);
		return context.createConfigurationContext(configuration);
	}
}
