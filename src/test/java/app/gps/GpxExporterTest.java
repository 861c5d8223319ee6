/*
 * Exports three track points through GpxExporter and checks the resulting .GPX file and the
 * dialogs around it. AsyncTasks run inline on the calling thread and write permission is granted,
 * so the whole export finishes during the looper idles. The flow is: construction shows a save-as
 * dialog; the test types a name and presses the positive button; the exporter then writes a temp
 * file, renames it into DCIM and offers to share it. tearDown restores the default zone and the
 * AsyncTask executor, because both are global state.
 */
package app.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.torberix.utils.Formatters;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class GpxExporterTest {

    /**
     * Captures the zone in effect before the test, so tearDown can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void writesOneTrkptPerPointThenRenames() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        // Runs each AsyncTask body synchronously, so the file exists once the looper has been
        // idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Creates the public DCIM directory, which is where the exporter places the finished file.
        dcim.mkdirs();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        long start = 1600000000000L; // 2020-09-13 12:26:40 UTC
        ArrayList<TrackPoint> points = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // as the result screen builds them: altitude cut to whole metres, time shifted by the zone
            points.add(new TrackPoint(46.5 + i / 1000.0, 7.25, (long) (12.7 + i), Formatters.shiftToUtc(start + i * 1000L, TimeZone.getDefault())));
        }
        GpxExporter exporter = new GpxExporter(activity, points, start);
        // Lets the exporter show its save-as dialog.
        ShadowLooper.idleMainLooper();

        AlertDialog saveAs = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(saveAs).getView()).setText("flight");
        saveAs.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The exporter appends an upper-case .GPX extension to the typed name.
        File gpx = new File(dcim, "flight.GPX");
        assertTrue(gpx.exists());
        // The temp file is gone after the rename.
        assertFalse(exporter.tempFile.exists());
        String text = new String(Files.readAllBytes(gpx.toPath()), "UTF-8");
        // With a limit of -1, split keeps trailing pieces, so the piece count minus one is the
        // number of "<trkpt " occurrences, here 3.
        assertEquals(3, text.split("<trkpt ", -1).length - 1);
        // Point 0: altitude 12.7 is cut to 12. The time prints as the start instant in UTC,
        // because shiftToUtc undoes the +02:00 zone.
        assertTrue(text.contains("<trkpt lat=\"46.5\" lon =\"7.25\"><ele>12</ele><time>2020-09-13T12:26:40</time></trkpt>"));
        // Point 2: latitude 46.5 + 0.002, altitude 14.7 cut to 14, and a time two seconds later.
        assertTrue(text.contains("<trkpt lat=\"46.502\" lon =\"7.25\"><ele>14</ele><time>2020-09-13T12:26:42</time></trkpt>"));
        assertTrue(text.trim().endsWith("</gpx>"));
        // Once the file is written, a dialog titled "Share?" is the latest one shown.
        assertEquals("Share?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
