/*
 * Static helpers and AsyncTasks built around a spot's image list. parseUriList and removeMissing
 * read and rewrite the ';'-separated text. imageExists probes each entry through the content
 * resolver, or the file system for a bare path. decodeBitmap reads a photo at display size, and
 * saveImages writes the list back to its spots row. The tasks chain these: RemoveMissingImagesTask
 * and CheckAllSpotImagesTask run removeMissing, compare entry counts and save only when something
 * was dropped, while LoadTask decodes off the main thread and puts the result on a view it holds
 * weakly.
 */
package app.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.ImageView;

import app.gallery.GalleryListener;
import app.vario.db.VarioDatabaseHelper;

import com.torberix.gofly.beta.R;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's image helper for spot photos. A spot's photos are one ';'-separated text of URI strings
 * (column spots.image); entry 0 is the header, and a leading ';' means an empty header slot.
 */
public class SpotImageLoader {

    /**
     * Set by the missing-image dialog's buttons (true = the user asked for the scan).
     */
    public static boolean debugFlag = false;

    /** Uri and the size to decode it for: SpotsCursorAdapter's ImageRequest under this name. */
    public static class LoadParams extends SpotsCursorAdapter.ImageRequest {
        public LoadParams(Uri uri, int height, int width) {
            super(uri, height, width);
        }
    }

    /**
     * Splits the image list on ';' and drops empty entries; null or "" gives an empty list. With
     * includeHeader false, entry 0 (the header) is left out, so ";a;b" and "h;a;b" both give [a, b].
     */
    public static List<Uri> parseUriList(String list, boolean includeHeader) {
        List<Uri> uris = new ArrayList<>();
        // Only null is caught here; "" splits into a single empty entry, which the length test
        // below skips.
        if (list == null) {
            return uris;
        }
        String[] parts = list.split(";");
        // Starting at 1 skips the header slot whether or not it is filled, so callers that want
        // every photo must pass true.
        for (int i = includeHeader ? 0 : 1; i < parts.length; i++) {
            // Whitespace-only entries are dropped and kept entries are trimmed, so " a ; b "
            // yields the uris a and b.
            if (parts[i].trim().length() > 0) {
                uris.add(Uri.parse(parts[i].trim()));
            }
        }
        return uris;
    }

    /**
     * File path of a MediaStore uri (its DATA column), or null on any failure.
     */
    public static String getRealPathFromUri(Context context, Uri imageUri) {
        return SpotsCursorAdapter.getRealPathFromUri(context, imageUri);
    }

    /**
     * MediaStore content uri of an image file: the existing entry, else a new one for the file;
     * null when neither is possible.
     */
    public static Uri getImageContentUri(Context context, String absPath) {
        Cursor cursor = null;
        try {
            // Looks up an existing MediaStore row whose DATA column equals the absolute path,
            // asking only for its _ID.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                    new String[]{absPath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                // An existing entry is reused, so no duplicate row is inserted for the same file.
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }
            // A new MediaStore row is inserted only for a file that is really on disk; a path with
            // no file gives null.
            if (new File(absPath).exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, absPath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            // The cursor is closed on every path, including the early returns inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Keeps read access to a picked document uri past this session (flags masked to read/write).
     */
    public static void persistUriPermission(Intent data, Activity activity) {
        // takePersistableUriPermission exists only from KitKat on; older devices and intents
        // without data are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && data != null && data.getData() != null) {
            int takeFlags = data.getFlags();
            // Only the read and write grant bits may be passed on, so every other intent flag is
            // masked out.
            takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                activity.getContentResolver().takePersistableUriPermission(data.getData(), takeFlags);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tells that an image file of a spot is missing and offers a scan that removes missing images
     * from all spots (DownloadConfirmListener / DownloadDeclineListener).
     */
    public static void showMissingFileDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.missing_image_title)
                .setMessage(R.string.missing_image_message)
                .setPositiveButton(android.R.string.yes, new DownloadConfirmListener(activity))
                .setNegativeButton(android.R.string.no, new DownloadDeclineListener())
                .show();
    }

    /**
     * Decodes the uri through the content resolver, down-sampled by a power of two to about
     * width x height, and turned upright by its EXIF orientation. Null when it cannot be read.
     */
    public static Bitmap decodeBitmap(Context context, Uri uri, int width, int height) {
        int orientation = new ExifHelper(uri, context).getOrientationDegrees();
        // The requested box describes the upright photo, while the stored pixels lie on their side
        // for 90 or 270 degrees, so width and height are swapped before sampling.
        if (orientation == 90 || orientation == 270) {
            int swap = width;
            width = height;
            height = swap;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels; the stream
        // is opened again below because it cannot be rewound.
        options.inJustDecodeBounds = true;
        decodeStream(context, uri, options);
        // Zero or negative bounds mean the stream could not be opened or is not an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int inSampleSize = 1;
        // For a 4000x3000 image and an 800x600 box, the halves are 2000 and 1500. The sample size
        // doubles to 2, then to 4. The loop stops at 500 against 800, so the image decodes at
        // 1000x750 and never below the box.
        if (options.outHeight > height || options.outWidth > width) {
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;
            while ((halfHeight / inSampleSize) > height && (halfWidth / inSampleSize) > width) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decodeStream(context, uri, options);
        // An orientation of -1 skips the rotation, and a failed decode returns null at once.
        if (bitmap == null || orientation == -1) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        // The rotated copy is filtered; an orientation of 0 still makes one copy through the
        // identity matrix.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** One decode pass over the uri's stream; null when it cannot be opened or decoded. */
    public static Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options options) {
        // try-with-resources closes the stream after each pass, even when decoding fails.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
    }

    /** True when the image entry can still be opened (content uri) or its file exists (path). */
    public static boolean imageExists(Context context, String entry) {
        Uri uri = Uri.parse(entry);
        // An entry without a scheme is treated as a plain file path, not a uri.
        if (uri.getScheme() == null) {
            return new File(entry).exists();
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // An entry counts as present when its stream opens; a missing document or revoked
            // grant throws and gives false.
            return in != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The image list without the entries that no longer exist; a removed header leaves its slot
     * empty (";b"), and a list with no image left becomes "".
     */
    public static String removeMissing(Context context, String images) {
        if (images == null) {
            return "";
        }
        // The -1 limit keeps trailing empty fields, so every slot keeps its position and an empty
        // header slot survives as a leading ';'.
        String[] parts = images.split(";", -1);
        StringBuilder kept = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                kept.append(';');
            }
            // Empty slots and missing entries leave only their separator behind, which the
            // collapse below removes.
            if (parts[i].length() > 0 && imageExists(context, parts[i])) {
                kept.append(parts[i]);
            }
        }
        // When every entry is missing, "h;a" becomes ";", the doubled ';' collapses to ";", and
        // the trailing ';' is cut, which leaves "".
        String result = kept.toString().replaceAll(";;+", ";");
        if (result.endsWith(";")) {
            result = result.substring(0, result.length() - 1);
        }
        // Results shorter than three characters are turned into "".
        return result.length() < 3 ? "" : result;
    }

    /** Stores the image list of one spot. */
    public static void saveImages(Context context, String images, String spotId) {
        ContentValues values = new ContentValues();
        values.put("image", images);
        // Only the image column of the row whose _id matches is rewritten; an unknown id updates
        // nothing.
        VarioDatabaseHelper.getInstance(context).getWritableDatabase().update(
                "spots", values, "_id=?", new String[]{spotId});
    }

    /**
     * Loads one gallery photo into the ImageView; the listener gets the decoded size as status
     * text. A photo that cannot be read shows icon_na.
     */
    public class LoadTask extends AsyncTask<LoadParams, Void, Bitmap> {
        /**
         * The view is held weakly so a pending decode does not keep a destroyed screen alive;
         * onPostExecute then does nothing.
         */
        public final WeakReference<ImageView> imageViewRef;
        public Context context;
        public GalleryListener listener;

        public LoadTask(ImageView imageView, Context context, GalleryListener listener) {
            this.imageViewRef = new WeakReference<>(imageView);
            // The application context is kept so the task does not hold the calling activity.
            this.context = context.getApplicationContext();
            this.listener = listener;
        }

        @Override
        public Bitmap doInBackground(LoadParams... params) {
            // Only the first LoadParams is decoded; any further ones are ignored.
            return decodeBitmap(context, params[0].uri, params[0].width, params[0].height);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // onPostExecute runs on the main thread, where the view may be touched, but the view
            // may have been collected by then.
            ImageView imageView = imageViewRef.get();
            if (imageView == null) {
                return;
            }
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                if (listener != null) {
                    listener.logStatus("bitmap H:" + bitmap.getHeight() + " W:" + bitmap.getWidth());
                }
            } else {
                imageView.setImageResource(R.drawable.icon_na);
            }
        }
    }

    /**
     * Loads one photo of a spot (rowId, its image list imagesString) into a cell of the spot's map
     * panel; a photo that cannot be read shows icon_na.
     */
    public class BitmapWorkerTask extends LoadTask {

        public BitmapWorkerTask(ImageView imageView, int rowId, String imagesString, Activity activity) {
            // The activity is reduced to its application context by LoadTask, and the null
            // listener means no status text is logged.
            super(imageView, activity, null);
        }
    }

    /**
     * params[0] is a spot's image list, params[1] its row id: removes the images that no longer
     * exist from that spot. Returns how many entries were removed.
     */
    public static class RemoveMissingImagesTask extends AsyncTask<String, Void, Integer> {
        public Context context;

        public RemoveMissingImagesTask(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public Integer doInBackground(String... params) {
            String images = params[0];
            // Counts come from parseUriList with the header included, so a dropped header counts
            // as a removed entry, and empty slots never count.
            String kept = removeMissing(context, images);
            int removed = parseUriList(images, true).size() - parseUriList(kept, true).size();
            // The row is written only when an entry was dropped, so an unchanged spot is never
            // updated.
            if (removed > 0) {
                saveImages(context, kept, params[1]);
            }
            return removed;
        }
    }

    /**
     * Goes through every spot and removes its images that no longer exist. Takes no arguments;
     * returns how many entries were removed.
     */
    public static class CheckAllSpotImagesTask extends AsyncTask<String, Void, Integer> {
        public Context context;

        public CheckAllSpotImagesTask(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public Integer doInBackground(String... params) {
            int removed = 0;
            Cursor cursor = VarioDatabaseHelper.getInstance(context).getReadableDatabase()
                    .rawQuery("SELECT _id, image FROM spots", null);
            // The cursor is closed in finally, even if a removeMissing call or a save throws
            // partway through the loop.
            try {
                while (cursor.moveToNext()) {
                    // A spot with a null image column gives "" from removeMissing and a count of
                    // 0, so it is never written.
                    String images = cursor.getString(1);
                    String kept = removeMissing(context, images);
                    int count = parseUriList(images, true).size() - parseUriList(kept, true).size();
                    if (count > 0) {
                        saveImages(context, kept, String.valueOf(cursor.getInt(0)));
                        removed += count;
                    }
                }
            } finally {
                cursor.close();
            }
            return removed;
        }
    }
}
