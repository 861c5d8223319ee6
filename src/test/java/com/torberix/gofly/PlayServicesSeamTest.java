/*
 * Checks that the Play services client libraries work under Robolectric once
 * PlayServicesHost.install has set them up. A SupportMapFragment's map becomes ready and takes a
 * marker and a camera move, which MapsHost reads back from the fragment's view. A fused location
 * request then receives a fix that is simulated on the platform LocationManager. Each step that
 * hands work to Play services is followed by PlayServicesHost.idle, which delivers the callbacks
 * before the test asserts.
 */
package com.torberix.gofly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import playservices.MapsHost;
import playservices.PlayServicesHost;

/** The Play services seam through the real client libraries, until the screen tests take it over. */
@RunWith(RobolectricTestRunner.class)
public class PlayServicesSeamTest {

    @Test
    public void mapGetsReadyAndFusedFixArrives() {
        Application app = RuntimeEnvironment.getApplication();
        // Installed before any fragment or client is created.
        PlayServicesHost.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SupportMapFragment fragment = SupportMapFragment.newInstance();
        // commitNow attaches the fragment at once, so it has a view and can hand out its map.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        List<GoogleMap> ready = new ArrayList<>();
        fragment.getMapAsync(ready::add);
        // The ready callback only arrives after idling; without it ready stays empty and get(0)
        // throws.
        PlayServicesHost.idle();

        GoogleMap map = ready.get(0);
        LatLng start = new LatLng(46.5, 7.9);
        map.addMarker(new MarkerOptions().position(start).title("Start"));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 12f));
        // mapIn reads the map's state out of the fragment's view; the zoom of 12 and the marker
        // position must match what was set above.
        MapsHost.MapState shown = MapsHost.mapIn(fragment.getView());
        assertEquals(12f, shown.camera().zoom, 0f);
        assertEquals(start, shown.marker("Start").position());
        // Tapping the titled marker opens its info window.
        shown.tapMarker(shown.marker("Start"));
        assertTrue(shown.marker("Start").isInfoWindowShown());

        List<Location> fixes = new ArrayList<>();
        LocationServices.getFusedLocationProviderClient(activity).requestLocationUpdates(
                LocationRequest.create().setInterval(1000).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY),
                new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult result) {
                        fixes.add(result.getLastLocation());
                    }
                }, Looper.getMainLooper());
        PlayServicesHost.idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.6);
        fix.setLongitude(8.0);
        fix.setTime(System.currentTimeMillis());
        // The fix enters through the LocationManager shadow; after idling, the fused client must
        // have passed it to the callback exactly once.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        PlayServicesHost.idle();
        assertEquals(1, fixes.size());
        // The delivered latitude matches the simulated one, so it is this fix and not another.
        assertEquals(46.6, fixes.get(0).getLatitude(), 1e-9);
    }
}
