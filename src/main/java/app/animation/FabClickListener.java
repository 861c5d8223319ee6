/*
 * Drives the fly button through setup, start, stop and cancel. Each click vibrates, chooses a
 * branch from the activity's initialized, isRecording and startOnFix values, then counts the
 * click. Starting resets the track and the recorder and marks it as recording. It then runs
 * NewTrackTask at once, or sets trackPending so TrackSaver runs it when the previous save
 * finishes.
 */
package app.animation;

import android.location.Location;
import android.view.View;

import com.torberix.gofly.FullscreenActivity;
import com.torberix.gofly.SensorService;

import app.device.VibratorHelper;

public class FabClickListener implements View.OnClickListener {
    public final FullscreenActivity activity;
    /**
     * Shared one-element array, so the creator sees the count; it is incremented after any branch.
     */
    public final int[] clickCounter;

    public FabClickListener(FullscreenActivity activity, int[] clicks) {
        this.activity = activity;
        this.clickCounter = clicks;
    }

    public void onClick(View v) {
        VibratorHelper.Companion.getInstance(activity).vibrate(50);

        if (!this.activity.initialized) {
            this.activity.initialize();
        } else if (!this.activity.isRecording() && !this.activity.startOnFix) {
            if (!this.activity.initialized) {
                this.activity.initialize();
            }

            // Without GPS no track starts: a vibration pattern signals this and GPS is turned on,
            // leaving the button idle.
            if (this.activity.trackRecorder != null && this.activity.trackRecorder.isGpsOn()) {
                this.activity.resetTrack();
                this.activity.toggleFlyButton();
                TrackRecorder tracker = this.activity.trackRecorder;
                tracker.resetData();
                tracker.isRecording = true;

                long currentTime = System.currentTimeMillis();
                Location location = TrackRecorder.latestLocation;
                // Only a fix under 10 s old seeds the track: one 9000 ms old is used, while one
                // 12000 ms old is cleared.
                if (location != null && currentTime - location.getTime() < 10000L) {
                    tracker.setStartLocation(TrackRecorder.latestLocation);
                    tracker.addLocation(TrackRecorder.latestLocation, true);
                } else {
                    TrackRecorder.startLocation = null;
                    TrackRecorder.lastLocationTime = System.currentTimeMillis();
                    TrackRecorder.latestLocation = null;
                }


                // While a save runs, readyForNewTrack is false, and TrackSaver then starts the
                // queued task itself.
                if (tracker.readyForNewTrack) {
                    (tracker.new NewTrackTask()).execute(new Void[0]);
                } else {
                    tracker.trackPending = true;
                }

                // Without a fix, startOnFix is set, marking the start as waiting for one.
                if (this.activity.lastLocation == null) {
                    this.activity.startOnFix = true;
                }
            } else {
                VibratorHelper.Companion.getInstance(activity).vibrate(new long[]{50L, 50L, 100L, 50L});

                activity.trackRecorder.initGps();
            }
        } else if (this.activity.isRecording()) {
            this.activity.toggleFlyButton();
            if (this.activity.isServiceRunning(SensorService.class)) {
                this.activity.stopSensorService();
            }
            this.activity.stopTracking();
            this.activity.startOnFix = false;
        } else if (!this.activity.isRecording() && this.activity.startOnFix) {
            this.activity.startOnFix = false;
            this.activity.toggleFlyButton();
            this.activity.trackRecorder.discardTrack();
        }
        this.clickCounter[0] += 1;
    }
}
