package app.device;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.torberix.gofly.beta.R;

import app.gallery.GalleryListener;
import app.location.PermissionChecker;
import app.vario.db.VarioDatabaseHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** It takes spot id and list of images as parameters of the constructor
 * to be able to save the new image file and image list to the database.
 * String imageList:  it has to contain all images from the beginning and add the new one
 *
 * Use from activity:
 * call showPickerDialog() and pass the activity result to onActivityResult().
 */
public class PhotoPicker {

    /**
     * These fields are static so the static SaveImagesTask can reach them; every constructor or
     * setSpotAndImages call overwrites them for all instances.
     */
    public static GalleryListener callback;
    public Activity activity = null;
    public static Context appContext;
    /**
     * -1 means no spot is set; removeImage does nothing while spotId is negative.
     */
    public static int spotId = -1;
    /**
     * Each entry is a URI preceded by ';', e.g. ";uriA;uriB", and the whole string is what gets
     * written to the spots table.
     * A spot's first photo is stored without the ';' (entry 0, the header): "uriA;uriB".
     */
    public static String imageList = "";
    public String cameraImagePath;

    /**
     * This constructor leaves spotId and imageList as an earlier instance or setSpotAndImages left
     * them.
     */
    public PhotoPicker(Context context, Activity activity, GalleryListener callback) {
        appContext = context;
        this.activity = activity;
        this.callback = callback;
    }

    public PhotoPicker(Context context, Activity activity, GalleryListener callback,
                       String imageListString, int spotId) {
        appContext = context;
        this.activity = activity;
        this.spotId = spotId;
        this.imageList = imageListString;
        this.callback = callback;
    }

    /** showPickerDialog lets the user choose between gallery and camera.
     * The picked image is processed in onActivityResult().
     */
    public void showPickerDialog() {
        // The order must match the which indices in onClick: 0 opens the gallery, 1 the camera.
        String[] items = new String[] {
                appContext.getString(R.string.select_from_gallery),
                appContext.getString(R.string.take_a_picture)
        };

        // Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.add_photo_ellipsis));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) openGallery();
                else if (which == 1) openCamera();
            }
        });
        builder.show();
    }

    /** onActivityResult receives the call from gallery or camera apps,
     */
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
            // 1337 and 323 must match the request codes used in openGallery and openCamera;
            // cancelled results and other codes change nothing.
            if (reqCode == 1337 && resultCode == Activity.RESULT_OK) {
                Uri imageUri = data.getData();
                if (imageUri != null) {
                    addImage(imageUri);

                }
            } else if (reqCode == 323 && resultCode == Activity.RESULT_OK) {

                // The camera writes to the file passed as EXTRA_OUTPUT, so the path stored before
                // launch identifies the photo; it is null when the file could not be created, and
                // the result is then ignored.
                if (cameraImagePath != null && cameraImagePath.length() > 2) {
                    Uri capturedImageUri = SpotImageLoader.getImageContentUri(appContext, cameraImagePath);
                    // Without a MediaStore uri for the file nothing is added (not ";null").
                    if (capturedImageUri != null)
                    addImage(capturedImageUri);
                }
            }
    }

    /** Gallery intent needs the request code to be able to get back to caller's onActivityResult().
     */
    public void openGallery() {
        // ACTION_OPEN_DOCUMENT exists only from API 19; both branches use request code 1337.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(gallery, 1337);
        }
        else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            activity.startActivityForResult(intent, 1337);
        }
    }

    public void openCamera() {
        PackageManager pm = appContext.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            PermissionChecker permissionChecker = new PermissionChecker(activity);
            // Stays true below API 23, where the permission is granted at install time.
            boolean permissionGranted = true;
            // ask for the camera permission (request code 501) if it is not granted yet
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(permissionChecker.activity,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(permissionChecker.activity,
                        Manifest.permission.CAMERA)) {
                    permissionChecker.showPermissionDialog(Manifest.permission.CAMERA, 501);
                } else {
                    ActivityCompat.requestPermissions(permissionChecker.activity,
                            new String[] {Manifest.permission.CAMERA}, 501);
                }
                // When the permission had to be requested, this call does not launch the camera.
                permissionGranted = false;
            }
            if (permissionGranted) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Without an app that handles image capture, nothing happens.
                if (takePictureIntent.resolveActivity(pm) != null) {
                    // Create the File where the photo should go
                    if (activity != null) {
                        // If the file cannot be created, cameraImagePath is null and the camera
                        // still starts without EXTRA_OUTPUT; onActivityResult then ignores its
                        // result.
                        try {
                            File photoFile = createImageFile();
                            cameraImagePath = photoFile.getAbsolutePath();
                            // From Android 7 a file:// uri may not leave the app, so the camera
                            // gets the file through the app's FileProvider (res/xml/file_paths).
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(photoFile)
                                    : FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", photoFile));
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            cameraImagePath = null;
                        }
                        activity.startActivityForResult(takePictureIntent, 323);
                    }
                }
            }
        } else {
            Toast.makeText(appContext, "Camera not found", Toast.LENGTH_LONG).show();
        }
    }

    public void addImage(Uri imageUri) {
        // Collapsing runs of ';' first keeps one separator between entries, e.g. ";a;;;b" plus c
        // gives ";a;b;c".
        if (imageList != null) {
            //clean the string before addition
            imageList = imageList.replaceAll(";;+", ";");
        }

        if (imageList == null) {
            imageList = new String(";" + imageUri);
        } else {
            imageList = imageList.concat(";"+ imageUri);
        }
        // A spot's first photo is stored as the list's first entry (its header), not as ";uri".
        if (imageList.equals(";" + imageUri)) imageList = String.valueOf(imageUri);

        // Order matters: SaveImagesTask reads the list from values[0] and the spot id from
        // values[1].
        String[] values = new String[] { imageList, String.valueOf(spotId)};

        new SaveImagesTask(imageUri).execute(values);
    }

    /**
     * In onPostExecute the callback gets the static spotId and imageList as they are when the save
     * finishes, not when it started.
     */
    public static class SaveImagesTask extends AsyncTask<String, Void, Void> {
        public Uri imageUri = null;

        /**
         * Used by removeImage, so the callback then receives a null imageUri.
         */
        public SaveImagesTask() { };
        public SaveImagesTask(Uri imageUri) {
            this.imageUri = imageUri;
        }

        @Override
        public Void doInBackground(String... values) {


            // The update commits only if setTransactionSuccessful is reached; endTransaction in
            // finally rolls back otherwise. A spot id matching no row commits with no change.
            VarioDatabaseHelper.getInstance(appContext).getWritableDatabase().beginTransactionNonExclusive();
            try {
                ContentValues newValues = new ContentValues();
                newValues.put("image", values[0]);

                int affectedRows = VarioDatabaseHelper.getInstance(appContext).getWritableDatabase().update(
                        "spots", newValues, "_id= ?", new String[]{String.valueOf(values[1])});
                VarioDatabaseHelper.getInstance(appContext).getWritableDatabase().setTransactionSuccessful();
            } finally {
                VarioDatabaseHelper.getInstance(appContext).getWritableDatabase().endTransaction();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            callback.onImageReady(spotId, imageList, imageUri);
        }
    }

    public void removeImage(Uri imageUri) {
        // Nothing is changed or saved when the URI is not in the list, no spot is set, or the URI
        // is empty.
        if (!imageList.contains(imageUri.toString()) || spotId < 0 || imageUri.toString().length() <= 0) {
            return;
        }
        // The uri is matched as a whole ';'-separated entry, not as a regex or a part of another
        // entry ("…/12" does not match "…/123").
        int start = (";" + imageList + ";").indexOf(";" + imageUri + ";");
        if (start < 0) {
            return;
        }
        //remove image from the string
        String newImageList = imageList.substring(0, start) + imageList.substring(start + imageUri.toString().length());

        // Removing b from ";a;b;c" leaves ";a;;c", which collapses to ";a;c".
        if(newImageList.length() > 1) {
            //clean the string after removal
            newImageList = newImageList.replaceAll(";;+", ";");
        }
        // Removing the last entry leaves a trailing separator: "a;b" minus b gives "a".
        if (newImageList.endsWith(";")) {
            newImageList = newImageList.substring(0, newImageList.length() - 1);
        }
        // A list under 3 characters cannot hold a separator plus a URI, e.g. ";a" minus a leaves
        // ";", so it is reset to empty.
        if(newImageList.length() < 3) {
            newImageList = "";
        }
        imageList = newImageList;
        String[] values = new String[] { imageList, String.valueOf(spotId)};

        new SaveImagesTask().execute(values);
    }

    /** Spot ID and image list change every time when an image is picked,
     * so they are set to the class fields before picking.
     */
    public void setSpotAndImages(int id, String list) {
        this.spotId = id;
        this.imageList = list;
    }

    /**
     * Creates the file that the camera writes the image to.
     *
     * @return the file that will be used to write image from the camera
     * @throws IOException
     */
    public File createImageFile() throws IOException {
        // Needs mounted external storage; the file goes to the app's Pictures folder with a
        // timestamp prefix, a random part from createTempFile and ".jpg". Also sets
        // cameraImagePath.
        File file = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = timeStamp + "_";

            File storageDir = appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // getExternalFilesDir gives null while shared storage is unavailable.
            if (storageDir != null) storageDir.mkdirs();

            if (storageDir != null && storageDir.exists()) {
                file = File.createTempFile(imageFileName, // prefix
                        ".jpg", // suffix
                        storageDir);
            }
        }
        // Unmounted storage or a missing folder ends here with an IOException.
        if (file == null) {
            throw new IOException("Image file could not be created");
        }
        cameraImagePath = file.getAbsolutePath();
        return file;
    }
}
