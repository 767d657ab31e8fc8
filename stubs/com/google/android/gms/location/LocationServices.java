// Stand-in for Google Play services' LocationServices: fixes and settings come from the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class LocationServices {

    public static final Api API = new Api();

    /** The platform's last known fix, from GPS, else from the network provider. */
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            // The connection is not checked here, unlike Play services, which throws
            // IllegalStateException before the client connects.
            LocationManager manager = locationManager(client);
            Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return fix != null ? fix
                    : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        /** Hands the last known fix to the listener at once, when there is one. */
        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                           LocationListener listener) {
            Location fix = getLastLocation(client);
            // With no cached fix the listener is never called; Play services keeps sending fresh
            // fixes until the listener is removed.
            if (fix != null) {
                listener.onLocationChanged(fix);
            }
        }

        /** No listener is kept after its request, so there is nothing to stop. */
        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        }
    };

    /** SUCCESS when a location provider (GPS or network) is on, else RESOLUTION_REQUIRED. */
    public static final SettingsApi SettingsApi = new SettingsApi() {
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(
                GoogleApiClient client, LocationSettingsRequest request) {
            LocationManager manager = locationManager(client);
            boolean on = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            return new PendingResult<>(new LocationSettingsResult(new Status(on
                    ? LocationSettingsStatusCodes.SUCCESS
                    : LocationSettingsStatusCodes.RESOLUTION_REQUIRED)));
        }
    };

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
