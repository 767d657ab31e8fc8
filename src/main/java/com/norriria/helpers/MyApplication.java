/*
 * Keeps the last toast it made so exit() can cancel it; each show() makes a fresh toast and drops
 * the reference to the previous one.
 */
package com.norriria.helpers;

import android.content.Context;
import android.widget.Toast;

import com.talreria.mybank.bankpassbook.R;

/**
 * A "please wait" indicator for work in the background. It is built on the application context,
 * which cannot host a dialog window, so the indicator is a toast.
 */
public class MyApplication {

	Context context;
	Toast toast;

	public MyApplication(Context ctxt) {
		context = ctxt;
	}

	public void show() {
		// LENGTH_LONG means the toast also disappears by itself, even while the work may still be
		// running.
		toast = Toast.makeText(context, R.string.please_wait, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Hides the indicator if it is still showing.
	 */
	public void exit() {
		if (toast != null) {
			toast.cancel();
		}
	}
}
