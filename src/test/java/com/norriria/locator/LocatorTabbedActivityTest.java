/*
 * Drives the locator screen end to end under Robolectric. open() logs in, plants a GPS fix and
 * taps a Home button. search() types a place and waits for the pager to get a new adapter.
 * markers(), list() and tab() read the map and list fragments that the activity holds. Both tests
 * depend on that order, because the list and the markers exist only once the pager's adapter is
 * set and the main looper has run. For the directions check, the maps Intent is made resolvable
 * through the shadow package manager before the row is tapped.
 */
package com.norriria.locator;

import static com.norriria.ATMBlocking.ATMBlockActivityTest.row;
import static com.norriria.ATMBlocking.ATMBlockActivityTest.text;
import static com.talreria.mybank.bankpassbook.AppHost.fill;
import static com.talreria.mybank.bankpassbook.AppHost.follow;
import static com.talreria.mybank.bankpassbook.AppHost.idle;
import static com.talreria.mybank.bankpassbook.AppHost.next;
import static com.talreria.mybank.bankpassbook.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.SupportMapFragment;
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

    /** Job: ATMs near the fix, nearest first on map and list; then a typed place; a tap gives directions. */
    @Test
    public void locatesAtmsFromFixAndTypedPlace() throws Exception {
        LocatorTabbedActivity locator = open(R.id.atmLocatorButton);
        assertEquals("ATM Locator", text(locator.getWindow().getDecorView(), R.id.locatorHeadingTextView));
        // The fix marker comes first, then the ATMs by rising distance from 9.99, 76.29, so this
        // string checks both the set and the order.
        assertEquals("[Current Position, Kaloor ATM, Ernakulam, MG Road ATM, Ernakulam, Edappally ATM, Ernakulam, "
                + "Round North ATM, Thrissur]", markers(locator));
        // Row 0 is the nearest ATM; its distance text ends in a space, which the expected string
        // keeps after "Km".
        View nearest = row(list(locator), 0);
        assertEquals("Kaloor ATM, Ernakulam 0.86 Km ", text(nearest, R.id.placeNameTextView) + " " + text(nearest, R.id.diatance));

        View thrissur = search(locator, "Thrissur");
        // A typed place replaces the list rather than adding to it, so only the one Thrissur ATM
        // remains.
        assertEquals(1, list(locator).getAdapter().getItemCount());
        assertEquals("Round North ATM, Thrissur", text(thrissur, R.id.placeNameTextView));
        // saddr is the fix that open() planted; daddr is the point the tapped Thrissur row must
        // lead to.
        Intent directions = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "http://maps.google.com/maps?saddr=9.99, 76.29&daddr=10.5276,76.2144")).setPackage("com.google.android.apps.maps");
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.google.android.apps.maps";
        // The shadow package manager resolves no app for this maps Intent unless a ResolveInfo is
        // registered for it.
        shadowOf(locator.getPackageManager()).addResolveInfoForIntent(directions, maps);
        thrissur.performClick();
        // next(locator) gives the Intent the tap launched; only its data URI is compared, not its
        // package.
        assertEquals(directions.getData(), next(locator).getData());
    }

    /** Branches: a typed place the bank has none in shows the code's message. */
    @Test
    public void branchSearchWithNoMatch() throws Exception {
        LocatorTabbedActivity locator = open(R.id.branchLocatorButton);
        assertEquals("Ernakulam Main Branch", text(row(list(locator), 0), R.id.placeNameTextView));
        // No branch matches Kollam, so the list ends empty and the latest toast holds the
        // activity's own message.
        search(locator, "Kollam");
        assertEquals("No location found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(locator).getAdapter().getItemCount());
    }

    /** Logs in on a phone with a GPS fix, taps the Home locator button and waits for the places. */
    static LocatorTabbedActivity open(int button) throws Exception {
        Activity home = AppHost.login();
        LocationManager manager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        // This position reappears as saddr in the directions URL that the first test expects.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(9.99);
        fix.setLongitude(76.29);
        // Both the enabled flag and the last known location are set, and only for GPS_PROVIDER.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The Home screen must show the locator block before its buttons are tapped.
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_locator).getVisibility());
        home.findViewById(button).performClick();
        LocatorTabbedActivity locator = (LocatorTabbedActivity) follow(next(home));
        // The pager gets its adapter only after the places load, so its presence marks the end of
        // loading; idle() then runs the UI work that was posted.
        waitFor(() -> pager(locator) != null);
        idle();
        return locator;
    }

    /** Types a place and searches; returns the first row of the new list. */
    static View search(LocatorTabbedActivity locator, String place) {
        // The old adapter is kept so that the wait can see a new one replace it; the check is by
        // identity, so any new adapter object ends the wait.
        PagerAdapter before = pager(locator);
        fill(locator, R.id.placeSearchEditText, place);
        locator.findViewById(R.id.searchImageButton).performClick();
        waitFor(() -> pager(locator) != before);
        idle();
        return row(list(locator), 0);
    }

    static PagerAdapter pager(Activity locator) {
        return ((ViewPager) locator.findViewById(R.id.pager)).getAdapter();
    }

    /** The titles of the markers on the map tab's map. */
    static String markers(LocatorTabbedActivity locator) {
        List<String> titles = new ArrayList<>();
        ((SupportMapFragment) tab(locator, MapFragment.class).getChildFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(map -> map.getMarkers().forEach(m -> titles.add(m.getTitle())));
        idle();
        return titles.toString();
    }

    static RecyclerView list(LocatorTabbedActivity locator) {
        return tab(locator, MapListFragment.class).mRecyclerView;
    }

    static <T> T tab(LocatorTabbedActivity locator, Class<T> type) {
        // Takes the first attached fragment of the given class; get() throws
        // NoSuchElementException if no such tab has been created yet.
        return type.cast(locator.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }
}
