/*
 * Click handler that only closes the dialog it was given; the activity argument is accepted but
 * never kept.
 */
package app.animation;

import android.app.AlertDialog;
import android.view.View;

import com.torberix.gofly.FullscreenActivity;

public  class DialogDismissListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DialogDismissListener(FullscreenActivity activity, AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
    }
}
