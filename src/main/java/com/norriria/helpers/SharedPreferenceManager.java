/*
 * Wraps one SharedPreferences file for reading and writing the language code, which LocaleHelper
 * reads to build a localized context.
 */
package com.norriria.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chosen app language, kept in the preferences file Global_variables.LANGUAGE_SHAREDPREFERENCE.
 */
public class SharedPreferenceManager {

	SharedPreferences sPrefLanguage;

	private SharedPreferenceManager(Context context) {
		// Mode 0 is Context.MODE_PRIVATE, so the file is open only to this app.
		sPrefLanguage = context.getSharedPreferences(Global_variables.LANGUAGE_SHAREDPREFERENCE, 0);
	}

	/**
	 * Each call wraps the context's preferences file; no state is kept between calls.
	 */
	public static SharedPreferenceManager getInstance(Context context) {
		return new SharedPreferenceManager(context);
	}

	/**
	 * "empty" means no language has been chosen yet.
	 */
	public String getLanguage() {
		return sPrefLanguage.getString(Global_variables.LANGUAGE_KEY, "empty");
	}

	public void setLanguage(String language) {
		SharedPreferences.Editor editor = sPrefLanguage.edit();
		editor.putString(Global_variables.LANGUAGE_KEY, language);
		// apply() updates the in-memory copy at once and writes to disk in the background, so a
		// getLanguage call right after sees the new value.
		editor.apply();
	}
}
