/*
 * Keeps a sender ID in SharedPreferences and offers two small helpers: a check that every given
 * string is non-empty, and a reader for the device's ANDROID_ID.
 */
package com.norriria.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

public class HelperIMPS {

	Context context;
	SharedPreferences sPrefsndrID;

	public HelperIMPS(Context ctxt) {
		context = ctxt;
		sPrefsndrID = ctxt.getSharedPreferences("senderID", 0);
	}

	/**
	 * Returns "0" when no sender ID has been saved, so callers never receive null.
	 */
	public String getSenderID() {
		String senderID = sPrefsndrID.getString("senderID", null);
		if (senderID != null) {
			return senderID;
		} else {
			return "0";
		}

	}

	public void setSenderID(String senderID) {

		SharedPreferences.Editor editor = sPrefsndrID.edit();
		editor.putString("senderID", senderID);
		editor.apply();

	}

	/**
	 * True only if every argument is non-empty, and true when no arguments are given. Each
	 * argument must be non-null, since isEmpty is called on it.
	 */
	public boolean validate(String... str) {
		boolean flag = true;

		for (String st : str) {

			if (st.isEmpty())
				flag = false;

		}

		return flag;

	}

	/**
	 * Returns the ANDROID_ID setting, not a network address, or the exception message if reading
	 * it throws.
	 */
	public String getMacID() {

		String android_id = "";
		try {
			android_id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);

		} catch (Exception e) {
			android_id = e.getMessage();
			e.printStackTrace();
			Log.d("Exception UDID ", e.getMessage());
		}
		return android_id;

	}

}
