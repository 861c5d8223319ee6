package app.gps;

import java.text.SimpleDateFormat;

/**
 * A recorded point with its position and timestamp.
 */
public class TrackPoint {
	public double latitude = 0;
	
	public double longitude = 0;
	
	public long altitude = 0;
	
	/**
	 * Timestamp in milliseconds, used by {@link #formatTime()}.
	 */
	public double timestamp = 0;

	public TrackPoint(double lat, double lng, long altitude, double timestamp) {
		this.latitude = lat;
		this.longitude = lng;
		this.altitude = altitude;
		this.timestamp = timestamp;
		
	}
	
	/**
	 * Returns the point's timestamp as string.
	 * 
	 * @return the timestamp formatted as yyyy-MM-dd'T'HH:mm:ss
	 * @see #timestamp
	 */
	public String formatTime() {
		// The double goes in as a Number, which SimpleDateFormat reads as epoch milliseconds. The
		// result uses the default time zone and carries no offset.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
				.format(timestamp);
	}
}
