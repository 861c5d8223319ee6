/*
 * Checks the content provider's URI routing over a database written directly through the shared
 * helper. Set-up stores one track with a details row, two points and a waypoint for it, one point
 * with no track, and two spots. Each query is counted through the resolver, with -1 standing for a
 * null cursor. The update test shows that an update on the points or spots path with an id writes
 * the track row of that id.
 */
package com.torberix.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.vario.db.VarioDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    /**
     * Resolver bound to the application, through which every query and update goes.
     */
    private ContentResolver resolver;
    /**
     * Row id of the single track; the point, details and waypoint rows point at it.
     */
    private long trackId;

    @Before
    public void writeRows() {
        // Clearing the shared helper means the provider and this test share a new database.
        VarioDatabaseHelper.instance = null;
        // Registers the provider under its authority so the resolver can reach it.
        Robolectric.setupContentProvider(Provider.class, "com.torberix.provider.Provider");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        SQLiteDatabase db = VarioDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues track = new ContentValues();
        track.put("date", 1000L);
        track.put("length", 60000L);
        trackId = db.insert("track", null, track);
        ContentValues details = new ContentValues();
        details.put("track_id", trackId);
        details.put("maxAltitude", 1200);
        db.insert("details", null, details);
        // Two points belong to the track and one has a null track_id, which only the points/null
        // path should return.
        for (Long id : new Long[] {trackId, trackId, null}) {
            ContentValues point = new ContentValues();
            point.put("track_id", id);
            point.put("latitude", 46.5);
            db.insert("points", null, point);
        }
        ContentValues waypoint = new ContentValues();
        waypoint.put("track_id", trackId);
        db.insert("waypoints", null, waypoint);
        for (String name : new String[] {"Alpha", "Beta"}) {
            ContentValues spot = new ContentValues();
            spot.put("name", name);
            db.insert("spots", null, spot);
        }
    }

    /**
     * Counts the rows a query returns, closing the cursor afterwards, and returns -1 when the
     * provider hands back no cursor.
     */
    private int count(String path, String selection) {
        Cursor cursor = resolver.query(Uri.parse("content://com.torberix.provider.Provider/" + path),
                null, selection, null, null);
        if (cursor == null) return -1;
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void answersEachUriWithItsRows() {
        assertEquals(1, count("track", null));
        assertEquals(1, count("track/" + trackId, "_id=?"));
        // The id after the only track matches no row, so the count is 0 rather than an error.
        assertEquals(0, count("track/" + (trackId + 1), "_id=?"));
        assertEquals(2, count("points/" + trackId, "track_id=?"));
        // The selection text is not a usable condition; the count of 1 relies on the provider not
        // applying it for this path.
        assertEquals(1, count("points/null", "ignored"));
        assertEquals(2, count("spots", null));
        // Alpha was inserted first on a new database, so its id is 1.
        assertEquals(1, count("spots/1", "_id=?"));
        assertEquals(1, count("details/" + trackId, "track_id=?"));
        assertEquals(1, count("waypoints/" + trackId, "track_id=?"));
        // The bare waypoints URI with no id yields a null cursor.
        assertNull(resolver.query(Provider.Contract.WAYPOINTS_URI, null, null, null, null));
    }

    /** An update on points/<id> or spots/<id> writes the track row of that id. */
    @Test
    public void updateWritesTheTrackOfTheId() {
        for (String path : new String[] {"points/", "spots/"}) {
            ContentValues values = new ContentValues();
            values.put("description", path);
            // The description value is the path itself, such as "points/", so each round can be
            // counted apart.
            assertEquals(1, resolver.update(Uri.parse("content://com.torberix.provider.Provider/" + path + trackId), values, null, null));
            // The track table is where the description lands, even though the URI named points or
            // spots.
            assertEquals(1, count("track", "description='" + path + "'"));
        }
    }
}
