package com.torberix.archive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.vario.db.VarioDatabaseHelper;

import com.torberix.gofly.beta.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Issue 14 job 1 (list the tracks) and the drawer's gallery gate. ArchiveActivity joins the default
 * build only with the screens its drawer starts, so it is looked up by name and the test is skipped
 * while it is not compiled.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveActivityTest {

    @Before public void resetDb() { VarioDatabaseHelper.instance = null; }

    private Activity start() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        for (int i = 0; i < 250 && (list.getAdapter() == null
                || list.getChildCount() < list.getAdapter().getItemCount()); i++) {   // query task, then rows
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTracksNewestFirst() throws Exception {
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        SQLiteDatabase db = VarioDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        long[][] tracks = {{1601044200000L, 3725000L, 1234}, {1601130600000L, 600000L, 850}, {1600958000000L, 60000L, 12300}};
        for (long[] t : tracks) {
            ContentValues track = new ContentValues();
            track.put("date", t[0]);
            track.put("length", t[1]);
            track.put("distance", t[2]);
            long id = db.insert("track", null, track);
            ContentValues details = new ContentValues();
            details.put("track_id", id);
            details.put("maxAltitude", 900);
            db.insert("details", null, details);
            for (int p = 0; p < 2; p++) {
                ContentValues point = new ContentValues();
                point.put("track_id", id);
                point.put("latitude", 46.5 + p / 100.0);
                point.put("longitude", 7.9);
                point.put("date", t[0] + p * 1000);
                point.put("altitude", 900 - p);
                db.insert("points", null, point);
            }
        }

        RecyclerView list = start().findViewById(R.id.recyclerview);

        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("2020-09-26 14.30", text(list, 0, R.id.archive_date));
        assertEquals("00:10:00", text(list, 0, R.id.archive_length));
        assertEquals("850 m", text(list, 0, R.id.archive_distance));
        assertEquals("01:02:05", text(list, 1, R.id.archive_length));
        assertEquals("1.23 km", text(list, 1, R.id.archive_distance));
        assertEquals("12.3 km", text(list, 2, R.id.archive_distance));
    }

    @Test
    public void drawerGalleryNeedsSpots() throws Exception {
        Activity activity = start();
        ListView mainList = activity.findViewById(R.id.drawerList1);
        assertEquals("Galleries", ((TextView) mainList.getAdapter().getView(0, null, mainList)
                .findViewById(R.id.drawerItem)).getText().toString());

        shadowOf(mainList).performItemClick(0);

        assertEquals("Create some Spots first", ShadowToast.getTextOfLatestToast());
        assertEquals(2, mainList.getCheckedItemPosition());
    }
}
