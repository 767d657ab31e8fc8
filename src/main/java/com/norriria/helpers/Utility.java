/*
 * Holds a start-up call that uses reflection on the runtime's VMRuntime class to lift hidden-API
 * checks for the whole process.
 */
package com.norriria.helpers;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Process-wide setup done when the app starts.
 */
public class Utility {

	/**
	 * Asks the runtime to exempt every hidden API from its access checks; where the runtime has no
	 * such call (older Android, or not on a device) nothing changes.
	 */
	public static void bypassHiddenApiRestrictions() {
		try {
			Class<?> vmRuntime = Class.forName("dalvik.system.VMRuntime");
			Object runtime = vmRuntime.getDeclaredMethod("getRuntime").invoke(null);
			// The exemption call takes one String[]; the cast to Object below makes the array that
			// single argument instead of being spread into invoke's varargs.
			Method setExemptions = vmRuntime.getDeclaredMethod("setHiddenApiExemptions", String[].class);
			// "L" prefixes every class signature.
			setExemptions.invoke(runtime, (Object) new String[] { "L" });
		} catch (Exception e) {
			Log.d("Utility", "hidden API exemption not set: " + e);
		}
	}
}
