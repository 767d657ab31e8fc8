// Stand-in for Google Play services' Status: a status code and the way to resolve it.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

public class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Location being off is the only thing resolved here: this opens the system location settings,
     * and the user's answer comes back to the activity's onActivityResult under requestCode.
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        // Settings returns RESULT_CANCELED even after location is enabled; the Play services
        // dialog returns RESULT_OK.
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                requestCode);
    }
}
