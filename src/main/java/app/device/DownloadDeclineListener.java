/*
 * Handles the dialog button that declines the image check by clearing SpotImageLoader's debug
 * flag; no task is started.
 */
package app.device;

import android.content.DialogInterface;

public final class DownloadDeclineListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // deactivate debug mode
        SpotImageLoader.debugFlag = false;
    }
}
