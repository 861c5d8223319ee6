package app.gps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.torberix.gofly.beta.R;

import app.animation.TrackRecorder;

/**
 * Registers itself for GPS fixes and forwards each one to the callback. The callback must be a
 * TrackRecorder, because it is cast to that on every recheck.
 */
public class GpsTracker implements LocationListener
{
    /**
     * Static, so all trackers share it; -1 means no start time has been recorded yet.
     */
    public static long firstFixTime = -1;
    public Handler handler;
    public LocationManager locationManager = null;
    /**
     * Must be an Activity whenever the dialog's exit button can be pressed, since it is cast to
     * Activity there.
     */
    public Context context = null; // context needed for AlertDialog
    public GpsCallback callback = null;

    /**
     * Keeps a second prompt from stacking on one that is still open; the dismiss listener clears
     * it again.
     */
    public boolean dialogShown = false;

    /** Registers for GPS location updates and asks to turn GPS on if it is disabled.
     * @param context context used for the system services and the dialog
     * @param gpsCallback receiver of the location updates
     */
    public GpsTracker(Context context, GpsCallback gpsCallback) {

        this.context = context;
        this.callback = gpsCallback;
        
        if (locationManager == null) {
            locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        }
        
     // Register the listener with the Location Manager to receive location updates
        try {
            // Asks for fixes at most once per 1000 ms, with no minimum distance. If permission is
            // missing or there is no GPS provider, nothing is registered and construction still
            // goes on.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);            
        } catch(SecurityException excepSec){
        }catch (java.lang.IllegalArgumentException e) {
        }
        
        // Overwrites firstFixTime whenever GPS is already on at construction, even if an earlier
        // tracker set it.
        if (isGpsEnabled()) firstFixTime = System.currentTimeMillis();
        else showGpsDialog();
    }

    public void showGpsDialog() {
        
        // Get a reference to the LocationManager object.
        if (locationManager == null) {
            locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            
        }
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (! gpsEnabled && !dialogShown) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle("Activate GPS");
            alertDialog.setMessage("Please, turn GPS on");
            alertDialog.setNegativeButton(R.string.exit,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((Activity) context).finish();

                        }
                    });

            alertDialog.setPositiveButton(R.string.cast_tracks_chooser_dialog_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogShown = false;
                }
            });
            
            alertDialog.create().show();
            // Set only after show(), and reset by the dismiss listener, so the prompt can appear
            // again once the user has closed it.
            dialogShown = true;
        }
       
    }
    
    public boolean isGpsEnabled() {
        return ((locationManager != null) && (locationManager.isProviderEnabled (LocationManager.GPS_PROVIDER)));
    }
    
  
    /**
     * With a null handler no check can have been posted, so there is nothing to remove.
     */
    public final void stopGpsCheck() {
        if (handler != null) {
            handler.removeCallbacks(gpsCheckTask);
            
        }
        
    }

    
    /**
     * Re-posts itself every 20000 ms while GPS stays off and stops once it is on. Needs handler
     * and locationManager to be non-null when it runs.
     */
    public Runnable gpsCheckTask = new Runnable() {
        @Override
        public void run() {
            if (locationManager.isProviderEnabled (LocationManager.GPS_PROVIDER)) {
                // GPS enabled
                stopGpsCheck();              
            }
            else {
                // GPS still disabled, ask again and check later
                ((TrackRecorder)callback).activateGps();
                handler.postDelayed(gpsCheckTask, 20000);
            }
        }
    };

    @Override
    public void onLocationChanged(Location location) {
        callback.onLocation(location);
    }
    

    @Override
    public void onProviderDisabled(String provider) {
    }
    
    // GPS services were turned on
    @Override
    public void onProviderEnabled(String provider) {
        // Only the first enabling sets the start time; later ones keep it.
        if (firstFixTime == -1) firstFixTime = System.currentTimeMillis();
        
        // Ends any pending recheck, since GPS is now on.
        stopGpsCheck();
    
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * The dialog and its exit button use whichever context was set last.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
