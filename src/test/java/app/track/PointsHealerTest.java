/*
 * Checks which altitude spikes PointsHealer proposes to replace, and with what values. heal builds
 * a points cursor with _id from 1 and dates 1 s apart, runs HealTask, waits for it, and idles the
 * main looper so the host's onHealingFinished copies healer.fixes. The map returned is keyed by
 * point _id; a point's value is its proposed altitude, and points that are kept are absent.
 */
package app.track;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.MatrixCursor;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PointsHealerTest {

    /** Stands for the result screen: keeps what the healer handed over. */
    public static class Host extends Activity implements HealingListener {
        PointsHealer healer;
        HashMap<Integer, Float> received;
        /**
         * Copies the fixes when healing ends, so the test reads a snapshot of what was handed
         * over.
         */
        public void onHealingFinished() { received = new HashMap<>(healer.fixes); }
    }

    private HashMap<Integer, Float> heal(float... altitudes) throws Exception {
        MatrixCursor points = new MatrixCursor(new String[]{"_id", "date", "altitude"});
        for (int i = 0; i < altitudes.length; i++) {
            points.addRow(new Object[]{i + 1, 1000L * i, altitudes[i]});
        }
        // The activity is only built, not created; the healer needs nothing more from it here.
        Host host = Robolectric.buildActivity(Host.class).get();
        host.healer = new PointsHealer(host);
        host.healer.cursor = points;
        PointsHealer.HealTask task = host.healer.new HealTask();
        task.execute();
        // Blocks until the background work finishes; the idle that follows delivers the completion
        // on the main looper.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        return host.received;
    }

    @Test
    public void spikeGetsNeighboursMean() throws Exception {
        // 130 is more than 5 m from both 100 and 104: proposal (100 + 104) / 2 for point 2
        HashMap<Integer, Float> fixes = heal(100, 130, 104, 106, 105);
        assertEquals(1, fixes.size());
        // Key 2 is the _id of the 130 sample, and its fix is (100 + 104) / 2 = 102.
        assertEquals(102f, fixes.get(2), 0f);
    }

    @Test
    public void smallStepsAndSlopesAreKept() throws Exception {
        // 104 is within 5 m of 100; 110 and 117 lie on a slope, not a peak
        assertEquals(0, heal(100, 104, 110, 117, 116).size());
    }

    @Test
    public void twoCloseOutliersGetTheOuterMean() throws Exception {
        // 130 and 131, 1 s apart, sit far above 101 and 104: both get (101 + 104) / 2
        HashMap<Integer, Float> fixes = heal(100, 101, 130, 131, 104, 105);
        assertEquals(2, fixes.size());
        // Both spikes, _id 3 and 4, get (101 + 104) / 2 = 102.5.
        assertEquals(102.5f, fixes.get(3), 0f);
        assertEquals(102.5f, fixes.get(4), 0f);
    }

    @Test
    public void firstPointOutlier() throws Exception {
        // The first point has no earlier neighbour, yet 120 is still replaced, with 101.
        assertEquals(101f, heal(120, 100, 102, 101, 100).get(1), 0f);
    }
}
