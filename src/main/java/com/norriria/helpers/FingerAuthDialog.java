/*
 * Shows an AlertDialog and runs one fingerprint read tied to it. A CancellationSignal made in each
 * show() is cancelled by the dialog's dismiss listener, so closing the dialog in any way stops the
 * sensor. The sensor callbacks close the dialog on success or final failure and then tell the
 * listener. The setters are chained before show(), and the listener must be set by then.
 */
package com.norriria.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * A dialog that asks the account holder for a fingerprint and reports the outcome to an
 * FingerAuth.OnFingerAuthListener. Closing the dialog stops the sensor.
 */
public class FingerAuthDialog {

	Context context;
	String holderName;
	String title;
	boolean cancelable = true;
	/**
	 * With the default 3, the third unrecognised finger gives onFailure and then onError.
	 */
	int maxFailedCount = 3;
	int failedCount;
	FingerAuth.OnFingerAuthListener listener;

	public FingerAuthDialog(Context ctxt, String holderName) {
		context = ctxt;
		this.holderName = holderName;
	}

	public FingerAuthDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public FingerAuthDialog setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	/**
	 * Unrecognised fingers allowed before the dialog closes with onError.
	 */
	public FingerAuthDialog setMaxFailedCount(int maxFailedCount) {
		this.maxFailedCount = maxFailedCount;
		return this;
	}

	public FingerAuthDialog setOnFingerAuthListener(FingerAuth.OnFingerAuthListener listener) {
		this.listener = listener;
		return this;
	}

	public void show() {
		final CancellationSignal cancellationSignal = new CancellationSignal();
		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(holderName + "\nTouch the fingerprint sensor")
				.setCancelable(cancelable)
				.setNegativeButton(android.R.string.cancel, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						cancellationSignal.cancel();
					}
				})
				.show();

		// Expects hasFingerprintSupport to have been true, because on devices without the feature
		// the manager is null.
		FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
		manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
			@Override
			public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
				// Dismissing first cancels the sensor through the dismiss listener, and any error
				// callback that follows finds the dialog gone and stays silent.
				dialog.dismiss();
				listener.onSuccess();
			}

			@Override
			public void onAuthenticationFailed() {
				failedCount++;
				listener.onFailure();
				// Uses >=, so a limit of 0 or 1 closes the dialog on the first unrecognised
				// finger.
				if (failedCount >= maxFailedCount) {
					dialog.dismiss();
					listener.onError();
				}
			}

			@Override
			public void onAuthenticationError(int errorCode, CharSequence errString) {
				// Also called when the dialog's own dismiss cancels the sensor; only report errors
				// that arrive while it is still open.
				if (dialog.isShowing()) {
					dialog.dismiss();
					listener.onError();
				}
			}
		}, null);
	}
}
