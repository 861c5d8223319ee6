/*
 * Handles the dialog button that accepts the image check: it sets SpotImageLoader's debug flag,
 * then starts CheckAllSpotImagesTask in the background on the application context.
 */
package app.device;

import android.app.Activity;
import android.content.DialogInterface;

public final class DownloadConfirmListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public DownloadConfirmListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // activate debug mode...
        SpotImageLoader.debugFlag = true;
        // start background task
        SpotImageLoader.CheckAllSpotImagesTask detectMissingFiles = new SpotImageLoader.CheckAllSpotImagesTask(activity.getApplicationContext());
        // The task is started with an empty argument array, so it receives no parameters.
        detectMissingFiles.execute(new String[0]);
    }
}
