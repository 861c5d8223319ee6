/*
 * Reads the status of a location settings check and, for status 6, opens the dialog that lets the
 * user change the settings, using the provider's context as the Activity. Status 0 and every other
 * code end without action.
 */
package app.gps;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationSettingsResult;

/**
 * Handles the result of the settings check built from alwaysShowBuilder in FusedLocationProvider.
 */
public class ResolutionCallback implements ResultCallback<LocationSettingsResult> {

    public final FusedLocationProvider provider;

    public ResolutionCallback(FusedLocationProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        Status status = locationSettingsResult.getStatus();
        locationSettingsResult.getLocationSettingsStates();
        switch (status.getStatusCode()) {
            case 0:
                return;
            case 6:
                // ask the user to change the location settings
                FusedLocationProvider fusedLocationProvider = this.provider;
                try {
                    // The result reaches the Activity's onActivityResult with request code 1000,
                    // apart from the 1234 that LocationSettingsCompleteListener uses. The context
                    // must be an Activity, since only the send failure is caught here.
                    status.startResolutionForResult((Activity) fusedLocationProvider.context, 1000);
                    return;
                } catch (IntentSender.SendIntentException sendIntentException) {
                    return;
                }
            case 8502:
                return;
            default:
                return;
        }
    }
}
