/*
 * Shows nearby ATMs or branches: the launching intent's "flag" extra picks the heading and the
 * server endpoint, a Play services client obtains a location fix, and each fix or search-button
 * tap posts the coordinates and typed place text to that endpoint from a background task. Control
 * runs onStart, connect, onConnected, checkPermissions, then getCurrentLocation, which registers
 * for updates and checks device location settings. The first onLocationChanged stores the
 * coordinates, fires the request and unregisters. The task's reply, with the coordinates, builds a
 * MapPagerAdapter for the ViewPager that the TabLayout mirrors as map and list tabs, while the
 * latitude, longitude and enteredLocation fields are shared by the callbacks and the task.
 */
package com.norriria.locator;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.tabs.TabLayout;
import com.norriria.adapters.MapPagerAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Class to inflate Map and List View Fragments
 *
 */
public class LocatorTabbedActivity extends BaseActivity implements TabLayout.OnTabSelectedListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    ConnectionDetector cd;
    /**
     * Both coordinates are held as decimal strings from String.valueOf(double) and stay null until
     * a fix or a last known location sets them.
     */
    String longitude;
    String latitude;
    /**
     * Starts empty, so a request fired by a location fix before any search sends an empty Location
     * value; after a search it keeps the last typed text.
     */
    String enteredLocation = "";
    TextView headingTextView;
    ImageButton searchImageButton;
    private EditText mEditText;
    Location myLocation;
    private HelperIMPS helperIMPS;
    private String url;
    private String macId;
    private String appKey;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private GoogleApiClient googleApiClient;
    /**
     * Replaced in onCreate by the intent's "flag" extra, which is null when absent; the TextUtils
     * checks below treat null and empty alike.
     */
    private String flag = "";
    HelperFunctions helperFn;

    /**
     * The permission request code is never checked in onRequestPermissionsResult, while
     * onActivityResult acts only on REQUEST_CHECK_SETTINGS_GPS.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 20;
    private static final int REQUEST_CHECK_SETTINGS_GPS = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locator_tabbed);

        flag = getIntent().getStringExtra("flag");
        helperFn = new HelperFunctions(this);
        headingTextView = (TextView) findViewById(R.id.locatorHeadingTextView);
        searchImageButton = (ImageButton) findViewById(R.id.searchImageButton);
        mEditText = (EditText) findViewById(R.id.placeSearchEditText);

        // Only an exact "atm" shows the ATM heading; any other non-empty value shows the branch
        // heading, and null or empty keeps the layout's heading and logs an error.
        if (!TextUtils.isEmpty(flag)){
            if (TextUtils.equals(flag, "atm")) {
                headingTextView.setText(R.string.atm_locator);
            } else {
                headingTextView.setText(R.string.branch_locator);
            }
        }else {
            Log.e("Error in Flag", "Couldn't get from where activity is called");
        }
        cd = new ConnectionDetector(getApplicationContext());
        helperIMPS = new HelperIMPS(this);

        // The endpoint is the ip string resource plus a fixed path: flag "atm" yields ip +
        // "/locator/get-nearby-atm/", while any other value, null and empty included, yields the
        // branch path.
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);

        // Decide what url to fetch the data from
        if (TextUtils.equals(flag, "atm")) {
            url = ip + "/locator/get-nearby-atm/";
        } else {
            url = ip + "/locator/get-nearby-branch/";
        }

        // The MAC ID is only written to the log by the background task and is not among the posted
        // parameters.
        macId = helperIMPS.getMacID();

        // Find UI Widget components
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // Tabs take their titles from the pager's adapter, so none appear until onPostExecute sets
        // an adapter.
        tabLayout.setupWithViewPager(viewPager);

        searchImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Read at tap time and kept in the field, so a later fix-triggered request reuses
                // the last searched text.
                enteredLocation = mEditText.getText().toString();

                if (cd.isConnectingToInternet()) {
                    // The coordinates passed here are whatever the fields hold; doInBackground
                    // reads the fields again rather than these two arguments.
                    new GetPlaceListAsynTask().execute(url, enteredLocation, latitude,
                            longitude);
                } else {
                    Toast.makeText(LocatorTabbedActivity.this,
                            R.string.please_check_your_connection_and_try_again,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Built here but connected in onStart; only onConnected starts the location flow.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    /**
     * Called on opening Map or List Tabs
     *
     * @param tab is the selected Tab
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Keeps the pager page in step with the tapped tab; this listener is attached only once
        // the first result arrives.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Every connect, including the one after each onStop and onStart, rechecks the permission
        // and restarts the location request.
        checkPermissions();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    protected void onStart() {
        // Paired with disconnect in onStop, so the client is connected only between start and
        // stop.
        googleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Called on getting the current location from GPS or WiFi
     */
    private void getCurrentLocation() {
        // Does nothing unless the client is connected and fine location is granted; it is reached
        // from onConnected, the permission result and the settings dialog result.
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                int permissionLocation = ContextCompat.checkSelfPermission(
                        LocatorTabbedActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
                    // Intervals are in milliseconds at high accuracy; onLocationChanged removes
                    // the updates on its first call, so only the first delivered fix is used.
                    LocationRequest locationRequest = new LocationRequest();
                    locationRequest.setInterval(3000);
                    locationRequest.setFastestInterval(1000);
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                            .addLocationRequest(locationRequest);
                    builder.setAlwaysShow(true);
                    // Updates are requested before the settings check answers, so a fix can reach
                    // onLocationChanged while the callback below is still pending.
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
                            locationRequest, this);
                    PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                            .checkLocationSettings(googleApiClient, builder.build());
                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(LocationSettingsResult result) {
                            final com.google.android.gms.common.api.Status status = result
                                    .getStatus();
                            switch (status.getStatusCode()) {
                                // Settings already satisfy the request: the permission is checked
                                // again and the last known location, if any, fills the coordinate
                                // fields without sending a request; requests come from
                                // onLocationChanged or the search button.
                                case LocationSettingsStatusCodes.SUCCESS:
                                    int permissionLocation = ContextCompat
                                            .checkSelfPermission(LocatorTabbedActivity.this,
                                                    Manifest.permission.ACCESS_FINE_LOCATION);
                                    if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
                                        myLocation = LocationServices.FusedLocationApi
                                                .getLastLocation(googleApiClient);
                                        if (myLocation != null) {
                                            longitude = String.valueOf(myLocation.getLongitude());
                                            latitude = String.valueOf(myLocation.getLatitude());
                                        }
                                    }
                                    break;
                                // Shows the system dialog for changing location settings; the
                                // user's answer returns to onActivityResult with
                                // REQUEST_CHECK_SETTINGS_GPS.
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        status.startResolutionForResult(
                                                LocatorTabbedActivity.this,
                                                REQUEST_CHECK_SETTINGS_GPS);
                                    } catch (IntentSender.SendIntentException e) {

                                    }
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    break;
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Called to check permission when the gms client is connected
     */
    private void checkPermissions() {
        int permissionLocation = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Only ACCESS_FINE_LOCATION is ever added, so when it is missing the list holds one entry
        // and the isEmpty check passes.
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            if (!listPermissionsNeeded.isEmpty()) {
                // The answer arrives in onRequestPermissionsResult; when the permission is already
                // held, the location flow starts directly instead.
                ActivityCompat.requestPermissions(this,
                        listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                        REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
        } else {
            getCurrentLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // The current permission state decides, not grantResults or requestCode: granted starts
        // the location flow, otherwise the on_gps_message toast is shown.
        int permissionLocation = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
            getCurrentLocation();
        } else {
            Toast.makeText(this, R.string.on_gps_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Accepting the settings dialog retries getCurrentLocation, cancelling closes the
        // activity, and any other result code does nothing.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS_GPS:
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        getCurrentLocation();
                        break;
                    }
                    case Activity.RESULT_CANCELED: {
                        finish();
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored as strings, e.g. a longitude of 77.59 becomes "77.59", and both the request and
        // the pager adapter receive these values.
        longitude = String.valueOf(location.getLongitude());
        latitude = String.valueOf(location.getLatitude());
        if (cd.isConnectingToInternet()) {
            new GetPlaceListAsynTask().execute(url, enteredLocation, latitude, longitude);
        } else {
            Toast.makeText(this, R.string.please_check_your_connection_and_try_again,
                    Toast.LENGTH_SHORT).show();
        }
        // Unregistering here means one fix triggers one request; later requests come from the
        // search button or from another getCurrentLocation call.
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
    }

    /**
     * Ignores touch events when helperFn.LogOut() reports 1
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false without calling super keeps the event from every view in the window.
        if (helperFn.LogOut() == 1) {
            return false;
        }

        return super.dispatchTouchEvent(event);
    }


    //Place List AsynTask

    class GetPlaceListAsynTask extends AsyncTask<String, Void, String> {
        /**
         * Created with each task, so every execution shows its own dialog; it is made
         * non-cancelable so it stays until onPostExecute cancels it.
         */
        private ProgressDialog Dialog = new ProgressDialog(LocatorTabbedActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        /**
         * Called before Maps pager adapter is initialized with location result
         */
        @Override
        protected String doInBackground(String... params) {

            APIRequests apiReq = new APIRequests(LocatorTabbedActivity.this);

            List<NameValuePair> listParams = new ArrayList<NameValuePair>(3);

            // Runs off the main thread; the coordinates come from the activity fields at this
            // moment, and only params[0] as the endpoint and params[1] as the place text are read
            // from the arguments.
            listParams.add(new BasicNameValuePair("appKey", appKey));
            listParams.add(new BasicNameValuePair("Lat", latitude));
            listParams.add(new BasicNameValuePair("Long", longitude));
            listParams.add(new BasicNameValuePair("Location", params[1]));

            Log.e("macID", macId);
            Log.e("url", params[0]);
            Log.e("location", "~" + params[1] + "! Lat-" + latitude + " longitude-" + longitude);

            // The reply string is returned unchanged and handed to onPostExecute on the main
            // thread.
            String responseData = apiReq.postRequest(params[0], listParams);

            return responseData;

        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.cancel();
            Log.e("Location result", result);
            // Titles are given in map, list order.
            String[] tabTitles = {getString(R.string.map), getString(R.string.list)};

            // A new adapter is built for each result, so the pages always reflect the latest reply
            // and coordinates.
            MapPagerAdapter adapter = new MapPagerAdapter(getSupportFragmentManager(),
                    getApplicationContext(), tabTitles, result, latitude, longitude);
            viewPager.setAdapter(adapter);
            // Attached only after the first result, since before then the pager has no adapter and
            // no tabs.
            tabLayout.setOnTabSelectedListener(LocatorTabbedActivity.this);

        }
    }
}
