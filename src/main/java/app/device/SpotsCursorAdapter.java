package app.device;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torberix.gofly.beta.R;

import app.spots.SpotInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Binds spot rows from the cursor, keeps one SpotInfo per row keyed by its _id as a string, and
 * caches decoded thumbnails by image URI string.
 */
public class SpotsCursorAdapter extends CursorAdapter {

    public String logTag = "SpotsCursorAdapter";
    public int bindCount = 0;
    public Map<String, Boolean> selectionStates = new HashMap<>();
    /**
     * Filled only in the constructor, so rows that appear in the cursor later have no entry and
     * bindView skips their track details.
     */
    public Map<String, SpotInfo> spotsById = new HashMap<>();
    public double userLatitude, userLongitude;
    public LruCache<String, Bitmap> bitmapCache;
    public final Bitmap loadingBitmap;
    public Context appContext;
    public Activity activity;
    public static boolean warningShown;

    public static class ImageRequest {
        public Uri uri;
        public int height;
        public int width;

        public ImageRequest(Uri uri, int height, int width) {
            this.uri = uri;
            this.height = height;
            this.width = width;
        }
    }

    public class ViewHolder {
        public TextView nameView;
        public TextView descriptionView;
        public RatingBar ratingBar;
        public TextView distanceView;
        public ImageView imageView;
        public int spotId;
        public TextView infoView3;
        public TextView counterView;
        public TextView infoView5a;
        public TextView infoView5b;
    }

    public SpotsCursorAdapter(Activity act, Cursor cur, int flag, double userLatitude, double userLongitude) {
        // The application context is passed up so the adapter does not hold the activity through
        // its base class.
        super(act.getApplicationContext(), cur, flag);
        
        // prepare location parameters
        this.userLatitude = userLatitude;
        this.userLongitude = userLongitude;
        
        // prepare context
        this.activity = act;
        this.appContext = act.getApplicationContext();
        // Each new list reports its first image that cannot be loaded (missing-image check).
        warningShown = true;
        
        // get loading bitmap (used while loading of real one)
        this.loadingBitmap = ((BitmapDrawable) appContext.getResources().getDrawable(R.drawable.icon_loading)).getBitmap();
        
        // get max available VM memory, exceeding this amount will throw an OutOfMemory exception
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // use 1/8th of the available memory for thumbnails cache
        final int cacheSize = maxMemory / 8;
        
        // create bitmap cache object with predefined size
        this.bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            // Must use the same unit as cacheSize. A 100x80 ARGB_8888 bitmap is 32000 bytes, which
            // counts as 31 KB; anything under 1 KB counts as 0.
            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                // the cache size will be measured in kilobytes rather than number of items.
                return bitmap.getByteCount() / 1024;
            }
        };

        // fill the spotsById object with SpotInfo objects
        // cursor is already opened here, we have to move to before first record
        cur.moveToPosition(-1);
        while (cur.moveToNext()) {
            int spotId = cur.getInt(cur.getColumnIndexOrThrow("_id"));
            SpotInfo spot = new SpotInfo(spotId, appContext);
            spot.cursorAdapter = this;
            // Tracks are loaded only for a nonzero id.
            if (spot.spotId != 0) {
                spot.new TracksLoadTask().execute(new Integer[]{spot.spotId});
            }
            // add spot object to the map object, spotId as string key
            spotsById.put(String.valueOf(spotId), spot);
        }
    }

    /**
     * Keys are String.valueOf(uri), so a null URI is stored and looked up under the string "null".
     */
    public Bitmap getCachedBitmap(String url) {
        
        return bitmapCache.get(url);
    }

    /**
     * Row views are recycled, so every field of the holder is set or cleared here on each bind.
     * The tag is always the ViewHolder set in newView.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bindCount++;

        selectionStates.containsKey(view.getTag());
        final ViewHolder holder = (ViewHolder) view.getTag();

        holder.nameView.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        holder.descriptionView.setText(cursor.getString(cursor.getColumnIndexOrThrow("description")));
        holder.ratingBar.setRating(cursor.getFloat(cursor.getColumnIndexOrThrow("rating")));

        final int spotId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        holder.spotId = spotId;

        SpotInfo curSpot = spotsById.get(String.valueOf(spotId));
        if (curSpot != null) {

            // tracks counter text box formatting (counter according to tracks number)
            if (curSpot.trackCount < 1) {
                ((GradientDrawable)holder.counterView.getBackground().mutate()).setColor(Color.WHITE);
            } else if (curSpot.trackCount > 0 && curSpot.trackCount < 3) {
                ((GradientDrawable)holder.counterView.getBackground().mutate()).setColor(appContext.getResources().getColor(R.color.counter_tracks_bg_lightblue));
            } else if (curSpot.trackCount > 2 && curSpot.trackCount < 6) {
                ((GradientDrawable)holder.counterView.getBackground().mutate()).setColor(appContext.getResources().getColor(R.color.counter_tracks_bg_lightgreen));
            } else if (curSpot.trackCount > 5 && curSpot.trackCount < 11) {
                ((GradientDrawable)holder.counterView.getBackground().mutate()).setColor(appContext.getResources().getColor(R.color.counter_tracks_bg_lightyellow));
            } else if (curSpot.trackCount > 10) {
                ((GradientDrawable)holder.counterView.getBackground().mutate()).setColor(appContext.getResources().getColor(R.color.counter_tracks_bg_lightred));
            }
            holder.counterView.setText(String.valueOf(curSpot.trackCount));
            
            // some other info 
            holder.infoView3.setText(curSpot.dateText);
            holder.infoView5a.setText(curSpot.lengthText);
            holder.infoView5b.setText(curSpot.getDistanceLabel());
        }

        // calculate distance to this spot from user current location
        if (userLatitude == 0 && userLongitude == 0) {
            holder.distanceView.setText("NA");
        } else {
            double spotLatitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
            double spotLongitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
            float[] results = new float[1];
            Location.distanceBetween(userLatitude, userLongitude, spotLatitude, spotLongitude, results);
            String outputDistanceStr;
            // Examples: 123456 m gives "123 km", 12345 m gives "12.3 km", 1234 m gives "1.23 km",
            // and 850 m gives "850 m". The format uses the default locale, so the decimal
            // separator may be a comma.
            if (results[0] > 99999.9f) {
                outputDistanceStr = String.format("%.0f", results[0] / 1000) + " km";
            } else if (results[0] > 9999.9f) {
                outputDistanceStr = String.format("%.1f", results[0] / 1000) + " km";
            } else if (results[0] > 999.9f) {
                outputDistanceStr = String.format("%.2f", results[0] / 1000) + " km";
            } else {
                outputDistanceStr = String.format("%.0f", results[0]) + " m";
            }
            holder.distanceView.setText(outputDistanceStr);
        }

        // safely starting images loading task
        if (true) {

            // Clears the image left over from the row this view showed before.
            holder.imageView.setImageResource(0); // clear previous image
            String imgPath = cursor.getString(cursor.getColumnIndexOrThrow("image"));

            if (imgPath == null) {
                // there is no images for this spot...
                holder.imageView.setImageResource(R.drawable.ic_insert_photo_black_36dp_copy_bak2);
            } else {
                Uri imageUri = null;
                // imgPath is a ';'-separated list of URIs. An empty list, or one that starts with
                // ';', gets the placeholder.
                if (!(imgPath.equals(null) || imgPath.isEmpty() || imgPath.startsWith(";"))) {
                    try {
                        // if there are 2 or more images, get first one
                        if (imgPath.contains(";")) {
                            // Only the first URI is shown as the thumbnail.
                            imageUri = Uri.parse(imgPath.substring(0, imgPath.indexOf(";")));
                        // if there is one image, get it
                        } else {
                            imageUri = Uri.parse(imgPath);
                        }
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The ImageView used for the asynchronous task
                    ImageView imageView = holder.imageView;
                    // If parsing threw, imageUri stays null and the cache key becomes "null".
                    String imageUrl = String.valueOf(imageUri);
                    
                    // check if bitmap image is already in the cache
                    Bitmap bitmap = getCachedBitmap(imageUrl);
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {

                        int h = imageView.getHeight();
                        int w = imageView.getWidth();
                        
                        //size not ready?
                        if (h < 10 || w < 10) {
                            h = 80;
                            w = 100;
                        }

                        // check if the same bitmap image is already attached to ImageView object
                        boolean doAttach = true;
                        // A task already attached to this recycled view is kept if it loads the
                        // same image. Otherwise it is cancelled so its result cannot land in this
                        // row.
                        LoadImageTask loadImageTask = getBitmapTask(imageView);
                        if (loadImageTask != null) {
                            String previousImageUrl = loadImageTask.imageUrl;
                            if (previousImageUrl != "" && previousImageUrl == imageUrl) {
                                doAttach = false;
                            } else {
                                loadImageTask.cancel(true);
                            }
                        }
                        
                        // start new async task to load and calculate and attach a new image
                        if (doAttach) {
                            ImageRequest imageRequest = new ImageRequest(imageUri, h, w);
                            LoadImageTask bitmapWorkerTask = new LoadImageTask(imageView, spotId, imgPath, activity);
                            // Shows the loading bitmap and links the view to its task, so
                            // getBitmapTask can find the task later from the view alone.
                            AsyncDrawable asyncDrawable = new AsyncDrawable(appContext.getResources(), loadingBitmap, bitmapWorkerTask);
                            imageView.setImageDrawable(asyncDrawable);
                            bitmapWorkerTask.execute(new ImageRequest[]{imageRequest});
                        }
                    }
                } else {
                    holder.imageView.setImageResource(R.drawable.ic_insert_photo_black_36dp_copy_bak2);
                }
            }
        }

    }

    // create and return new view
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the root's layout_* attributes are not applied.
        View v = inflater.inflate(R.layout.spots_list_row_selectable, null, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.nameView = (TextView) v.findViewById(R.id.spots_txt1);
        viewHolder.descriptionView = (TextView) v.findViewById(R.id.spots_txt2);
        viewHolder.ratingBar = (RatingBar) v.findViewById(R.id.spots_list_rating_bar);
        viewHolder.distanceView = (TextView) v.findViewById(R.id.spots_dist_value);
        viewHolder.imageView = (ImageView) v.findViewById(R.id.spots_img1);
        viewHolder.infoView3 = (TextView) v.findViewById(R.id.spots_txt3_value);
        viewHolder.counterView = (TextView) v.findViewById(R.id.spots_txt4_value);
        viewHolder.infoView5a = (TextView) v.findViewById(R.id.spots_txt5_value1);
        viewHolder.infoView5b = (TextView) v.findViewById(R.id.spots_txt5_value2);
        v.setTag(viewHolder);
        return v;
    }

    /**
     * Class used to handle asynchronous bitmap loading task in ImageView
     * It allows to update the associated bitmap when the task is complete
     * Only ImageView share weak reference to the async task. When the task
     * is complete, the ImageView is updated only if it still have that task
     * associated, otherwise the task is abandoned.
     */
    public static class AsyncDrawable extends BitmapDrawable {
        public final WeakReference<LoadImageTask> taskReference;
        public AsyncDrawable(Resources res, Bitmap bitmap, LoadImageTask bitmapWorkerTask) {
            super(res, bitmap);
            // Weak, so the drawable alone does not keep a finished or cancelled task alive.
            taskReference = new WeakReference<LoadImageTask>(bitmapWorkerTask);
        }
    }

    /**
     * Loads a spot image thumbnail in background and puts it into the cache.
     */
    public class LoadImageTask extends AsyncTask {

        public int spotId = -1;
        public final WeakReference<ImageView> imageViewRef;
        public String imageUrl = "";
        public Context context;
        public Activity activity;
        public Bitmap decodedBitmap = null;

        public LoadImageTask(ImageView imageView, int spotId, String imgPath, Activity activity) {
            imageViewRef = new WeakReference<ImageView>(imageView);
            this.spotId = spotId;
            // Holds the whole ';'-separated path string, not only the first URI.
            this.imageUrl = imgPath;
            this.activity = activity;
            this.context = activity.getApplicationContext();
        }

        // Decode image in background.
        @Override
        public Object doInBackground(Object[] params) {
            ImageRequest request = ((ImageRequest[]) params)[0];
            Uri imageUri = request.uri;
            int picHeight = request.height;
            int picWidth = request.width;
            String imageUrl = String.valueOf(imageUri);

            // Only URIs that resolve through the MediaStore DATA column yield a file path.
            // Otherwise this returns null and no bitmap is produced.
            String absImagePath = getRealPathFromUri(context, imageUri);

            Bitmap bmp = null;
            if (absImagePath != null && absImagePath != "") {

                ExifInterface exif = null;
                int exifOrientation;
                // -1 means no rotation. EXIF values other than the three rotations, such as flips,
                // keep -1.
                int orientation = -1;
                try {
                    exif = new ExifInterface(absImagePath);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (exif == null) {
                    orientation = -1;
                } else {
                    exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        orientation = 90;
                    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        orientation = 180;
                    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        orientation = 270;
                    }
                }

                // The embedded EXIF thumbnail is used when present, which avoids decoding the full
                // image.
                if (exif != null && exif.hasThumbnail()) {
                    byte[] thumbnailBuffer = exif.getThumbnail();
                    bmp = BitmapFactory.decodeByteArray(thumbnailBuffer, 0, thumbnailBuffer.length);
                }
                decodedBitmap = bmp;

                if (bmp == null) { // thumbnail not available
                    // For images rotated by 90 or 270, the requested bounds are swapped because
                    // rotation after decoding swaps width and height. A 100 wide by 80 high slot
                    // decodes against 80x100 and ends up 100x80 after rotation.
                    if (orientation == 90 || orientation == 270) {
                        decodedBitmap = decodeSampledBitmap(absImagePath, picHeight, picWidth);
                    } else {
                        decodedBitmap = decodeSampledBitmap(absImagePath, picWidth, picHeight);
                    }
                }

                // file could not be decoded
                if (decodedBitmap == null) {
                    return null;
                }

                Matrix matrix = new Matrix();
                if (orientation != -1) {
                    matrix.postRotate(orientation);
                }
                // Applies the EXIF rotation with filtering. With no rotation the matrix is the
                // identity.
                decodedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), matrix, true);

                // Uses the same URI-string key that bindView looks up, and never replaces an entry
                // that is already cached.
                if (getCachedBitmap(imageUrl) == null) {
                    bitmapCache.put(imageUrl, decodedBitmap);
                }

                return decodedBitmap;

            } else {
                return null;
            }
        }

        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        public void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewRef != null && bitmap != null) {
                final ImageView imageView = imageViewRef.get();
                final LoadImageTask bitmapWorkerTask = getBitmapTask(imageView);
                // The bitmap is set only if the view is still bound to this task, because a
                // recycled row may now belong to a newer task.
                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            } else { // image could not be loaded
                if (imageViewRef != null && bitmap == null) {
                    final ImageView imageView = imageViewRef.get();
                    if (imageView != null) {
                        // The dialog appears only while the flag is set. Clearing it suppresses
                        // the dialog for later failures until the flag is set again.
                        if (SpotsCursorAdapter.warningShown) {
                            SpotImageLoader.showMissingFileDialog(activity);
                            SpotsCursorAdapter.warningShown = false;
                        }
                        // Only a view still bound to this task shows the failure; a recycled one
                        // keeps the image of its new row.
                        if (getBitmapTask(imageView) == this) {
                            imageView.setImageResource(R.drawable.icon_na);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the loading task attached to the given ImageView, or null.
     */
    public static LoadImageTask getBitmapTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.taskReference.get();
            }
        }
        return null;
    }

    /**
     * The first pass reads only the dimensions; the second pass decodes at a power-of-two
     * reduction. Example: a 4000x3000 file with a 100x80 request doubles to 32 and decodes to
     * about 125x93, which is still no smaller than requested. If the bounds cannot be read,
     * outWidth and outHeight are -1, so inSampleSize stays 1 and the decode returns null.
     */
    public static Bitmap decodeSampledBitmap(String absImagePath, int width, int height) {

        // First decode with inJustDecodeBounds=true to check dimensions.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(absImagePath, options);

        // Calculate inSampleSize
        final int pHeight = options.outHeight;
        final int pWidth = options.outWidth;
        int inSampleSize = 1;
        if (pHeight > height || pWidth > width) {

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // dimensions larger than the requested height and width.
            final int halfHeight = pHeight / 2;
            final int halfWidth = pWidth / 2;

            while ((halfHeight / inSampleSize) > height && (halfWidth / inSampleSize) > width) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(absImagePath, options);
    }

    /**
     * Any failure, including a null cursor from the query, returns null. The cursor is always
     * closed in finally.
     */
    public static String getRealPathFromUri(Context context, Uri imageUri) {

        // convert (returned by camera) uri to real file path
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(imageUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                String path = cursor.getString(column_index);
                return path;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
