package com.torberix.gofly.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.LinearLayout;

import app.vario.db.VarioDatabaseHelper;

import com.google.android.gms.maps.model.LatLng;
import com.torberix.gofly.beta.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import playservices.MapsHost;
import playservices.PlayServicesHost;

/** The nearest-spot chooser (from the result screen) and the map location picker (from SpotDialog). */
@RunWith(RobolectricTestRunner.class)
public class SpotPickersTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing the shared helper makes getInstance below open a new database for this test.
        VarioDatabaseHelper.instance = null;
        PlayServicesHost.install(app);
        SQLiteDatabase db = VarioDatabaseHelper.getInstance(app).getWritableDatabase();
        // Inserted in this order on a new database, Bravo, Alpha and Charlie get row ids 1, 2 and
        // 3; by name the list order is Alpha, Bravo, Charlie.
        String[] names = {"Bravo", "Alpha", "Charlie"};
        for (int i = 0; i < 3; i++) {
            ContentValues v = new ContentValues();
            v.put("name", names[i]);
            // Floating division spaces the spots 0.01 degrees apart: i = 2 gives 46.02, whereas i
            // / 100 would put all three at 46.0.
            v.put("latitude", 46.0 + i / 100.0);
            v.put("longitude", 7.0);
            db.insert("spots", null, v);
        }
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            PlayServicesHost.idle();
            Thread.sleep(20);
        }
    }

    /**
     * Opens the chooser at Bravo's exact position, with all three spots within a few kilometres.
     */
    private FindNearestSpots nearest() throws InterruptedException {
        Intent in = new Intent(app, FindNearestSpots.class).putExtra("latitude", 46.0).putExtra("longitude", 7.0);
        FindNearestSpots a = Robolectric.buildActivity(FindNearestSpots.class, in).setup().get();
        settle();
        return a;
    }

    /**
     * Matches on latitude alone within 1e-9, which is enough here because every spot has the same
     * longitude; throws when no marker matches.
     */
    private static MapsHost.Shape marker(MapsHost.MapState map, double lat) {
        for (MapsHost.Shape m : map.markers()) {
            if (Math.abs(m.position().latitude - lat) < 1e-9) {
                return m;
            }
        }
        throw new AssertionError("no marker at " + lat);
    }

    @Test
    public void nearestSpotsChosenOnTheMapReturnToTheCaller() throws Exception {
        FindNearestSpots a = nearest();
        MapsHost.MapState map = MapsHost.mapIn(a.getWindow().getDecorView());
        assertEquals(3, map.markers().size());
        // The circle drawn around the caller's position has a radius of 1000.
        assertEquals(1000.0, (Double) map.circles().get(0).get("Radius"), 0);
        assertEquals(3, a.listView.getCount());

        map.tapMarker(marker(map, 46.02)); // Charlie, third by name
        // Selecting a spot adds a fourth marker as the highlight, after the three spot markers.
        MapsHost.Shape highlight = map.markers().get(3);
        assertEquals("defaultMarker(0.0)", highlight.icon().toString());
        assertEquals(2, a.listView.getCheckedItemPosition());
        // The highlight marker belongs to no spot, so the checked position stays at 2.
        map.tapMarker(highlight); // no spot of its own: nothing changes
        LinearLayout buttons = a.findViewById(R.id.find_nearest_spots_bottom_layout);
        // Two buttons in the bottom bar; the second, index 1, is OK.
        assertEquals(2, buttons.getChildCount());

        buttons.getChildAt(1).performClick(); // OK
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Charlie", result.getStringExtra("spotName"));
        // Charlie was the third row inserted, hence id 3.
        assertEquals(3L, result.getLongExtra("spotID", -1));
    }

    @Test
    public void markersDrawnWhenTheMapIsReadyAfterTheQuery() throws Exception {
        FindNearestSpots a = nearest();
        // Clearing the map and calling onMapReady again simulates the map arriving after the spot
        // query has already finished; the markers must be redrawn from the query's result.
        a.map.clear();
        a.onMapReady(a.map); // the map comes second
        assertEquals(3, MapsHost.mapIn(a.getWindow().getDecorView()).markers().size());
    }

    @Test
    public void pickALocationReturnsItsCoordinates() throws Exception {
        Intent in = new Intent(app, GetLocationFromMap.class).putExtra("latitude", 46.0).putExtra("longitude", 7.0);
        GetLocationFromMap a = Robolectric.buildActivity(GetLocationFromMap.class, in).setup().get();
        settle();
        MapsHost.MapState map = MapsHost.mapIn(a.getWindow().getDecorView());
        // The marker is found by its exact title, including the trailing space.
        map.dragMarker(map.marker("Spot Location "), new LatLng(46.5, 7.5));
        // Latitude is shown with six decimals: 46.5 appears as 46.500000.
        assertEquals("Latitude: 46.500000", a.latitudeText.getText().toString());
        // A map tap moves the chosen point too, so these coordinates replace the dragged ones and
        // are what OK returns.
        map.tapMap(new LatLng(45.25, 6.75));
        assertEquals("Longitude: 6.750000", a.longitudeText.getText().toString());

        a.onGetLocationOkClick(null);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(45.25, shadowOf(a).getResultIntent().getDoubleExtra("latitude", 0), 0);
        assertEquals(6.75, shadowOf(a).getResultIntent().getDoubleExtra("longitude", 0), 0);
    }

    @Test
    public void cancelReturnsNothing() throws Exception {
        // Opened without coordinates in the intent.
        GetLocationFromMap a = Robolectric.buildActivity(GetLocationFromMap.class).setup().get();
        settle();
        a.onGetLocationCancelClick(null);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        // Cancel finishes without setting a result intent.
        assertNull(shadowOf(a).getResultIntent());
    }
}
