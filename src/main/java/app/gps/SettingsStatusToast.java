package app.gps;

import android.widget.Toast;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.api.ResultCallback;

public class SettingsStatusToast implements ResultCallback<Status> {

    public final FusedLocationProvider provider;

    public SettingsStatusToast(FusedLocationProvider fusedLocationProvider) {
        this.provider = fusedLocationProvider;
    }

    /**
     * Shows a long toast (duration 1 is Toast.LENGTH_LONG) with the status message when
     * status.isSuccess() returns false. Otherwise nothing happens.
     */
    @Override
    public void onResult(Status status) {
        if (!status.isSuccess()) {
            String statusMessage = status.getStatusMessage();
            int duration = Toast.LENGTH_LONG;
            Toast.makeText(this.provider.context, statusMessage, duration).show();
        }
    }
}
