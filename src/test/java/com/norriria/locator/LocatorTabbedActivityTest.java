package com.norriria.locator;

import static com.talreria.mybank.bankpassbook.AppHost.follow;
import static com.talreria.mybank.bankpassbook.AppHost.idle;
import static com.talreria.mybank.bankpassbook.AppHost.next;
import static com.talreria.mybank.bankpassbook.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.talreria.mybank.bankpassbook.AppHost;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocatorTabbedActivityTest {

    /** Job: ATMs near the device's fix, nearest first on the map and the list; a typed place; directions. */
    @Test
    public void locatesAtmsFromFixAndTypedPlace() throws Exception {
        LocatorTabbedActivity locator = open(R.id.atmLocatorButton);
        assertEquals("ATM Locator", ((TextView) locator.findViewById(R.id.locatorHeadingTextView)).getText().toString());
        List<String> titles = new ArrayList<>();
        for (Marker m : markers(locator)) {
            titles.add(m.getTitle());
        }
        assertEquals(List.of("Current Position", "Kaloor ATM, Ernakulam", "MG Road ATM, Ernakulam",
                "Edappally ATM, Ernakulam", "Round North ATM, Thrissur"), titles);
        View nearest = row(locator, 0);
        assertEquals("Kaloor ATM, Ernakulam", text(nearest, R.id.placeNameTextView));
        assertEquals("0.86 Km ", text(nearest, R.id.diatance));

        View thrissur = search(locator, "Thrissur");
        assertEquals("Round North ATM, Thrissur", text(thrissur, R.id.placeNameTextView));
        assertEquals(1, list(locator).getAdapter().getItemCount());

        Intent directions = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "http://maps.google.com/maps?saddr=9.99, 76.29&daddr=10.5276,76.2144"))
                .setPackage("com.google.android.apps.maps");
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.google.android.apps.maps";
        maps.activityInfo.name = "com.google.android.maps.MapsActivity";
        shadowOf(locator.getPackageManager()).addResolveInfoForIntent(directions, maps);
        thrissur.performClick();
        assertEquals(directions.getData(), next(locator).getData());
    }

    /** Branches: a typed place the bank has none in shows the code's message on the map. */
    @Test
    public void branchSearchWithNoMatch() throws Exception {
        LocatorTabbedActivity locator = open(R.id.branchLocatorButton);
        assertEquals("Ernakulam Main Branch", text(row(locator, 0), R.id.placeNameTextView));
        search(locator, "Kollam");
        assertEquals("No location found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(locator).getAdapter().getItemCount());
    }

    /** Logs in with a GPS fix set, taps the Home locator button and waits for the first places. */
    static LocatorTabbedActivity open(int button) throws Exception {
        Activity home = AppHost.login();
        LocationManager manager = (LocationManager) home.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(9.99);
        fix.setLongitude(76.29);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_locator).getVisibility());
        home.findViewById(button).performClick();
        // AppHost.follow would take the permission dialog for the next screen: allowed beforehand
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocatorTabbedActivity locator = (LocatorTabbedActivity) follow(next(home));
        waitFor(() -> pager(locator) != null);
        idle();
        return locator;
    }

    /** Types a place and searches; returns the first row of the new list (null if none). */
    static View search(LocatorTabbedActivity locator, String place) {
        PagerAdapter before = pager(locator);
        ((TextView) locator.findViewById(R.id.placeSearchEditText)).setText(place);
        locator.findViewById(R.id.searchImageButton).performClick();
        waitFor(() -> pager(locator) != before);
        idle();
        return row(locator, 0);
    }

    static PagerAdapter pager(LocatorTabbedActivity locator) {
        return ((androidx.viewpager.widget.ViewPager) locator.findViewById(R.id.pager)).getAdapter();
    }

    /** The map the map tab drew on (the stand-in keeps its markers). */
    static List<Marker> markers(LocatorTabbedActivity locator) {
        GoogleMap[] map = new GoogleMap[1];
        for (Fragment f : locator.getSupportFragmentManager().getFragments()) {
            if (f instanceof MapFragment) {
                ((SupportMapFragment) f.getChildFragmentManager().findFragmentById(R.id.map))
                        .getMapAsync(m -> map[0] = m);
            }
        }
        idle();
        return map[0].getMarkers();
    }

    static RecyclerView list(LocatorTabbedActivity locator) {
        RecyclerView list = null;
        for (Fragment f : locator.getSupportFragmentManager().getFragments()) {
            if (f instanceof MapListFragment) {
                list = ((MapListFragment) f).mRecyclerView;
            }
        }
        return list;
    }

    static View row(LocatorTabbedActivity locator, int position) {
        RecyclerView list = list(locator);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
