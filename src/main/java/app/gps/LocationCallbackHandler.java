package app.gps;

import android.location.Location;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;
import com.torberix.MainApplication;

import app.animation.TrackRecorder;

public class LocationCallbackHandler extends d.d.a.a.g.a {

    public final FusedLocationProvider provider;

    public LocationCallbackHandler(FusedLocationProvider fusedLocationProvider) {
        provider = fusedLocationProvider;
    }

    @Override
    public void a(LocationResult locationResult) {
        // Every location in the result is forwarded in order. provider.locationListener must be a
        // TrackRecorder or the cast throws.
        for (Location location : locationResult.b) {
            ((TrackRecorder) provider.locationListener).handleLocation(location);
        }
    }

    @Override
    public void a(LocationAvailability locationAvailability) {

        // Mirrors availability into the provider. Only a loss of availability calls
        // checkAvailability, which may ask TrackRecorder to check permissions.
        FusedLocationProvider fusedLocation = provider;
        boolean isLocationAvailable = locationAvailability.b();
        MainApplication mainApp = (MainApplication) (fusedLocation.context.getApplicationContext());

        fusedLocation.locationAvailable = isLocationAvailable;
        if(!locationAvailability.b()) {
            provider.checkAvailability();
        }
    }
}
