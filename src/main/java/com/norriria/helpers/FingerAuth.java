/*
 * Decides whether fingerprint login can be offered and defines the callbacks FingerAuthDialog
 * makes while the sensor listens; callers check hasFingerprintSupport before building a dialog.
 */
package com.norriria.helpers;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

/**
 * Fingerprint login: whether the device can do it, and the listener FingerAuthDialog reports to.
 */
public class FingerAuth {

	/**
	 * True from Android 6 on when the device has a sensor and at least one enrolled finger.
	 */
	public static boolean hasFingerprintSupport(Context context) {
		// FingerprintManager exists only from API 23, so older devices stop here before the
		// service is looked up.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		// null on devices without the fingerprint feature
		FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
		return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
	}

	/**
	 * In FingerAuthDialog an unrecognised finger that reaches the limit gives onFailure and then
	 * onError.
	 */
	public interface OnFingerAuthListener {
		/** A finger was recognised. */
		void onSuccess();

		/** A finger was read but not recognised; the dialog keeps listening. */
		void onFailure();

		/** Too many failures, or the sensor gave up; the dialog has closed. */
		void onError();
	}
}
