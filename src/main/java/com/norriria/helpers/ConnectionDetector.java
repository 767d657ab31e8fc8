/*
 * Asks ConnectivityManager whether any active network exists before the app contacts the server.
 */
package com.norriria.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network to reach the bank server.
 */
public class ConnectionDetector {

	Context context;

	public ConnectionDetector(Context ctxt) {
		context = ctxt;
	}

	/**
	 * True when the active network is connected or still connecting.
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, for example in
		// airplane mode, which gives false.
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}
}
