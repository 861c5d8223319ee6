package app.gps;

import android.widget.Toast;

import com.google.android.gms.common.api.Status;

import d.d.a.a.c.m.k;

public class SettingsStatusToast implements k {

    public final FusedLocationProvider provider;

    public SettingsStatusToast(FusedLocationProvider fusedLocationProvider) {
        this.provider = fusedLocationProvider;
    }

    /**
     * Shows a long toast (duration 1 is Toast.LENGTH_LONG) with the status message when status.c()
     * returns false. Otherwise nothing happens.
     */
    @Override
    public void a(d.d.a.a.c.m.j result) {
        Status status = (Status) result;
        if (!status.c()) {
            String statusMessage = status.d;
            int duration = 1;
            Toast.makeText(this.provider.context, statusMessage, duration).show();
        }
    }
}
