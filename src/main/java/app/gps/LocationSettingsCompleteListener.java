/*
 * Handles the outcome of the SettingsClient location check started in
 * FusedLocationProvider.onConnected. A successful task needs no action; when the check fails with
 * status 6, its resolution is started on the provider's context, which must be an Activity. Every
 * other failure is ignored.
 */
package app.gps;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class LocationSettingsCompleteListener implements OnCompleteListener<LocationSettingsResponse> {

    public final FusedLocationProvider provider;

    public LocationSettingsCompleteListener(FusedLocationProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onComplete(Task<LocationSettingsResponse> task) {
        try {
            LocationSettingsResponse response = task.getResult(ApiException.class);
        } catch (ApiException ex) {
            switch (ex.getStatusCode()) {
                case 6:
                    // settings can be resolved by asking the user
                    FusedLocationProvider fusedLocationProvider = this.provider;
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) ex;
                        // The Activity gets the outcome in onActivityResult with request code
                        // 1234. If the context is not an Activity, or the exception cannot be cast
                        // to ResolvableApiException, the ClassCastException is caught and nothing
                        // is shown.
                        resolvable.startResolutionForResult((Activity) fusedLocationProvider.context, 1234);
                        return;
                    } catch (IntentSender.SendIntentException th) {
                        return;
                    } catch (ClassCastException th) {
                        return;
                    }
                case 8502:
                    return;
                default:
                    return;
            }
        }
    }
}
