/*
 * Checks the result screen's GPX export under Robolectric. setUp clears the static database helper
 * and map so each test starts fresh, then installs the Play services fake. The test seeds one
 * track with details and eight points, opens ResultActivity on that row and checks the map type
 * taken from preferences. It then drives the Save menu item through the storage-permission
 * request, the "Save as..." dialog and the written file. waitFor pumps the main looper and the
 * Play services host between checks, so the asynchronous loads, dialogs and file writes can
 * finish.
 */
package com.torberix.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import app.device.Prefs;
import app.vario.db.VarioDatabaseHelper;

import com.torberix.gofly.beta.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import playservices.MapsHost;
import playservices.PlayServicesHost;

/** The result screen's GPX export after the permission is granted, and its map type. */
@RunWith(RobolectricTestRunner.class)
public class ResultGpxExportTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Cleared so getInstance builds a helper for this test's application instead of reusing
        // one left by an earlier test in the same process.
        VarioDatabaseHelper.instance = null;
        ResultActivity.googleMap = null;
        PlayServicesHost.install(app);
    }

    /**
     * Polls up to 300 rounds of about 20 ms each, roughly six seconds, idling the main looper and
     * the Play services fake every round. The final assertTrue fails the test if the condition
     * never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            PlayServicesHost.idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void savesGpxOnceStoragePermissionIsGranted() throws Exception {
        SQLiteDatabase db = VarioDatabaseHelper.getInstance(app).getWritableDatabase();
        ContentValues track = new ContentValues();
        track.put("date", 1601044200000L);
        track.put("length", 600000L);
        track.put("distance", 900);
        long id = db.insert("track", null, track);
        ContentValues details = new ContentValues();
        details.put("track_id", id);
        details.put("maxAltitude", 1500);
        db.insert("details", null, details);
        // The points are 5 s apart, each 0.001° further north and 10 m lower. For p = 7 this gives
        // latitude 46.5 + 0.007 = 46.507 and altitude 1500 − 70 = 1430, the values checked at the
        // end.
        for (int p = 0; p < 8; p++) {
            ContentValues point = new ContentValues();
            point.put("track_id", id);
            point.put("latitude", 46.5 + p / 1000.0);
            point.put("longitude", 7.25);
            point.put("date", 1601044200000L + p * 5000);
            point.put("altitude", 1500 - p * 10);
            db.insert("points", null, point);
        }
        Prefs.setMapTypeResult(4, app);   // hybrid, as the archive's Map type option stores it

        ResultActivity result = Robolectric.buildActivity(ResultActivity.class,
                new Intent(app, ResultActivity.class).putExtra("rowID", (int) id)).setup().get();
        // A non-null point cursor shows the track has loaded, so the map type is only read after
        // that.
        waitFor(() -> result.dataHolder.pointCursor != null);
        assertEquals(4, MapsHost.mapIn(result.getWindow().getDecorView()).mapType());

        shadowOf(result).clickMenuItem(R.id.result_action_save);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());   // nothing saved before the grant
        // The Save action must ask for WRITE_EXTERNAL_STORAGE before any dialog appears.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(result).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The export is expected in the public DCIM directory, so the directory is created before
        // the save runs.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        // The grant is delivered by calling the callback directly, with result 0
        // (PERMISSION_GRANTED) for the single permission.
        result.onRequestPermissionsResult(602, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Save as...".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));

        AlertDialog saveAs = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(saveAs).getView()).setText("result");
        saveAs.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The typed name "result" gains an upper-case ".GPX" extension.
        File gpx = new File(dcim, "result.GPX");
        waitFor(gpx::exists);
        String text = new String(Files.readAllBytes(gpx.toPath()), "UTF-8");
        assertTrue(text.startsWith("<?xml version=\"1.1\" encoding=\"UTF-8\"?>\n<gpx xmlns=\"http://www.topografix.com/GPX/1/1\""));
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one equals
        // the number of occurrences: eight seeded points give eight trkpt elements.
        assertEquals(8, text.split("<trkpt ", -1).length - 1);
        // Matches the last point's values exactly as written out, including the space before '='
        // in the lon attribute.
        assertTrue(text.contains("<trkpt lat=\"46.507\" lon =\"7.25\"><ele>1430</ele>"));
    }
}
