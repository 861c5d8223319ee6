package app.gps;

import android.location.Location;

/**
 * Receiver of the location updates forwarded by {@link GpsTracker}.
 */
public interface GpsCallback {

	void onLocation(Location location);

}
