/*
 * Checks three runtime permissions for one activity and starts a request when one is missing. On
 * API 23 or later, a missing permission leads to one of two paths. If the platform says a
 * rationale should be shown, an explanation dialog appears and requests the permission when it
 * closes; otherwise the request starts at once. A check returns true only when the permission is
 * already granted or the API level is below 23. False means a request has started, and its outcome
 * reaches the activity later under code 601, 602 or 701.
 */
package app.location;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torberix.gofly.beta.R;

//=======================================================================================
//----- PermissionChecker
//=======================================================================================

public class PermissionChecker {
    
    /**
     * Used both as the Context for permission checks and as the target of requests, so the result
     * callbacks arrive at this activity.
     */
    public Activity activity = null;
    public String tag = "PermissionChecker";

    public PermissionChecker(Activity activity) {

        this.activity = activity;
    }

    public boolean checkReadStoragePermission() {

        // Below API 23, permissions are granted at install time, so the method returns true
        // without checking.
        if (Build.VERSION.SDK_INT >= 23) {

            int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                // This is true when the user has denied the permission before without choosing not
                // to be asked again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    // The same request code 601 is forwarded to the dialog, so both paths report
                    // under one code.
                    showPermissionDialog(Manifest.permission.READ_EXTERNAL_STORAGE, 601);
                } else {

                    // request the permission without explaining why
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            601);
                }

                // The return is false even though a request is now pending; callers must wait for
                // the permission result before reading storage.
                return false;
            }
        }

        return true;
    }

    public boolean checkWriteStoragePermission() {

        if (Build.VERSION.SDK_INT >= 23) {

            int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    // Request code 602 identifies write-storage results on both paths.
                    showPermissionDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE, 602);
                } else {

                    // request the permission without explaining why
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            602);
                }

                return false;
            }
        }

        return true;
    }

    public boolean checkLocationPermission() {

        if (Build.VERSION.SDK_INT >= 23) {

            int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {

                    // Request code 701 identifies fine-location results on both paths.
                    showPermissionDialog(Manifest.permission.ACCESS_FINE_LOCATION, 701);
                } else {

                    // request the permission without explaining why
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            701);
                }

                // As in the storage checks, false means the user is being asked and location must
                // not be used yet.
                return false;
            }
        }

        return true;
    }

    /**
     * Chooses a message for five known permissions. For any other permission it returns without
     * showing a dialog or requesting anything.
     */
    public final void showPermissionDialog(final String permission, final int requestCodeResultId){

        String message = "";

        if(permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)){

            message = activity.getString(R.string.permission_read_msg);
        }

        else if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){

            message = activity.getString(R.string.permission_write_msg);
        }

        else if(permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)){

            message = activity.getString(R.string.permission_location_msg);
        }

        else if(permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {

            message = activity.getString(R.string.permission_location_coarse_msg);
        }

        else if(permission.equals(Manifest.permission.CAMERA)){

            message = activity.getString(R.string.permission_camera_msg);
        }

        else {

            // no dialog for other permissions
            return;
        }

        // The positive button only dismisses; the request lives in the dismiss listener so it also
        // runs when the dialog is closed by back or an outside touch.
        AlertDialog.Builder adb = new AlertDialog.Builder(activity)
        .setTitle("Permission required")
        .setMessage(message)
        .setPositiveButton(R.string.cast_tracks_chooser_dialog_ok, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        adb.setOnDismissListener(new DialogInterface.OnDismissListener(){

            @Override
            public void onDismiss(DialogInterface dialog) {

                // Runs after the dialog has closed and passes on the caller's request code
                // unchanged.
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCodeResultId);
            }

        });

        adb.create().show();
    }
}
