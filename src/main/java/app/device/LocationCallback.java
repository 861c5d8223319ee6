package app.device;

import android.location.Location;

/**
 * Receives the recorder's events: waiting for GPS, GPS fixed and recording started, plus the
 * distances, altitude gain, speeds, altitude and vertical speed, fixes and a status text.
 */
public interface LocationCallback {

    void onWaitingForGps();

    void onDistanceUpdate(double dist2D, double dist3D, long timestamp);

    void onSpeedChanged(float totalAltitudeGain);

    void onAccuracyChanged(float locationSpeed, float computedSpeed);

    void onBearingChanged(float altitude, float verticalSpeed, long timestamp);

    void onLocationReceived(Location location, boolean isPermanent);

    void onStatusChanged(String status);

    void onRecordingStarted();

    void onGpsFixed();
}
