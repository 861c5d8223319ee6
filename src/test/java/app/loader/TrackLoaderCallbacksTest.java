/*
 * Exercises TrackLoaderCallbacks against a Robolectric SQLite database. The first test chains
 * loader 1 (the track) to loader 5 (its spot's name) through the host's onTrackLoaded, and pumps
 * the main looper until the name arrives. The second test feeds each loader's own empty result
 * straight into onLoadFinished, with no LoaderManager involved. The third test runs
 * TrackPointLoader.PolylineTask by hand on a cursor that was closed before the task read it.
 */
package app.loader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.CursorLoader;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.animation.TrackRecorder;
import app.location.PolylineCallback;
import app.location.TrackPointLoader;
import app.vario.db.VarioDatabaseHelper;
import com.google.android.gms.maps.model.LatLng;
import java.util.List;

/** The spot-name loader (5) asks for the spot of the track that loader 1 delivered. */
@RunWith(RobolectricTestRunner.class)
public class TrackLoaderCallbacksTest {

    /**
     * onTrackLoaded starts loader 5 with the same callbacks object, so the spot-name query runs
     * only after the track row has been delivered.
     */
    public static class Host extends Activity implements TrackDataListener {
        TrackLoaderCallbacks callbacks;
        String spotName;
        public void onTrackLoaded(Cursor cursor) { getLoaderManager().initLoader(5, null, callbacks); }
        public void onPointsLoaded(Cursor cursor) { }
        public void onDetailsLoaded(Cursor cursor) { }
        public void onWaypointsLoaded(Cursor cursor) { }
        public void onSpotNameLoaded(String name) { spotName = name; }
    }

    /**
     * Drops the cached database helper so each test starts with empty tables.
     */
    @Before public void resetDb() { VarioDatabaseHelper.instance = null; }

    @Test
    public void spotNameOfTheTracksSpot() {
        SQLiteDatabase db = VarioDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Two spots inserted into the fresh table get row ids 1 and 2, in that order.
        for (String name : new String[]{"Niesen", "Stockhorn"}) {
            ContentValues spot = new ContentValues();
            spot.put("name", name);
            db.insert("spots", null, spot);
        }
        ContentValues track = new ContentValues();
        track.put("date", 1600596000000L);
        // The track points at spot 2, so the expected name is the second one inserted, not the
        // first.
        track.put("spot_id", 2);
        long id = db.insert("track", null, track);

        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).create();
        Host host = controller.get();
        // The callbacks are created after create() but before start(), with the new track's id, so
        // loader 1 queries that row.
        host.callbacks = new TrackLoaderCallbacks(host, (int) id, host);
        // Loader 1 is registered before start, so it begins loading when the activity starts.
        host.getLoaderManager().initLoader(1, null, host.callbacks);
        controller.start().resume();
        // Polls up to 300 rounds of 20 ms, idling the main looper each time, until the second
        // loader delivers a name.
        for (int i = 0; i < 300 && host.spotName == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            java.util.concurrent.locks.LockSupport.parkNanos(20_000_000L);
        }
        assertEquals("Stockhorn", host.spotName);
    }

    /** On a fresh install (no tracks, points or spots) the loaders' empty results are not read. */
    @Test
    public void emptyResultsAreNotRead() {
        Host host = Robolectric.buildActivity(Host.class).create().get();
        TrackLoaderCallbacks callbacks = new TrackLoaderCallbacks(host, 1, host);
        for (int id : new int[] {0, 1, 3, 4}) {
            // Each loader is created and its query run synchronously with loadInBackground. A
            // no-op listener is registered first, and the result is then passed to onLoadFinished
            // directly.
            CursorLoader loader = (CursorLoader) callbacks.onCreateLoader(id, null);
            loader.registerListener(id, (l, data) -> { });
            callbacks.onLoadFinished(loader, loader.loadInBackground());
        }
        // With no track row read, spotId keeps its initial -1.
        assertEquals(-1, callbacks.spotId);
    }

    public static class MapHost extends Activity implements PolylineCallback {
        public void onPolylineReady(List<LatLng> points) { }
    }

    /** The polyline task still reads its points after the loader has closed the delivered cursor. */
    @Test
    public void polylineReadsPointsTheLoaderClosed() {
        SQLiteDatabase db = VarioDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues point = new ContentValues();
        point.put("latitude", 46.5);
        point.put("longitude", 7.25);
        db.insert("points", null, point);
        // Clears TrackRecorder's static fields so values left by other tests do not reach the
        // loader.
        TrackRecorder.instance = null;
        TrackRecorder.startLocation = null;
        TrackPointLoader loader = new TrackPointLoader(Robolectric.buildActivity(MapHost.class).create().get(), -1);
        Cursor cursor = db.rawQuery("SELECT * FROM points", null);
        // The task is built while the cursor is still open; the cursor is closed only afterwards.
        TrackPointLoader.PolylineTask task = loader.new PolylineTask(cursor);
        cursor.close(); // as the loader does when it restarts or its activity ends
        // Runs the background step directly on the test thread, so its points can be read right
        // after it returns.
        task.doInBackground();
        assertEquals(new LatLng(46.5, 7.25), task.points.get(0));
    }
}
