// Stand-in for Google Play services' ConnectionResult: why a GoogleApiClient failed to connect (it never fails here).
package com.google.android.gms.common;

public class ConnectionResult {
}
