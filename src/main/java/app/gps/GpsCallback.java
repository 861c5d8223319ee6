package app.gps;

/**
 * Receiver of the location updates forwarded by {@link GpsTracker}.
 */
public interface GpsCallback {
	

}
