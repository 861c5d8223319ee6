/*
 * Dialog button handler that passes its stored uri to PhotoPicker.removeImage, which drops that
 * entry from the spot's image list and saves the list.
 */
package app.device;

import android.content.DialogInterface;
import android.net.Uri;

public class RemoveImageListener implements DialogInterface.OnClickListener {

    public final PhotoPicker photoPicker;
    public final Uri uri;

    public RemoveImageListener(PhotoPicker photoPicker, Uri uri) {
        this.photoPicker = photoPicker;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        photoPicker.removeImage(uri);
    }
}
