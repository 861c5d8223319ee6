/*
 * Writes the dialog checkbox straight into the no-barometer don't-show-again preference through
 * the recorder's context; the item index is ignored, so any item sets the same flag.
 */
package app.animation;

import android.content.DialogInterface;

import app.device.Prefs;

public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final TrackRecorder vario;

    public MultiChoiceListener(TrackRecorder vario) {
        this.vario = vario;
    }

    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            Prefs.setDontShowAgainNoBarometer(true, vario.context);
        } else {
            Prefs.setDontShowAgainNoBarometer(false, vario.context);
        }

    }
}
