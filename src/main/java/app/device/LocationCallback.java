package app.device;

import android.location.Location;

/**
 * Receives the recorder's events: waiting for GPS, GPS fixed and recording started, plus the
 * distances, altitude gain, speeds, altitude and vertical speed, fixes and a status text.
 */
public interface LocationCallback {

    void onWaitingForGps();

    void onDistanceUpdate(double dist2D, double dist3D, long timestamp);

    void onSpeedChanged(float speed);

    void onAccuracyChanged(float horizontal, float vertical);

    void onBearingChanged(float bearing, float horizontal, long locationTime);

    void onLocationReceived(Location location, boolean onlyOnce);

    void onStatusChanged(String provider);

    void onRecordingStarted();

    void onGpsFixed();
}
