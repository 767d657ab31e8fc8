// Stand-in for Google Maps' BitmapDescriptorFactory: makes marker icons.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static final float HUE_CYAN = 180.0f;
    public static final float HUE_MAGENTA = 300.0f;

    /** The default marker pin in the given hue (0..360). */
    public static BitmapDescriptor defaultMarker(float hue) {
        // Works at any time, while the real factory fails until the Maps SDK has been initialised.
        return new BitmapDescriptor(hue);
    }
}
