package app.gallery;

import android.net.Uri;

/**
 * Interface definition for a callback to be invoked when photo is loaded.
 */
public interface GalleryListener {

    /**
     * Receives gallery status text and notifications of loaded images.
     */
    void logStatus(String debugMessage);
	void onImageReady(int position, String imagePath, Uri uri);
	
}
