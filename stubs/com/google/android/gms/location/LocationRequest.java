// Stand-in for Google Play services' LocationRequest: how often and how precisely fixes are wanted.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /** The stand-in hands over the last known fix once, so the timing asked for changes nothing. */
    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /** GPS is always tried before the network provider, so the priority changes nothing. */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
