/*
 * Dialog button handler that does nothing; the PhotoPicker passed to its constructor is ignored.
 */
package app.device;

import android.content.DialogInterface;

public class NoOpClickListener implements DialogInterface.OnClickListener {

    public NoOpClickListener(PhotoPicker photoPicker) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
