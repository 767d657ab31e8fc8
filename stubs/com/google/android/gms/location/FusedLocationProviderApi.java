// Stand-in for Google Play services' FusedLocationProviderApi: the fused location provider.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    Location getLastLocation(GoogleApiClient client);

    void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                LocationListener listener);

    void removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
