/*
 * Keeps the recorder it was built for and, on every provider-change broadcast, queues that
 * recorder's GPS check 20 seconds later instead of reading provider state itself.
 */
package app.animation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reacts to location provider changes by scheduling the recorder's GPS check, which decides when it
 * runs: in fused mode the availability flag turns only after the broadcast.
 */
public class ProviderChangeReceiver extends BroadcastReceiver {

    public final TrackRecorder recorder;

    public ProviderChangeReceiver(TrackRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before the recorder's sensors are initialized are ignored, so an
        // idle recorder gets no check.
        if (!recorder.sensorsInitialized) {
            return;
        }
        TrackRecorder.scheduleGpsCheckOf(recorder, 20000);
    }
}
