package app.track;

/**
 * Sums up the altitude gained over the recorded altitudes.
 */
public class AltitudeTracker {
    public float altitude = 0, baseline = 0, totalGain = 0;
    public long lastTime = 0;

    public AltitudeTracker() {
    }

    public void recordAltitude(float alt, long time) {
        //only handle measurements if enough time has passed
        if (time - lastTime > 5000) {
            lastTime = time;
            altitude = alt;

            // Gain counts only rises above the baseline, and a drop of up to 5 keeps the baseline.
            // For example, 100, 97, 101 adds 1.
            if (altitude > baseline) {
                totalGain += altitude - baseline;
                baseline = altitude;
            } else if (altitude + 5 < baseline)
                baseline = altitude;
        }
    }
}
