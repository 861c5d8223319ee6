/*
 * Exercises the track archive screen against a database that setUp fills with three tracks, each
 * with one details row, one waypoint and three points, plus one spot linked only to the middle
 * track. Helpers bridge the activity's background loading: waitFor polls while idling the main
 * looper, and listOf waits until every adapter item has a bound row. reload waits for the adapter
 * to be replaced after an action, and dialogAfter waits for a new dialog with a given title.
 * Context-menu actions are reached by long-pressing a row and clicking the dialog item with the
 * matching title. GPX exports are read back from the public DCIM folder.
 */
package com.torberix.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.device.Prefs;
import app.vario.db.VarioDatabaseHelper;

import com.torberix.gofly.beta.R;
import com.torberix.result.ResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** The archive's list, sort, open, delete, GPX export and options, on three tracks written here. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The public DCIM folder, where the exported GPX files are expected; setUp creates it before
     * each test.
     */
    private final File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    private final long[] ids = new long[3];   // B (newest, 850 m), A (spot "Niesen", 1234 m), C (12300 m)

    @Before public void resetDb() {
        // Clears the cached helper, so getInstance opens a database for this test's application
        // instead of reusing one from an earlier test.
        VarioDatabaseHelper.instance = null;
        // A fixed locale and the UTC time zone make the decimal separators and the formatted times
        // in the assertions independent of the machine running the tests.
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        dcim.mkdirs();
        SQLiteDatabase db = VarioDatabaseHelper.getInstance(app).getWritableDatabase();
        ContentValues spot = new ContentValues();
        spot.put("name", "Niesen");
        long spotId = db.insert("spots", null, spot);
        // Each row is {start time in ms, length in ms, distance in m}. Start times descend, so
        // insertion order equals newest-first order and ids[k] follows it.
        long[][] tracks = {{1601130600000L, 600000L, 850}, {1601044200000L, 3725000L, 1234}, {1600958000000L, 60000L, 12300}};
        for (int k = 0; k < 3; k++) {
            ContentValues track = new ContentValues();
            track.put("date", tracks[k][0]);
            track.put("length", tracks[k][1]);
            track.put("distance", tracks[k][2]);
            if (k == 1) track.put("spot_id", spotId);
            ids[k] = db.insert("track", null, track);
            ContentValues child = new ContentValues();
            child.put("track_id", ids[k]);
            child.put("maxAltitude", 900);
            db.insert("details", null, child);
            // maxAltitude is removed before the same ContentValues is reused, so the waypoint and
            // point rows carry only track_id, their coordinates and, for points, a time and an
            // altitude.
            child.remove("maxAltitude");
            child.put("latitude", 40 + k);
            child.put("longitude", 7.9);
            db.insert("waypoints", null, child);
            for (int p = 0; p < 3; p++) {
                // Point p of track k gets latitude 40 + k + p/100, a time p seconds after the
                // start and altitude 900 - p. For k = 0, p = 1 that gives 40.01, 899 and one
                // second in: the point the export test matches.
                child.put("latitude", 40 + k + p / 100.0);   // 40.x is B, 41.x A, 42.x C
                child.put("date", tracks[k][0] + p * 1000);
                child.put("altitude", 900 - p);
                db.insert("points", null, child);
            }
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of idling the main looper and sleeping 20 ms, about five seconds in
        // all. The sleeps give background tasks real time, and the idles run what they post back.
        // The final assertion fails the test on timeout.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {   // background tasks, then the main looper
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static RecyclerView listOf(Activity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The list counts as ready only once an adapter exists and every item has a child view.
        // The tests then use child indexes as row indexes.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    private static void reload(Activity activity, Runnable action) throws InterruptedException {
        // Captures the current adapter, so the wait below can tell when the action has installed a
        // new one. An action that only updated the old adapter would time out here.
        RecyclerView.Adapter<?> before = ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter();
        action.run();
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter() != before);
        listOf(activity);
    }

    private Activity start() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
        listOf(activity);
        return activity;
    }

    /**
     * Reads a TextView inside the row's child view, so the rows must already be bound, as listOf
     * ensures.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Long-presses the row and picks the context-menu item with that title. */
    private static void menu(RecyclerView list, int row, String title) {
        list.getChildAt(row).performLongClick();
        // Under Robolectric the context menu shows as the latest alert dialog, whose list adapter
        // holds MenuItem objects. If no title matches, the AssertionError carries the missing
        // title.
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                shadowOf(items).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(title);
    }

    private static AlertDialog dialogAfter(AlertDialog previous, String title) throws InterruptedException {
        // Both conditions are needed: a dialog still recorded from an earlier step can have the
        // same title, so the new one must also be a different object from previous.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Save as GPX on the row, then the name dialog's button; returns the name dialog. */
    private AlertDialog exportRow(RecyclerView list, int row, String name, int button) throws InterruptedException {
        // Remembered, so dialogAfter ignores any dialog shown before this export started.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        menu(list, row, "Save as GPX");
        AlertDialog saveAs = dialogAfter(before, "Save as...");
        ((EditText) shadowOf(saveAs).getView()).setText(name);
        saveAs.getButton(button).performClick();
        return saveAs;
    }

    private String gpx(String name) throws Exception {
        File file = new File(dcim, name + ".GPX");
        // Waits until the export file exists, then reads it whole as UTF-8. The file name is the
        // given name plus .GPX, so an empty name reads a file called .GPX.
        waitFor(file::exists);
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void listsTracksNewestFirst() throws Exception {
        RecyclerView list = listOf(start());

        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("2020-09-26 14.30", text(list, 0, R.id.archive_date));
        // 600000 ms is ten minutes, shown as hours:minutes:seconds.
        assertEquals("00:10:00", text(list, 0, R.id.archive_length));
        // Distances as rendered: 850 m stays in metres, 1234 m becomes 1.23 km and 12300 m becomes
        // 12.3 km.
        assertEquals("850 m", text(list, 0, R.id.archive_distance));
        // 3725000 ms = 3725 s = 1 h 2 min 5 s.
        assertEquals("01:02:05", text(list, 1, R.id.archive_length));
        // Only the middle track has a spot, so the spot name appears in row 1 alone.
        assertEquals("Niesen", text(list, 1, R.id.archive_spot));
        assertEquals("1.23 km", text(list, 1, R.id.archive_distance));
        assertEquals("12.3 km", text(list, 2, R.id.archive_distance));
    }

    @Test
    public void sortsBySpinnerAndButtonAndKeepsTheChoice() throws Exception {
        // The controller is kept so the activity can be taken through pause, stop and destroy
        // before the saved choice is checked.
        ActivityController<ArchiveActivity> controller = Robolectric.buildActivity(ArchiveActivity.class).setup();
        ArchiveActivity activity = controller.get();
        listOf(activity);

        reload(activity, () -> activity.navSpinner.setSelection(3));   // by distance, descending
        assertEquals("12.3 km", text(activity.recyclerView, 0, R.id.archive_distance));
        // The button reverses the current sort, and the list is rebuilt with a new adapter.
        reload(activity, () -> activity.sortImage.performClick());     // ascending
        assertEquals("850 m", text(activity.recyclerView, 0, R.id.archive_distance));
        assertEquals("12.3 km", text(activity.recyclerView, 2, R.id.archive_distance));
        controller.pause().stop().destroy();

        // Position 3 persists in the VarioPref preferences after destroy. The fresh activity
        // restores it together with the ascending direction, since 850 m comes first again.
        assertEquals(3, app.getSharedPreferences("VarioPref", 0).getInt("spinnerItem", 0));
        ArchiveActivity again = (ArchiveActivity) start();
        assertEquals(3, again.navSpinner.getSelectedItemPosition());
        assertEquals("850 m", text(again.recyclerView, 0, R.id.archive_distance));
    }

    @Test
    public void opensTrackFromRowAndFromMenu() throws Exception {
        Activity activity = start();
        RecyclerView list = listOf(activity);

        // Row 0 is the newest track. The started intent carries its row id as an int extra named
        // rowID, compared with the stored long id.
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(ids[0], opened.getIntExtra("rowID", -1));

        // Open in the context menu of row 2 reaches the same screen with the oldest track's id.
        menu(list, 2, "Open");
        assertEquals(ids[2], shadowOf(activity).getNextStartedActivity().getIntExtra("rowID", -1));
    }

    @Test
    public void deleteAsksThenRemovesTrackWithItsRows() throws Exception {
        Activity activity = start();
        RecyclerView list = listOf(activity);
        SQLiteDatabase db = VarioDatabaseHelper.getInstance(app).getReadableDatabase();

        menu(list, 0, "Delete");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete record?", shadowOf(ask).getTitle().toString());
        // Cancelling the question must leave all three tracks in place.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "track"));

        menu(list, 0, "Delete");
        // Confirming triggers a reload, which is awaited through the adapter change.
        reload(activity, () -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick());

        db = VarioDatabaseHelper.getInstance(app).getReadableDatabase();
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "track"));
        String[] id = {String.valueOf(ids[0])};
        // The deleted track's rows in all three child tables, matched by track_id, must be gone
        // too.
        for (String table : new String[]{"details", "points", "waypoints"}) {
            assertEquals(table, 0, DatabaseUtils.queryNumEntries(db, table, "track_id=?", id));
        }
        // The two remaining rows stay in newest-first order: the middle track, then the oldest.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("1.23 km", text(list, 0, R.id.archive_distance));
        assertEquals("12.3 km", text(list, 1, R.id.archive_distance));
    }

    @Test
    public void exportsEachChosenTrackAsGpxAndShares() throws Exception {
        // The export writes to public storage, so WRITE_EXTERNAL_STORAGE is granted before the
        // activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = start();
        RecyclerView list = listOf(activity);

        AlertDialog saveAs = exportRow(list, 0, "newest", DialogInterface.BUTTON_POSITIVE);
        String newest = gpx("newest");
        // Splitting on the element opening with limit -1 keeps empty trailing parts, so the part
        // count minus one is the number of trackpoints: three.
        assertEquals(3, newest.split("<trkpt ", -1).length - 1);
        // Matches the newest track's second point exactly, including the space before the equals
        // sign of lon and the UTC time written without a zone suffix.
        assertTrue(newest.contains("<trkpt lat=\"40.01\" lon =\"7.9\"><ele>899</ele><time>2020-09-26T14:30:01</time></trkpt>"));
        // After a save the activity asks whether to share. Accepting starts a chooser that wraps
        // an ACTION_SEND whose stream points at the written file.
        AlertDialog share = dialogAfter(saveAs, "Share?");
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(dcim, "newest.GPX")).getPath(),
                ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        // A second export in the same visit must contain only the oldest track's points: latitude
        // 42.0 is present and no 40.x value of the newest track.
        exportRow(list, 2, "oldest", DialogInterface.BUTTON_POSITIVE);   // a second track in the same visit
        String oldest = gpx("oldest");
        assertTrue(oldest.contains("<trkpt lat=\"42.0\" lon =\"7.9\">"));
        assertFalse(oldest.contains("lat=\"40."));
    }

    @Test
    public void cancelledExportLeavesOneDocumentForTheNextAndEmptyNameGivesDotGpx() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView list = listOf(start());
        File temp = new File(dcim, "tmpTrackFile.GPX");

        // Cancelling the name dialog still leaves the temporary GPX file written with content, but
        // creates no file under the typed name.
        exportRow(list, 1, "ignored", DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> temp.length() > 0);
        assertFalse(new File(dcim, "ignored.GPX").exists());

        exportRow(list, 1, "again", DialogInterface.BUTTON_POSITIVE);
        String again = gpx("again");
        // The next export must hold exactly one XML declaration and three trackpoints, so nothing
        // left over from the cancelled export is added to it.
        assertEquals(1, again.split("<\\?xml ", -1).length - 1);
        assertEquals(3, again.split("<trkpt ", -1).length - 1);

        // An empty name yields a file called just .GPX, holding the middle track, whose first
        // point has latitude 41.0.
        exportRow(list, 1, "", DialogInterface.BUTTON_POSITIVE);
        assertTrue(gpx("").contains("<trkpt lat=\"41.0\""));
    }

    @Test
    public void unitsAndResultMapTypeFromTheOptionsMenu() throws Exception {
        Activity activity = start();

        shadowOf(activity).clickMenuItem(R.id.settings_units);
        AlertDialog units = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the units dialog selects non-metric units, and confirming reloads the list.
        shadowOf(units.getListView()).performItemClick(1);
        reload(activity, () -> units.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertFalse(Prefs.isMetricUnitsSelected(app));
        RecyclerView list = listOf(activity);
        // 850 m ≈ 2788.7 ft is shown as 2788 ft; 12300 m ≈ 7.64 mi is shown as 7.6 mi.
        assertEquals("2788 ft", text(list, 0, R.id.archive_distance));
        assertEquals("7.6 mi", text(list, 2, R.id.archive_distance));

        shadowOf(activity).clickMenuItem(R.id.settings_map);
        AlertDialog map = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing satellite and confirming must store map type 2 for the result screen.
        map.findViewById(R.id.radio_satellite).performClick();
        map.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Prefs.getMapTypeResult(app));
    }

    @Test
    public void drawerGalleryNeedsSpots() throws Exception {
        Activity activity = start();
        ListView mainList = activity.findViewById(R.id.drawerList1);
        assertEquals("Galleries", ((TextView) mainList.getAdapter().getView(0, null, mainList)
                .findViewById(R.id.drawerItem)).getText().toString());

        // Clicking the first drawer entry is expected to show a toast instead, and the list's
        // checked position ends at 2.
        shadowOf(mainList).performItemClick(0);

        assertEquals("Create some Spots first", ShadowToast.getTextOfLatestToast());
        assertEquals(2, mainList.getCheckedItemPosition());
    }
}
