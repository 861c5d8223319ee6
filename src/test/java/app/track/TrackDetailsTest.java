/*
 * Runs TrackDetails' SpeedCalculator over a small points cursor and checks every statistic it
 * derives. It also probes calcGlideRatio's rules for when a ratio is shown. The host implements
 * TrackCallback so the test can see onCalculationComplete arrive. The cursor and the duration are
 * set directly, then the task runs, the test waits for it and idles the main looper so the
 * completion callback reaches the host. Expected distances are built from Location.distanceBetween
 * for one 0.001° step north along the equator, so they follow the same distance model the code
 * measures with.
 */
package app.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.MatrixCursor;
import android.location.Location;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackDetailsTest {

    /** Stands for the result screen: receives the calculation's end. */
    public static class Host extends Activity implements TrackCallback {
        /**
         * Set only by onCalculationComplete, so a true value shows that the task's completion
         * reached the host.
         */
        boolean complete;
        public void onTrackDataLoaded() { }
        public void onTrackLoaded() { }
        public void onGlideUpdated() { }
        public void onAltitudeUpdated() { }
        public void onCalculationComplete() { complete = true; }
    }

    @Before
    public void setUp() {
        // The US locale makes String.format use a dot as the decimal point, matching the expected
        // texts.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void statisticsFromPointsCursor() throws Exception {
        // Four points 20 s apart going north by 0.001 deg; altitude climbs 20 m, then sinks 10 and 20.
        MatrixCursor points = new MatrixCursor(new String[]{"_id", "date", "altitude", "latitude", "longitude"});
        float[] altitudes = {1000, 1020, 1010, 990};
        for (int i = 0; i < 4; i++) {
            points.addRow(new Object[]{i + 1, 20000L * i, altitudes[i], 0.001 * i, 0.0});
        }
        float[] step = new float[1];
        // step[0] is the ground distance of one 0.001° latitude step starting at the equator.
        Location.distanceBetween(0, 0, 0.001, 0, step);

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TrackDetails details = new TrackDetails(host);
        details.pointCursor = points;
        // 60 s is the duration the averages below are divided by.
        details.durationMs = 60000;
        TrackDetails.SpeedCalculator task = details.new SpeedCalculator();
        task.execute();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(host.complete);
        assertEquals((int) (3 * step[0]), details.distGround);
        // 20 up, 10 down and 20 down add up to 50 m.
        assertEquals(50, details.distVertical);
        // Each segment counts as the hypotenuse of the ground step and its height change: 20² =
        // 400 twice and 10² = 100 once.
        double d3 = 2 * Math.sqrt(step[0] * step[0] + 400) + Math.sqrt(step[0] * step[0] + 100);
        assertEquals((int) d3, details.dist3D, 1);
        assertEquals(1000f, details.altStart, 0f);
        assertEquals(990f, details.altEnd, 0f);
        assertEquals(1020f, details.maxAltitude, 0f);
        assertEquals(990f, details.minAltitude, 0f);
        // 1020 − 990 = 30.
        assertEquals(30f, details.altitudeRange, 0f);
        // glide ratio = ground distance / altitude lost (10 m)
        assertEquals(String.format("%.2f:1", details.distGround / 10f), details.glideRatioText);
        // One step covered in 20 s.
        assertEquals(step[0] / 20f, details.maxGroundSpeed, 0.01f);
        // 20 m climbed or sunk in 20 s is 1 m/s both ways.
        assertEquals(1.0f, details.maxUpSpeed, 0.001f);
        assertEquals(1.0f, details.maxDownSpeed, 0.001f);
        // The fastest 3D segment is a 20 m one, covered in 20 s.
        assertEquals(Math.sqrt(step[0] * step[0] + 400) / 20, details.max3DSpeed, 0.01);
        // averages over the duration, with their fractions: descent 10 m in 60 s
        assertEquals(details.distGround / 60f, details.avgGroundSpeed, 0.001f);
        assertEquals(10f / 60f, details.avgDescentSpeed, 0.001f);
    }

    @Test
    public void glideRatioNeedsTenMetresBothWays() {
        // Only built, not set up; calcGlideRatio is called on plain field values.
        TrackDetails details = new TrackDetails(Robolectric.buildActivity(Host.class).get());
        details.distGround = 1200;
        details.distVertical = 9;
        // A vertical distance of 9 m is below 10, so no ratio is shown.
        details.calcGlideRatio();
        assertEquals("NA", details.glideRatioText);
        details.distVertical = 200;
        details.altStart = 900;
        details.altEnd = 700;
        details.calcGlideRatio();
        // With 1200 m of ground and 200 m lost, the ratio is 6.00:1.
        assertEquals("6.00:1", details.glideRatioText);
        details.altEnd = 900;   // back at the start altitude: no height lost
        details.calcGlideRatio();
        assertEquals("NA", details.glideRatioText);
        details.altEnd = 950;   // ended higher than it started
        details.calcGlideRatio();
        assertEquals("NA", details.glideRatioText);
    }
}
