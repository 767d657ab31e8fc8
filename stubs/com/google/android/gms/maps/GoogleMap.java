// Stand-in for Google Maps' GoogleMap: no map is rendered here; it keeps its markers and camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();
    private CameraUpdate camera;
    private boolean myLocationEnabled;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** The markers added so far, in order (there is no renderer to look at, so tests read these). */
    public List<Marker> getMarkers() {
        return markers;
    }

    /** The camera moves at once; nothing is drawn, so the duration and callback are not used. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        camera = update;
    }

    /**
     * Only stores the flag, with no permission check; the real map throws SecurityException when
     * no location permission has been granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** Told when a camera animation ends or is cancelled. */
    public interface CancelableCallback {
    }
}
