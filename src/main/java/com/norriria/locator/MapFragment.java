/*
 * Shows a Google map for one server reply: the current position as a cyan marker and each returned
 * place as a magenta marker titled with its location text. onCreateView starts asynchronous map
 * loading, reads the fragment arguments "args" (the JSON reply), "curLati" and "curLongi", and
 * parses the reply with Gson; onMapReady then draws from those fields. An absent, failed or empty
 * reply shows a toast in place of place markers.
 */
package com.norriria.locator;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.norriria.models.ResponseLocation;
import com.talreria.mybank.bankpassbook.R;

/**
 * Inflates a Map Fragment
 */
public class MapFragment extends Fragment implements OnMapReadyCallback {

    private GoogleMap mMap;
    ResponseLocation mResponseLocation;
    private String responseLocaton;
    private String latitude = "";
    private String longitude = "";
    private Marker mCurrLocationMarker;

    /**
     * Called each time Google Maps Fragment is opened
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.map_fragment_layout, container, false);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady uses the coordinates and the parsed reply assigned below.
        mapFragment.getMapAsync(this);

        // Get all arguments passed to this fragment
        responseLocaton = getArguments().getString("args");
        latitude = getArguments().getString("curLati");
        longitude = getArguments().getString("curLongi");
        Gson mGson = new Gson();
        // Gson returns null for a null or empty string, which onMapReady reports with the
        // sorry_no_data toast.
        mResponseLocation = mGson.fromJson(responseLocaton, ResponseLocation.class);


        return view;
    }

    /**
     * Called after initializing Maps Fragment
     *
     * @param googleMap is used to create Google Map
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Turning on the location layer needs a location permission granted at runtime; the
        // library throws SecurityException otherwise.
        mMap.setMyLocationEnabled(true);

        // Current location Lattitude and Longitude
        LatLng curLatLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        // The current-position marker is built from the argument strings, e.g. "12.97" and
        // "77.59", and is added whatever the reply contains.
        MarkerOptions curMarkerOptions = new MarkerOptions();
        curMarkerOptions.position(curLatLng);
        curMarkerOptions.title("Current Position");
        Log.e("Map Fragment", "current latitude" + latitude);
        Log.e("Map Fragment", "current longitude" + longitude);
        curMarkerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_CYAN));
        mCurrLocationMarker = mMap.addMarker(curMarkerOptions);

        Boolean isFirstLoc = true;

        // A null reply gives sorry_no_data; a false status or an empty place list gives
        // no_location_found.
        if (mResponseLocation!=null)
        {

            if(mResponseLocation.isStatus()) {

                if (mResponseLocation.getPlaces().size()>0) {

                    for (ResponseLocation.Places p :
                            mResponseLocation.getPlaces()) {

                        LatLng latLng = new LatLng(Double.parseDouble(p.getLat()), Double.parseDouble(p.getLong()));

                        // For first location camera animation will take place
                        if (isFirstLoc) {
                            // The camera moves to the first place, not to the current position, at
                            // zoom 15.5 over 1000 ms; later places only add markers.
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.5f), 1000, null);
                            isFirstLoc = false;
                        }
                        Log.e("Map Fragment", "current latitude" + p.getLat());
                        Log.e("Map Fragment", "current longitude" + p.getLong());

                        MarkerOptions markerOptions = new MarkerOptions();

                        markerOptions.position(latLng);
                        markerOptions.title(p.getLocation());
                        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));

                        mMap.addMarker(markerOptions);
                    }
                }
                else
                    Toast.makeText(getActivity(), R.string.no_location_found, Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(getActivity(), R.string.no_location_found, Toast.LENGTH_SHORT).show();
        }
        else
            Toast.makeText(getActivity(), R.string.sorry_no_data, Toast.LENGTH_SHORT).show();
    }
}
