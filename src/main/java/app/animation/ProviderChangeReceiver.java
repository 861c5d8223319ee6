package app.animation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reacts to location provider changes: with GPS off the recorder's GPS check is scheduled, with
 * GPS on it is cancelled.
 */
public class ProviderChangeReceiver extends BroadcastReceiver {

    public final TrackRecorder recorder;

    public ProviderChangeReceiver(TrackRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!recorder.sensorsInitialized) {
            return;
        }
        if (recorder.isGpsOn()) {
            recorder.cancelGpsCheck();
        } else {
            TrackRecorder.scheduleGpsCheckOf(recorder, 20000);
        }
    }
}
