/*
 * Reads EXIF metadata from a file path or a content uri and exposes the embedded thumbnail as a
 * Bitmap and the rotation in degrees. Construction never throws; after a read error exif stays
 * null and the getters fall back to null or -1.
 */
package app.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ExifHelper {

    /**
     * Stays null when reading failed; both getters check it before use.
     */
    public ExifInterface exif = null;
    public int orientation = -1;
    /** Reads the exif from the file*/
    public ExifHelper(String filePath) {
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the uri through the ContentResolver; any failure is swallowed and leaves exif null,
     * and the stream is closed in finally either way.
     */
    public ExifHelper(Uri fileUri, Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(fileUri);
            exif = new ExifInterface(inputStream);
        } catch (IOException e) {
           // do nothing
        } catch (Exception e){
           // do nothing
        } finally{
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
    }
    //end of constructors


    public Bitmap getThumbnail()  {
        if (exif != null && exif.hasThumbnail()) {
            // Only reached when a thumbnail exists, so imageData is the embedded JPEG bytes.
            byte[] imageData = exif.getThumbnail();

            //convert from bytes to bitmap
            return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        }
        return null;
    }

    public int getOrientationDegrees() {
        if (exif == null) return -1;
        // Keeps the raw tag in the orientation field; only the three pure rotations map to
        // degrees, all other tags give -1.
        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        int orientDegrees = -1;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) orientDegrees = 90;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) orientDegrees = 180;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) orientDegrees = 270;
        return orientDegrees;
    }
}
