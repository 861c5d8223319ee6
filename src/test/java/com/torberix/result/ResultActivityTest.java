package com.torberix.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.view.View;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.google.android.gms.maps.model.LatLng;
import com.torberix.gofly.beta.R;
import com.torberix.gofly.util.FindNearestSpots;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.device.Prefs;
import app.device.SpotMenuAdapter;
import app.vario.db.VarioDatabaseHelper;
import playservices.MapsHost;
import playservices.PlayServicesHost;

/**
 * The result screen opened as the archive opens it (extra rowID of a written track), read
 * through its views, the Play services and chart stand-ins and the database.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    private static final long T0 = 1600596000000L; // 2020-09-20 10:00 UTC
    /**
     * Application context for intents and for new database helpers.
     */
    private Application app;
    /**
     * Controller of the most recently opened screen; tearDown destroys it.
     */
    private ActivityController<ResultActivity> controller;
    /**
     * Writable database used both to seed rows and to read back what the screen stored.
     */
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        // Fixing the locale and time zone makes the formatted texts deterministic: T0 formats as
        // 10:00 AM and decimals use a dot.
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        VarioDatabaseHelper.instance = null;
        PlayServicesHost.install(app);
        db = VarioDatabaseHelper.getInstance(app).getWritableDatabase();
    }

    @After
    public void tearDown() {
        // The controller stays null in tests that never call open; otherwise the screen is taken
        // through pause, stop and destroy before the helper is cleared.
        if (controller != null) controller.pause().stop().destroy();
        VarioDatabaseHelper.instance = null;
    }

    /**
     * Takes alternating column names and values; an odd count throws. Every value is stored
     * through String.valueOf, so a null would be written as the text "null", which is why
     * writeTrack sets spot_id with a separate UPDATE.
     */
    private long insert(String table, Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        return db.insert(table, null, v);
    }

    /** n points 10 s apart going north-east: climbs 5 m a sample, sinks 8, climbs 2; its details row. */
    private long writeTrack(int n, Object spotId) {
        // Length is the span between the first and last points: with 40 points, 39 × 10000 ms =
        // 390000 ms, shown as 00:06:30.
        long id = insert("track", "date", T0, "length", (n - 1) * 10000L, "distance", 1234,
                "description", "evening soaring");
        // Runs only for a linked spot, so an unlinked track keeps a NULL spot_id.
        if (spotId != null) db.execSQL("UPDATE track SET spot_id = ? WHERE _id = ?", new Object[]{spotId, id});
        for (int i = 0; i < n; i++) {
            // Worked values: i = 13 gives 1065, the top of the climb; i = 26 gives 1065 − 8 × 13 =
            // 961, the bottom; and i = 39 gives 961 + 2 × 13 = 987, the end altitude.
            int alt = i <= 13 ? 1000 + 5 * i : i <= 26 ? 1065 - 8 * (i - 13) : 961 + 2 * (i - 26);
            // Each sample moves 0.001 degrees north and 0.0005 east: i = 3 lands at 46.503,
            // 7.9015.
            insert("points", "track_id", id, "date", T0 + i * 10000L, "latitude", 46.5 + i * 0.001,
                    "longitude", 7.9 + i * 0.0005, "altitude", alt);
        }
        // The details are stored as fixed numbers; they agree with the altitude formula only for n
        // = 40.
        insert("details", "track_id", id, "startAltitude", 1000, "endAltitude", 987, "maxAltitude", 1065,
                "minAltitude", 961, "totalAltitudeGain", 300, "glideRatio", 7);
        return id;
    }

    /**
     * The row id is passed as an int, the type the screen reads it back as.
     */
    private ResultActivity open(long rowId) {
        Intent intent = new Intent(app, ResultActivity.class).putExtra("rowID", (int) rowId);
        controller = Robolectric.buildActivity(ResultActivity.class, intent).setup();
        settle();
        return controller.get();
    }

    private static void settle() {
        for (int i = 0; i < 60; i++) {
            PlayServicesHost.idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));   // layout frames too
            SystemClock.sleep(15);
            java.util.concurrent.locks.LockSupport.parkNanos(15_000_000L);   // real time for the loaders' threads
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Selects the spot-menu entry whose text equals item on the shared static spinner; a text that
     * matches nothing selects nothing, and the loop still settles.
     */
    private static void choose(ResultActivity a, String item) {
        for (int i = 0; i < a.spotMenuAdapter.getCount(); i++) {
            if (a.spotMenuAdapter.getItem(i).equals(item)) ResultActivity.firstLineSpinner.setSelection(i);
        }
        settle();
    }

    /**
     * Joins every entry's text with ';' so two data sets can be compared as strings.
     */
    private static String entries(IDataSet<?> set) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < set.getEntryCount(); i++) b.append(set.getEntryForIndex(i)).append(';');
        return b.toString();
    }

    /**
     * Returns null for a NULL spot_id, otherwise the id as a Long; the cursor is closed by the try
     * block.
     */
    private Object spotOf(long track) {
        try (Cursor c = db.rawQuery("SELECT spot_id FROM track WHERE _id = ?", new String[]{"" + track})) {
            c.moveToFirst();
            return c.isNull(0) ? null : c.getLong(0);
        }
    }

    @Test
    public void detailsTabShowsTheTrackAndItsSections() {
        ResultActivity a = open(writeTrack(40, null));
        // Expanding all four sections puts their rows into the layout before they are read.
        for (int id : new int[]{R.id.stats_exp_img1, R.id.stats_exp_img2, R.id.stats_exp_img3, R.id.stats_exp_img4}) {
            a.findViewById(id).performClick();
        }
        assertEquals("2020-09-20 10.00", text(a, R.id.trackDate));
        assertEquals("00:06:30", text(a, R.id.trackLength));
        assertEquals("evening soaring", text(a, R.id.trackDescEditText));
        assertEquals(a.dataHolder.glideRatioText, text(a, R.id.glideRatio));
        assertTrue(text(a, R.id.glideRatio).endsWith(":1"));
        assertEquals("1000 m", text(a, R.id.alt_cont_start));
        assertEquals("987 m", text(a, R.id.alt_cont_end));
        assertEquals("961 m", text(a, R.id.alt_cont_min));
        assertEquals("1065 m", text(a, R.id.alt_cont_max));
        assertEquals("300 m", text(a, R.id.alt_cont_total_alt_gain));
        assertEquals(a.dataHolder.dist3D + " m", text(a, R.id.dist_cont_3d));
        assertEquals(String.format("%.2f km", a.dataHolder.dist3D / 1000f), text(a, R.id.track3DDistance));
        assertEquals("2", text(a, R.id.lifts_cont_number));        // the two climbs
        assertEquals(String.format("%.1f", a.dataHolder.maxUpSpeed), text(a, R.id.speed_cont_max_up));
        assertTrue(a.sectionDurationChart.isAttachedToWindow());         // the section bars in the lifts section
    }

    @Test
    public void descriptionIsStoredAndShownOnTheNextOpen() {
        long track = writeTrack(40, null);
        ResultActivity a = open(track);
        // Editing mode is entered with no view argument; the field should take focus.
        a.onEditDescClicked(null);
        EditText edit = a.findViewById(R.id.trackDescEditText);
        assertTrue(edit.hasFocus());
        edit.setText("thermals at noon");
        // The Done action from the keyboard is what stores the text.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        try (Cursor c = db.rawQuery("SELECT description FROM track WHERE _id = " + track, null)) {
            c.moveToFirst();
            assertEquals("thermals at noon", c.getString(0));
        }
        // Destroying the screen and opening the track again proves the text comes from the
        // database, not from the previous view.
        controller.pause().stop().destroy();
        assertEquals("thermals at noon", text(open(track), R.id.trackDescEditText));
    }

    @Test
    public void createNewSpotLinksItToTheTrack() {
        long track = writeTrack(40, null);
        ResultActivity a = open(track);
        assertEquals("...", a.spotMenuAdapter.defaultText);       // a track without a spot: no spot loader
        assertNull(a.getLoaderManager().getLoader(5));
        choose(a, "create new spot");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The new-spot dialog is filled with the track's first point; only the first four
        // characters are compared, as the rest depends on formatting.
        assertEquals("46.5", ((EditText) dialog.findViewById(R.id.create_spot_lat_edi)).getText().toString().substring(0, 4));
        ((EditText) dialog.findViewById(R.id.create_spot_edit1)).setText("Niesen");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Object spot = spotOf(track);
        try (Cursor c = db.rawQuery("SELECT name FROM spots WHERE _id = " + spot, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Niesen", c.getString(0));
        }
        assertEquals("Niesen", a.spotMenuAdapter.defaultText);
        // Once a spot is linked, the menu offers the detach option.
        assertTrue(a.spotMenuAdapter.detachMode);
    }

    @Test
    public void nearestSpotIsChosenInFindNearestSpotsAndLinked() {
        // Stockhorn is inserted first, so a name-ordered list is what puts Niesen at position 0.
        long far = insert("spots", "name", "Stockhorn", "latitude", 47.5, "longitude", 8.9);
        long near = insert("spots", "name", "Niesen", "latitude", 46.5, "longitude", 7.9);
        long track = writeTrack(40, null);
        ResultActivity a = open(track);
        choose(a, "find the nearest spot");
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(FindNearestSpots.class.getName(), started.getComponent().getClassName());
        // The finder is started at the track's first point.
        assertEquals(46.5, started.getDoubleExtra("latitude", 0), 1e-9);

        FindNearestSpots finder = Robolectric.buildActivity(FindNearestSpots.class, started).setup().get();
        settle();
        ListView list = finder.findViewById(R.id.find_nearest_spots_list);
        assertEquals(near, list.getAdapter().getItemId(0));   // spots by name
        shadowOf(list).performItemClick(0);
        LinearLayout buttons = finder.findViewById(R.id.find_nearest_spots_bottom_layout);
        buttons.getChildAt(1).performClick();                 // OK
        assertTrue(finder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(finder).getResultCode());
        Intent result = shadowOf(finder).getResultIntent();
        assertEquals("Niesen", result.getStringExtra("spotName"));

        // Hands the finder's result back to the result screen as if the finder had returned.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, result);
        settle();
        assertEquals(near, spotOf(track));
        assertEquals("Niesen", a.spotMenuAdapter.defaultText);
        assertTrue(a.spotMenuAdapter.detachMode);
        assertNotEquals(far, near);
    }

    @Test
    public void linkedSpotShowsAndDetaches() {
        long spot = insert("spots", "name", "Niesen", "latitude", 46.6, "longitude", 7.6);
        long track = writeTrack(40, spot);
        ResultActivity a = open(track);
        assertEquals("Niesen", a.spotMenuAdapter.defaultText);
        // The linked spot's name also becomes the track name.
        assertEquals("Niesen", a.dataHolder.trackName);
        choose(a, "detach this spot");
        assertNull(spotOf(track));
        assertEquals("...", a.spotMenuAdapter.defaultText);
        assertFalse(a.spotMenuAdapter.detachMode);
    }

    /** A mode set again keeps the spot menu's options; a menu built in detach mode switches back. */
    @Test
    public void spotMenuKeepsItsOptions() {
        // Built in detach mode, so setting false below has to swap in the create options.
        SpotMenuAdapter menu = new SpotMenuAdapter(app, R.layout.spinner_line,
                SpotMenuAdapter.CREATE_OPTIONS, SpotMenuAdapter.DETACH_OPTIONS, true);
        menu.setDetachMode(false);
        assertEquals(List.of("create new spot", "find the nearest spot"), List.of(menu.getItem(0), menu.getItem(1)));
        // Setting the same mode a second time must leave two items, neither doubled nor dropped.
        menu.setDetachMode(false);
        assertEquals(2, menu.getCount());
    }

    /** A geocoder that answers every position with one address. */
    @Implements(Geocoder.class)
    public static class AnsweringGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Interlaken");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = AnsweringGeocoder.class)
    public void mapTabDrawsRouteMarkersWaypointsAndSteps() {
        long track = writeTrack(40, null);
        insert("waypoints", "track_id", track, "latitude", 46.51, "longitude", 7.905);
        ResultActivity a = open(track);
        MapsHost.MapState map = MapsHost.mapIn(a.getWindow().getDecorView());
        // One polyline with all 40 points.
        assertEquals(40, ((List<?>) map.polylines().get(0).get("Points")).size());
        MapsHost.Shape start = map.marker("Start: 10:00 AM");
        assertEquals(new LatLng(46.5, 7.9), start.position());
        assertEquals("Interlaken ", start.get("Snippet"));
        // The last point is 390 s after the first, so the end marker reads 10:06.
        assertEquals("Interlaken ", map.marker("End: 10:06 AM").get("Snippet"));
        assertEquals(new LatLng(46.51, 7.905), map.marker("Waypoint 1").position());
        assertEquals(3, map.mapType());                          // terrain by default

        a.findViewById(R.id.result_map_buttonNext).performClick();
        a.findViewById(R.id.result_map_buttonFF).performClick();   // 40 / 20 = 2 samples
        // Next moves to 1 and fast forward adds 2, giving 3.
        assertEquals(3, a.mapIndex);
        assertEquals(a.latLngs.get(3), a.selectedMarker.getPosition());
        // Sample 3 lies at 1000 + 5 × 3 = 1015 m and 30 s after the start.
        assertTrue(text(a, R.id.result_map_text1).contains("Relative Altitude: 1015 m\nElapsed Time: 00:00:30"));
        assertTrue(text(a, R.id.result_map_text2).endsWith("sample #: 3"));
        // Rewind steps back 2, to 1, and Prev to 0.
        a.findViewById(R.id.result_map_buttonRev).performClick();
        a.findViewById(R.id.result_map_buttonPrev).performClick();
        assertEquals(0, a.mapIndex);

        ImageButton full = a.findViewById(R.id.fullScreenMapButton);
        full.performClick();
        settle();
        int first = shadowOf(full.getDrawable()).getCreatedFromResId();
        full.performClick();
        settle();
        // Each click switches the full-screen button to a different icon.
        assertNotEquals(first, shadowOf(full.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void graphTabChartHighlightAndLiftAnalysis() {
        ResultActivity a = open(writeTrack(40, null));
        // The no-graph notice stays hidden when a chart is available.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.no_graph_info).getVisibility());
        assertEquals("Relative Altitude", a.chart.getData().getDataSetByIndex(0).getLabel());
        assertEquals(40, a.chart.getData().getDataSetByIndex(0).getEntryCount());
        a.findViewById(R.id.result_graph_buttonNext).performClick();
        // Next moves the chart highlight to sample 1.
        assertEquals(1f, a.chart.getHighlighted().getX(), 0f);
        assertTrue(text(a, R.id.result_graph_text2).endsWith("sample #: 1"));
        // Moving the seek bar also moves the highlight to the same sample.
        a.graphSeekBar.setProgress(20);
        assertEquals(20f, a.chart.getHighlighted().getX(), 0f);
        // a tap on the chart selects the nearest sample and moves the bar and labels
        long now = SystemClock.uptimeMillis();
        float x = a.chart.getWidth() / 2f, y = a.chart.getHeight() / 2f;
        // The chart is drawn once before the touches, so the tap is handled against a rendered
        // chart.
        a.chart.draw(new Canvas(Bitmap.createBitmap(a.chart.getWidth(), a.chart.getHeight(), Bitmap.Config.ARGB_8888)));
        a.chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        a.chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        assertNotEquals(20f, a.chart.getHighlighted().getX(), 0f);
        // The seek bar follows the tapped sample.
        assertEquals((int) a.chart.getHighlighted().getX(), a.graphSeekBar.getProgress());
        assertTrue(text(a, R.id.result_graph_text2).endsWith("sample #: " + a.graphIndex));

        // lift analysis: up, down and up again give three sections; a second run gives the same
        List<String> slices = new ArrayList<>();
        for (int i = 0; i < a.timePieChart.getData().getDataSet().getEntryCount(); i++) {
            slices.add(a.timePieChart.getData().getDataSet().getEntryForIndex(i).getLabel());
        }
        // Three sections produce only two slices, Up and Down, since both climbs share the Up
        // slice.
        assertEquals(List.of("Up", "Down"), slices);
        String bars = entries(a.sectionDurationChart.getData().getDataSetByIndex(0));
        assertEquals(3, a.sectionDurationChart.getData().getDataSetByIndex(0).getEntryCount());
        // The borders are copied so the comparison after the second run is not against the same
        // list.
        List<Integer> sections = new ArrayList<>(a.sectionBorders);
        a.onGraphButton3Click(null);
        settle();
        assertEquals(sections, a.sectionBorders);
        assertEquals(bars, entries(a.sectionDurationChart.getData().getDataSetByIndex(0)));
    }

    @Test
    public void climbAfterAShortPauseToTheEndIsOneLift() {
        long track = writeTrack(38, null);
        // 10 m a window of three samples to 1040, a 1 m dip, then on up to 1110 at the end
        for (int i = 1; i < 38; i++) {
            int w = (i + 2) / 3;
            int alt = i == 37 ? 1110 : w <= 4 ? 1000 + 10 * w : w == 5 ? 1039 : 1040 + 10 * (w - 6);
            // Points are matched by date, since each sample's date is T0 plus i × 10 s.
            db.execSQL("UPDATE points SET altitude = ? WHERE date = ?", new Object[]{alt, T0 + i * 10000L});
        }
        ResultActivity a = open(track);
        // The 1 m dip is too short to end the first climb, so one lift is counted.
        assertEquals(1, a.dataHolder.pointCount);                // the two up sections merge
        assertEquals(110, a.dataHolder.totalDistance, 0);        // 1000 to 1110
    }

    @Test
    public void mapBarMovedBeforeTheMapArrives() {
        ResultActivity a = open(writeTrack(40, null));
        // The static map is cleared to simulate a map that has not yet been delivered.
        ResultActivity.googleMap = null;                        // not delivered yet
        a.mapSeekBar.setProgress(5);
        assertEquals(5, a.mapIndex);
        // Without a map the index still follows the bar, but no marker is placed.
        assertNull(a.selectedMarker);
    }

    @Test
    public void pointsAreHealedBeforeTheMapIsDrawn() {
        long track = writeTrack(4, null);
        // The spike is the second point, i = 1.
        db.execSQL("UPDATE points SET altitude = 1300 WHERE date = ?", new Object[]{T0 + 10000L}); // a spike
        ResultActivity a = open(track);
        // False here means the pending healing run has already been consumed.
        assertFalse(a.healingPending);                          // the first delivery went to healing
        MapsHost.MapState map = MapsHost.mapIn(a.getWindow().getDecorView());
        assertEquals(4, ((List<?>) map.polylines().get(0).get("Points")).size());
        // The end marker sits on the last of the four points, i = 3, only 30 s after the start, so
        // its title still reads 10:00.
        assertEquals(new LatLng(46.503, 7.9015), map.marker("End: 10:00 AM").position());
        assertNull(a.chart);                                    // no chart for five points or fewer
        assertEquals("", map.marker("Start: 10:00 AM").get("Snippet"));   // the geocoder has no address
    }

    @Test
    public void fewerThanFourPointsFinishWithoutHealing() {
        // Three points give a polyline of three and only start and end markers.
        ResultActivity a = open(writeTrack(3, null));
        MapsHost.MapState map = MapsHost.mapIn(a.getWindow().getDecorView());
        assertEquals(3, ((List<?>) map.polylines().get(0).get("Points")).size());
        assertEquals(2, map.markers().size());
        assertEquals("2020-09-20 10.00", text(a, R.id.trackDate));
    }

    @Test
    public void unitsAndMapTypeFromTheMenu() {
        ResultActivity a = open(writeTrack(40, null));
        // Expanding the altitude section puts its rows on screen so their texts can be read.
        a.findViewById(R.id.stats_exp_img1).performClick();
        shadowOf(a).clickMenuItem(R.id.settings_units);
        AlertDialog units = ShadowAlertDialog.getLatestAlertDialog();
        units.getListView().setItemChecked(1, true);            // Imperial (ft, mi)
        units.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the new units reach every view.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Prefs.isMetricUnitsSelected(app));
        // The 1000 m start altitude is shown as 3280 ft, with no decimals.
        assertEquals("3280 ft", text(a, R.id.alt_cont_start));
        assertTrue(text(a, R.id.track3DDistance).endsWith(" mi"));
        assertTrue(text(a, R.id.result_graph_text1).startsWith("Relative Altitude: 3280 ft"));

        shadowOf(a).clickMenuItem(R.id.settings_map);
        AlertDialog type = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) type.findViewById(R.id.radio_satellite)).setChecked(true);
        type.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the satellite radio gives map type 2, both on the map and in the stored
        // preference.
        assertEquals(2, MapsHost.mapIn(a.getWindow().getDecorView()).mapType());
        assertEquals(2, Prefs.getMapTypeResult(app));
    }
}
