package app.animation;

import android.app.AlertDialog;
import android.view.View;

import com.torberix.gofly.FullscreenActivity;

/**
 * Reset confirmation. It drops the current track, stops the sensors and clears the waiting flag,
 * then leaves the screen past the exit dialog (superOnBackPressed).
 */
public class ConfirmResetListener implements View.OnClickListener {
    public final FullscreenActivity activity;
    public final AlertDialog dialog;


    public ConfirmResetListener(FullscreenActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
        this.activity.trackRecorder.discardTrack();
        this.activity.trackRecorder.stopSensors();
        this.activity.startOnFix = false;
        FullscreenActivity.superOnBackPressed(this.activity);
    }
}
