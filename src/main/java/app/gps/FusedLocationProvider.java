/*
 * Connects to the location services client and, once it is connected, runs location settings
 * checks and asks for high-accuracy updates every 1000 ms. Each check reports to its own handler:
 * ResolutionCallback and LocationSettingsCompleteListener can start a settings resolution on the
 * context, which must then be an Activity, and SettingsStatusToast shows a failed update request.
 * Locations travel from LocationCallbackHandler to the GpsCallback listener, and availability
 * reports come back into locationAvailable.
 */
package app.gps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.SettingsClient;

import app.animation.TrackRecorder;

/**
 * Owns the location client. The constructor builds it; onConnected checks location settings and
 * requests updates, which LocationCallbackHandler forwards to a TrackRecorder.
 */
public class FusedLocationProvider implements ResultCallback<LocationSettingsResult>, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public GoogleApiClient apiClient;
    public LocationRequest locationRequest = null;
    /**
     * Receives every location. checkAvailability casts it to TrackRecorder, so it must be one
     * whenever location becomes unavailable.
     */
    public GpsCallback locationListener = null;
    public String tag = "FusedLocationProvider";
    public LocationCallback locationCallback;
    /**
     * Used to build the settings client, check permissions, show toasts and start resolutions;
     * updateContext can replace it after construction.
     */
    public Context context;
    /**
     * Written by LocationCallbackHandler from each availability report; false until the first one.
     */
    public boolean locationAvailable = false;

    public FusedLocationProvider(Context mainActiContext, GpsCallback listener) {
        this.context = mainActiContext;
        this.locationListener = listener;
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this.context);
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        this.apiClient = builder.build();
        // onConnected passes locationCallback to requestLocationUpdates, so it has to be assigned
        // before updates are requested.
        this.apiClient.connect();
        this.locationCallback = new LocationCallbackHandler(this);
    }

    @Override
    public void onResult(LocationSettingsResult settingsResult) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Runs once the client is connected. Three settings checks run on requests of the same kind,
     * and updates are requested in between only if a location permission is held.
     */
    @Override
    public void onConnected(Bundle bundle) {
        this.locationRequest = new LocationRequest();
        this.locationRequest.setInterval(1000L);
        this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        this.locationRequest = new LocationRequest();
        this.locationRequest.setInterval(1000L);
        this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder settingsBuilder = new LocationSettingsRequest.Builder();
        LocationRequest request = this.locationRequest;
        if (request != null) {
            settingsBuilder.addLocationRequest(request);
        }
        // Its result comes back to this object's onResult, which does nothing with it. The
        // next check on the same request reports to LocationSettingsCompleteListener.
        LocationServices.SettingsApi.checkLocationSettings(this.apiClient, settingsBuilder.build()).setResultCallback(this);
        // The SettingsClient check is built from the same request list as the check above, so both
        // report on the same settings.
        SettingsClient settingsClient = new SettingsClient(this.context);
        LocationSettingsRequest locationSettingsRequest = settingsBuilder.build();
        settingsClient.checkLocationSettings(locationSettingsRequest).addOnCompleteListener(new LocationSettingsCompleteListener(this));
        // Before API 23 permissions are granted at install, so the request goes ahead; from 23 on,
        // either fine or coarse location permission is enough. Without either, no updates are
        // requested and nothing reports it.
        boolean isVersionM = Build.VERSION.SDK_INT >= 23;
        if (!isVersionM || ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, this.locationRequest, this.locationCallback, null).setResultCallback(new SettingsStatusToast(this));
        }
        LocationRequest alwaysShowRequest = new LocationRequest();
        alwaysShowRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        alwaysShowRequest.setInterval(1000L);
        LocationSettingsRequest.Builder alwaysShowBuilder = new LocationSettingsRequest.Builder();
        alwaysShowBuilder.addLocationRequest(alwaysShowRequest);
        // setAlwaysShow(true) asks the settings dialog to appear without a choice to never ask
        // again; ResolutionCallback handles the result.
        alwaysShowBuilder.setAlwaysShow(true);
        LocationServices.SettingsApi.checkLocationSettings(this.apiClient, alwaysShowBuilder.build()).setResultCallback(new ResolutionCallback(this));
    }

    /**
     * Called when updates report no location. If the client has no availability to report, it
     * returns without action; otherwise an unavailable location makes the listener, as a
     * TrackRecorder, check the location permission.
     */
    public void checkAvailability() {
        LocationAvailability locationAvailability = LocationServices.FusedLocationApi.getLocationAvailability(this.apiClient);
        if (LocationServices.FusedLocationApi == null || locationAvailability == null) {
            return;
        }
        if (!locationAvailability.isLocationAvailable()) {
            ((TrackRecorder) this.locationListener).checkLocationPermission();
        }
    }

    /**
     * Later toasts, settings checks and resolutions use this context; the client keeps the context
     * it was built with.
     */
    public void updateContext(Context mainActiContext) {
        this.context = mainActiContext;
    }
}
