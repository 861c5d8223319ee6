/*
 * Drives the spots screen under Robolectric with a US locale and the UTC time zone, so date and
 * number strings are fixed. start seeds three spots on the same meridian, 0.1° of latitude apart,
 * gives Bravo two tracks and can set a last network fix. It then builds the activity and lets
 * settle pump the Play services fake. Tests read the list tab's rows, the map tab's markers,
 * padding and bottom panel, and the spots table through cell. They act through marker taps, the
 * panel's more menu, the FAB, context menus and dialogs, and each action is followed by settle
 * because queries and map work finish asynchronously.
 */
package com.torberix.spots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.device.Prefs;
import app.spots.SpotsFragment;
import app.spots.SpotsMapFragment;
import app.vario.db.VarioDatabaseHelper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.torberix.gofly.beta.R;
import com.torberix.gofly.util.GetLocationFromMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import playservices.MapsHost;
import playservices.PlayServicesHost;

/** The spots screen, started directly (the menu's expired gate stands before it). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SpotsActivityTest {
    private Application app;
    private SQLiteDatabase db;
    private SpotsActivity activity;
    private long alpha, bravo, charlie;

    @Before
    public void setUp() {
        // Formatted strings such as the visit date and "11.1 km" depend on the default locale and
        // zone.
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        VarioDatabaseHelper.instance = null;
        SpotsActivity.lastLocation = null;
        PlayServicesHost.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Prefs.setDisplayDateThumbnailLongClick(app, -1L); // no how-to hint over the panel
        db = VarioDatabaseHelper.getInstance(app).getWritableDatabase();
    }

    /**
     * Longitude is always 7.0, so a distance from a fix at (fix, 7.0) depends on latitude alone:
     * 0.1° is about 11.1 km.
     */
    private long spot(String name, double lat, String desc, double rating) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("latitude", lat);
        v.put("longitude", 7.0);
        v.put("description", desc);
        v.put("rating", rating);
        return db.insert("spots", null, v);
    }

    /** Three spots (Bravo with two tracks) and, unless fix is null, a last network fix. */
    private SpotsActivity start(Double fix) throws InterruptedException {
        // Inserted as Bravo, Alpha, Charlie, so the list's Alpha, Bravo, Charlie order comes from
        // sorting by name and not from insertion order.
        bravo = spot("Bravo", 46.1, "second", 3);
        alpha = spot("Alpha", 46.0, "first", 4.5);
        charlie = spot("Charlie", 46.2, "third", 1);
        // Each row is {date, length in ms, distance in m}. The longer track, 3,725,000 ms = 1 h 2
        // min 5 s over 1234 m, yields "01:02:05" and "1.23 km".
        long[][] tracks = {{1601044200000L, 3725000L, 1234}, {1600958000000L, 600000L, 850}};
        for (long[] t : tracks) {
            ContentValues v = new ContentValues();
            v.put("date", t[0]);
            v.put("length", t[1]);
            v.put("distance", t[2]);
            v.put("spot_id", bravo);
            db.insert("track", null, v);
        }
        if (fix != null) {
            Location l = new Location(LocationManager.NETWORK_PROVIDER);
            l.setLatitude(fix);
            l.setLongitude(7.0);
            shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
        }
        activity = Robolectric.buildActivity(SpotsActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Twelve rounds of idling the Play services fake with 15 ms sleeps, about 180 ms in total;
     * SpotPhotosTest uses it too.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 12; i++) {
            PlayServicesHost.idle();
            Thread.sleep(15);
        }
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recyclerview);
    }

    private String row(int row, int id) {
        View v = list().getChildAt(row).findViewById(id);
        // A RatingBar's rating is turned into text such as "3.0", so every cell can be compared as
        // a string.
        return v instanceof RatingBar ? String.valueOf(((RatingBar) v).getRating()) : ((TextView) v).getText().toString();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Counts only the rows laid out as children; the h1000dp qualifier gives room for every
        // seeded row.
        for (int i = 0; i < list().getChildCount(); i++) {
            names.add(row(i, R.id.spots_txt1));
        }
        return names;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private MapsHost.MapState map() {
        return MapsHost.mapIn(activity.getWindow().getDecorView());
    }

    private SpotsMapFragment mapTab() {
        return (SpotsMapFragment) activity.pagerAdapter.getFragment(1);
    }

    private MapsHost.Shape markerAt(double lat) {
        for (MapsHost.Shape m : map().markers()) {
            // Matches within 1e-6 degrees and only live markers drawn from a resource icon. It
            // returns null when none fits, which tests use to prove a marker is gone.
            if (!m.isRemoved() && Math.abs(m.position().latitude - lat) < 1e-6 && "fromResource".equals(m.icon().kind)) {
                return m;
            }
        }
        return null;
    }

    private String cell(long id, String column) {
        db = VarioDatabaseHelper.getInstance(app).getWritableDatabase(); // a delete closes the helper
        // Returns null for a missing row, which is how a delete is checked.
        Cursor c = db.rawQuery("SELECT " + column + " FROM spots WHERE _id=?", new String[]{String.valueOf(id)});
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    /** Taps a spot's marker, then the panel's "more" icon and the menu item (0 Rate, 1 Directions, 2 Share, 3 Edit). */
    private void spotMenu(double lat, int item) throws InterruptedException {
        map().tapMarker(markerAt(lat));
        settle();
        // The click handler is called directly with a null view to open the panel's menu.
        activity.onMenuMoreIconClick(null);
        // The item numbers are view ids inside the menu layout, as the method's comment lists
        // them.
        activity.findViewById(R.id.spots_map_menu_layout1).findViewById(item).performClick();
        settle();
    }

    private static void click(AlertDialog dialog, int button) throws InterruptedException {
        dialog.getButton(button).performClick();
        settle();
    }

    @Test
    public void listShowsSpotsByNameWithStats() throws Exception {
        start(46.0);
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), names());
        assertEquals("second", row(1, R.id.spots_txt2));
        assertEquals("3.0", row(1, R.id.spots_list_rating_bar));
        // Alpha sits at the fix, so 0 m; Bravo is 0.1° north, about 11.1 km.
        assertEquals("0 m", row(0, R.id.spots_dist_value));
        assertEquals("11.1 km", row(1, R.id.spots_dist_value));
        // Bravo has two tracks and Alpha none, so the counts are "2" and "0".
        assertEquals("2", row(1, R.id.spots_txt4_value));
        assertEquals("25 Sep 20", row(1, R.id.spots_txt3_value));
        assertEquals("01:02:05", row(1, R.id.spots_txt5_value1));
        assertEquals("1.23 km", row(1, R.id.spots_txt5_value2));
        assertEquals("0", row(0, R.id.spots_txt4_value));
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());

        // pull to refresh: the spinner stops once the reload has ended
        SpotsFragment listTab = (SpotsFragment) activity.pagerAdapter.getFragment(0);
        // The listener is read by reflection and fired by hand, as a pull gesture would fire it;
        // setRefreshing alone does not call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        listTab.swipeRefresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(listTab.swipeRefresh)).onRefresh();
        settle();
        // The spinner is still running right after the reload. Advancing the clock by one second
        // lets its stop take effect.
        assertTrue(listTab.swipeRefresh.isRefreshing());
        SystemClock.sleep(1000);
        settle();
        assertFalse(listTab.swipeRefresh.isRefreshing());
    }

    @Test
    public void listWithoutFixShowsNA() throws Exception {
        start(null);
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), names());
        // Without a last fix, the distance of every row, Charlie's included, reads "NA".
        assertEquals("NA", row(2, R.id.spots_dist_value));
    }

    @Test
    public void noSpotsShowsTheEmptyText() throws Exception {
        // No spots are seeded, so the list stays empty and the empty text shows.
        activity = Robolectric.buildActivity(SpotsActivity.class).setup().get();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void mapMarkerOpensPanelAndMapTapDismissesIt() throws Exception {
        start(46.0);
        // One marker for each seeded spot.
        assertEquals(3, map().markers().size());

        map().tapMarker(markerAt(46.1));
        settle();
        assertEquals("Bravo", text(R.id.spots_map_text1));
        assertEquals(3.0f, ((RatingBar) activity.findViewById(R.id.spots_map_rating_bar)).getRating(), 0);
        assertEquals("Distance: 11.1 km", text(R.id.spots_map_text3));
        assertEquals("second", text(R.id.spots_map_desc_text));
        assertEquals("2", text(R.id.spots_map_text2));
        assertEquals("Last visit: 25 Sep 20", text(R.id.spots_map_cnt1_text1));
        assertEquals("Longest time: 01:02:05", text(R.id.spots_map_cnt1_text3));
        assertEquals("Longest distance: 1.23 km", text(R.id.spots_map_cnt1_text2));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.spots_map_gallery)).getChildCount()); // the "+" cell
        View panel = activity.findViewById(R.id.bottom_panel);
        View header = activity.findViewById(R.id.spots_map_header_layout1);
        // The panel first peeks with only its header visible, so its top sits the header's height
        // above the bottom of the map.
        assertEquals(mapTab().mMAP_HEIGHT - header.getHeight(), panel.getY(), 1);
        assertEquals(header.getHeight(), map().padding()[3]); // the padding follows the panel

        // the header's click shows the whole panel
        header.performClick();
        SystemClock.sleep(400); // the panel's 300 ms slide
        settle();
        // Once the panel is fully open, the map's bottom padding equals the whole panel height.
        assertEquals(mapTab().mPANEL_HEIGHT, map().padding()[3]);

        // A tap away from any marker closes the panel, clears the padding and moves the panel
        // below the screen.
        map().tapMap(new LatLng(45, 6));
        settle();
        assertEquals(0, map().padding()[3]);
        assertTrue(panel.getY() >= mapTab().mSCREEN_HEIGHT);
    }

    @Test
    public void addSpotFromTheMap() throws Exception {
        start(46.0);
        // the list's FAB goes to the map and places the new-spot marker at the camera's centre
        activity.fab.performClick();
        settle();
        // The FAB on the list tab switches the pager to the map tab.
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertTrue(mapTab().isUserMarkerVisible());
        assertEquals("Tap + to create a spot here", ShadowToast.getTextOfLatestToast());
        // a map tap hides it, the next one places it there
        map().tapMap(new LatLng(45.5, 6.5));
        map().tapMap(new LatLng(45.5, 6.5));
        settle();
        // The marker is visible again, now at the tapped point, which the dialog later reads.
        assertTrue(mapTab().isUserMarkerVisible());

        activity.fab.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog fills the latitude from the marker with six decimals.
        assertEquals("45.500000", ((EditText) dialog.findViewById(R.id.create_spot_lat_edi)).getText().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE); // no name
        assertEquals("Enter a NAME", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.create_spot_edit1)).setText("Delta");
        ((EditText) dialog.findViewById(R.id.create_spot_edit2)).setText("new");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        // The row is read straight from the table to check both the description and the
        // coordinates.
        Cursor c = db.rawQuery("SELECT _id, description, latitude, longitude FROM spots WHERE name='Delta'", null);
        assertTrue(c.moveToFirst());
        assertEquals("new", c.getString(1));
        assertEquals(45.5, c.getDouble(2), 1e-9);
        c.close();
        assertEquals(List.of("Alpha", "Bravo", "Charlie", "Delta"), names());
        // The new spot gets its own marker, and the panel opens on it.
        assertTrue(markerAt(45.5) != null);
        assertEquals("Delta", text(R.id.spots_map_text1));
    }

    @Test
    public void newSpotsStillAppearAfterAnImageWasSaved() throws Exception {
        start(46.0);
        // The image is saved first; the check that follows shows the screen still picks up rows
        // added afterwards when it reloads.
        activity.addImageToSpot(Uri.parse("content://media/external/images/media/7"), (int) alpha, true);
        settle();
        assertEquals("content://media/external/images/media/7", cell(alpha, "image"));

        spot("Delta", 46.3, "", 0);
        activity.refreshSpots();
        settle();
        assertEquals(List.of("Alpha", "Bravo", "Charlie", "Delta"), names());
    }

    @Test
    public void pickTheLocationOnAMap() throws Exception {
        start(46.0);
        // This tap on the map tab places the new-spot marker at 45.5, and the location picker then
        // starts from that point.
        map().tapMap(new LatLng(45.5, 6.5));
        activity.viewPager.setCurrentItem(1);
        activity.fab.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.create_spot_image1).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GetLocationFromMap.class.getName(), pick.getComponent().getClassName());
        assertEquals(45.5, pick.getDoubleExtra("latitude", 0), 1e-9);

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("latitude", 44.25).putExtra("longitude", 8.125));
        assertEquals("44.250000", ((EditText) dialog.findViewById(R.id.create_spot_lat_edi)).getText().toString());
        assertEquals("8.125000", ((EditText) dialog.findViewById(R.id.create_spot_lng_edi)).getText().toString());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null); // Cancel: nothing changes
        assertEquals("44.250000", ((EditText) dialog.findViewById(R.id.create_spot_lat_edi)).getText().toString());
    }

    @Test
    public void editASpot() throws Exception {
        start(46.0);
        // Item 3 of the panel's menu is Edit, which opens the create dialog filled with Bravo's
        // values.
        spotMenu(46.1, 3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.create_spot_edit1);
        assertEquals("Bravo", name.getText().toString());
        assertEquals("second", ((EditText) dialog.findViewById(R.id.create_spot_edit2)).getText().toString());
        name.setText("Bravissimo");
        ((EditText) dialog.findViewById(R.id.create_spot_lat_edi)).setText("46.15");
        click(dialog, AlertDialog.BUTTON_POSITIVE);

        assertEquals("Bravissimo", cell(bravo, "name"));
        assertEquals("46.15", cell(bravo, "latitude"));
        // Moving the spot replaces its marker: none stays at 46.1, and both a marker and the
        // pointing marker sit at 46.15.
        assertNull(markerAt(46.1));
        assertTrue(markerAt(46.15) != null);
        assertEquals(46.15, mapTab().mPointingMarker.getPosition().latitude, 1e-9);
        assertEquals("Bravissimo", text(R.id.spots_map_text1));
        assertEquals(List.of("Alpha", "Bravissimo", "Charlie"), names());
    }

    /** A malformed or empty coordinate keeps the dialog open and saves nothing, on edit and on create. */
    @Test
    public void aMalformedCoordinateIsNotSaved() throws Exception {
        start(46.0);
        spotMenu(46.1, 3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.create_spot_lat_edi)).setText("46.1x");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Enter a valid LOCATION", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("46.1", cell(bravo, "latitude"));

        activity.fab.performClick();                                  // to the map, then a new spot there
        settle();
        activity.fab.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.create_spot_edit1)).setText("Delta");
        ((EditText) dialog.findViewById(R.id.create_spot_lng_edi)).setText("");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(dialog.isShowing());
        assertEquals(3, db.rawQuery("SELECT _id FROM spots", null).getCount());
    }

    @Test
    public void rateASpot() throws Exception {
        start(46.0);
        // Item 0 is Rate, opened here on Charlie at 46.2.
        spotMenu(46.2, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.spots_ratingbar)).setRating(4.5f);
        click(dialog, AlertDialog.BUTTON_POSITIVE);

        assertEquals("4.5", cell(charlie, "rating"));
        // The save must leave no transaction open on the shared database.
        assertFalse(db.inTransaction());
        assertEquals("4.5", row(2, R.id.spots_list_rating_bar));
    }

    @Test
    public void shareAndDirections() throws Exception {
        start(46.0);
        // The message shows the coordinates with six decimals, while the link uses the plain
        // double values.
        String text = "Hey! Check out this spot:\nBravo\nlat:46.100000\nlng:7.000000\n"
                + "https://www.google.com/maps/search/?api=1&query=46.1,7.0";
        spotMenu(46.1, 2);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));

        // the list's context menu Share sends the same
        list().getChildAt(1).performLongClick();
        ((SpotsFragment) activity.pagerAdapter.getFragment(0)).onContextItemSelected(new RoboMenuItem(R.string.share));
        assertEquals(text, shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        Intent maps = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/Current+Location/46.1,7.0"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // A browser is registered for the directions URI so that starting it succeeds; view id 1
        // is Directions in the panel menu, which is still shown.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(maps, browser);
        activity.findViewById(R.id.spots_map_menu_layout1).findViewById(1).performClick();
        assertEquals(maps.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void deleteFromTheListContextMenu() throws Exception {
        start(46.0);
        SpotsFragment listTab = (SpotsFragment) activity.pagerAdapter.getFragment(0);
        // Row 0 is Alpha.
        list().getChildAt(0).performLongClick();
        listTab.onContextItemSelected(new RoboMenuItem(R.string.delete));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        click(confirm, AlertDialog.BUTTON_NEGATIVE); // NO keeps it
        assertEquals("Alpha", cell(alpha, "name"));

        list().getChildAt(0).performLongClick();
        listTab.onContextItemSelected(new RoboMenuItem(R.string.delete));
        // YES deletes the row, and its marker goes with it.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertNull(cell(alpha, "name"));
        assertNull(markerAt(46.0));
        list().getAdapter().notifyDataSetChanged(); // every row binds again
        settle();
        assertEquals(List.of("Bravo", "Charlie"), names());
        // After every row binds again, Bravo is in row 0 and still shows its two tracks, so the
        // stats follow the spot and not the position.
        assertEquals("2", row(0, R.id.spots_txt4_value));
    }

    @Test
    public void unitsAndMapType() throws Exception {
        start(46.0);
        shadowOf(activity).clickMenuItem(R.id.settings_units);
        AlertDialog units = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the units list is the non-metric choice. Bravo's 11.1 km becomes 6.9 mi (11.12
        // / 1.609).
        units.getListView().setItemChecked(1, true);
        click(units, AlertDialog.BUTTON_POSITIVE);
        assertFalse(Prefs.isMetricUnitsSelected(app));
        assertEquals("6.9 mi", row(1, R.id.spots_dist_value));

        // Terrain is the default map type before any choice is saved.
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map().mapType());
        shadowOf(activity).clickMenuItem(R.id.settings_map);
        AlertDialog type = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) type.findViewById(R.id.radio_satellite)).setChecked(true);
        click(type, AlertDialog.BUTTON_POSITIVE);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map().mapType());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, Prefs.getMapTypeSpots(app));
    }

    /** A view torn down and made again (the pager detaching the tab) gets a map with the spots' markers, and a tap places a new-spot marker on it. */
    @Test
    public void aRecreatedMapViewGetsTheMarkersAgain() throws Exception {
        start(46.0);
        map().tapMap(new LatLng(45.5, 6.5));
        // Detaching and attaching the map tab tears down its view and builds it again.
        activity.getSupportFragmentManager().beginTransaction().detach(mapTab()).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(mapTab()).commitNow();
        settle();
        map().tapMarker(markerAt(46.1));
        settle();
        assertEquals("Bravo", text(R.id.spots_map_text1));
        // The first tap closes the panel and the second places the new-spot marker, which must
        // then be visible at 45.5 on the new map.
        map().tapMap(new LatLng(45.5, 6.5)); // hides the panel
        map().tapMap(new LatLng(45.5, 6.5));
        assertTrue(map().markers().stream().anyMatch(m -> !m.isRemoved() && Boolean.TRUE.equals(m.get("Visible"))
                && m.position().latitude == 45.5));
    }

    /** With no fix, a spot query that ends after the pager's first update still fills the list; the network updates end with the screen. */
    @Test
    public void withoutAFixALateQueryFillsTheListAndUpdatesEnd() throws Exception {
        spot("Alpha", 46.0, "first", 4.5);
        List<Runnable> held = new ArrayList<>();
        // Held AsyncTask work does not run until the test runs it, so the spot query finishes only
        // after the pager reports its data as loaded.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<SpotsActivity> screen = Robolectric.buildActivity(SpotsActivity.class).setup();
        activity = screen.get();
        settle();
        assertTrue(activity.pagerAdapter.isDataLoaded());
        // Running the held tasks now delivers the late query, which must still fill the list.
        held.forEach(Runnable::run);
        settle();
        assertEquals(List.of("Alpha"), names());

        LocationManager lm = app.getSystemService(LocationManager.class);
        // With no last fix, the screen keeps listening to the network provider, and destroying the
        // screen must unregister that listener.
        assertFalse(shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
        screen.pause().stop().destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
    }
}
