/*
 * Passes fused location results and availability changes back to its FusedLocationProvider: each
 * location goes to the provider's listener, and availability is copied into locationAvailable,
 * with a loss triggering checkAvailability.
 */
package app.gps;

import android.location.Location;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

public class LocationCallbackHandler extends com.google.android.gms.location.LocationCallback {

    public final FusedLocationProvider provider;

    public LocationCallbackHandler(FusedLocationProvider fusedLocationProvider) {
        provider = fusedLocationProvider;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        // Every location in the result is forwarded in order.
        for (Location location : locationResult.getLocations()) {
            // locationListener is the GpsCallback given to the provider's constructor and must be
            // non-null once updates arrive.
            provider.locationListener.onLocation(location);
        }
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {

        boolean isLocationAvailable = locationAvailability.isLocationAvailable();

        provider.locationAvailable = isLocationAvailable;
        if(!locationAvailability.isLocationAvailable()) {
            provider.checkAvailability();
        }
    }
}
