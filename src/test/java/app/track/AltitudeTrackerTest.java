/*
 * Feeds timed altitude samples (milliseconds) to AltitudeTracker and traces how totalGain grows. A
 * sample taken less than 5 s after the last accepted one is ignored. Rises above the baseline are
 * added to the gain, and the baseline moves down only on drops of more than 5 m.
 */
package app.track;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AltitudeTrackerTest {

    @Test
    public void gainCountsRisesAboveBaselineOncePerFiveSeconds() {
        AltitudeTracker tracker = new AltitudeTracker();
        // The first sample counts in full: totalGain becomes 100.
        tracker.recordAltitude(100, 10000);
        tracker.recordAltitude(500, 12000); // within 5 s of the last sample: ignored
        tracker.recordAltitude(97, 16000);  // a drop of up to 5 m keeps the baseline
        tracker.recordAltitude(101, 22000);
        // 100 from the first sample plus the 1 m rise from the kept baseline of 100 to 101.
        assertEquals(101f, tracker.totalGain, 0.001f);
        tracker.recordAltitude(90, 28000);  // a drop of more than 5 m moves the baseline
        tracker.recordAltitude(95, 34000);
        // The baseline has moved to 90, so 95 adds 5: 101 + 5 = 106.
        assertEquals(106f, tracker.totalGain, 0.001f);
    }
}
