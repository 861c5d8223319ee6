package app.device;

import android.location.Location;

/**
 * Receives the recorder's events: waiting for GPS (onLocationStop), GPS fixed (onLocationPaused)
 * and recording started (onLocationStart), plus the distances (onLocationChanged: 2D and 3D
 * distance, time), altitude gain, speeds, altitude and vertical speed, fixes and a status text.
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
