package app.device;

import android.location.Location;

/**
 * Receives location updates: start, pause and stop events plus position, speed, accuracy and
 * bearing values.
 */
public interface LocationCallback {

    void onLocationStop();

    void onLocationChanged (double latitude, double longitude, long maxGpsAge);

    void onSpeedChanged(float speed);

    void onAccuracyChanged(float horizontal, float vertical);

    void onBearingChanged(float bearing, float horizontal, long locationTime);

    void onLocationReceived(Location location, boolean onlyOnce);

    void onStatusChanged(String provider);

    void onLocationStart();

    void onLocationPaused();
}
