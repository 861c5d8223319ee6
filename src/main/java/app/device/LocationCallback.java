package app.device;

import android.location.Location;

/**
 * Receives the recorder's events: waiting for GPS, GPS fixed and recording started, plus the 2D and
 * 3D distances, altitude gain, the fix's and the computed speed, altitude and vertical speed, fixes
 * and a status text.
 */
public interface LocationCallback {

    void onWaitingForGps();

    void onDistanceUpdate(double dist2D, double dist3D, long timestamp);

    void onAltitudeGainChanged(float totalAltitudeGain);

    void onSpeedSources(float fixSpeed, float computedSpeed);

    void onAltitudeChanged(float altitude, float verticalSpeed, long timestamp);

    void onLocationReceived(Location location, boolean isPermanent);

    void onStatusChanged(String status);

    void onRecordingStarted();

    void onGpsFixed();
}
