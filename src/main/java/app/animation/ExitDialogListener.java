/*
 * Exit choice in a dialog: it closes the dialog and sends the whole task to the background with
 * moveTaskToBack(true), so the activity is not finished.
 */
package app.animation;

import android.app.AlertDialog;
import android.view.View;

import com.torberix.gofly.FullscreenActivity;

public class ExitDialogListener implements View.OnClickListener {
    public final FullscreenActivity activity;
    public final AlertDialog dialog;

    public ExitDialogListener(FullscreenActivity activity, AlertDialog dialog) {
    	this.activity = activity;
        this.dialog = dialog;
    }
			
	public void onClick(View v) {
        this.dialog.dismiss();
        activity.moveTaskToBack(true);
    }
}
