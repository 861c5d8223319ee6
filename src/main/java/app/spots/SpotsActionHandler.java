package app.spots;

import android.location.Location;

/**
 * This interface defines methods that handle actions related with
 * SPOTs - editing name, moving or removal
 * 
 */
public interface SpotsActionHandler {

	/**
	 * Every SPOT argument here is a SPOT id; onSpotMoved takes a request code before it.
	 */
	public void showSpotDetails(int spotId);

	/**
	 * Changes the name of the given SPOT.
	 */
	public void setSpotName(String images, int spotId);

	/**
	 * Moves an SPOT within the SPOT list.
	 */
	public void onSpotMoved(int requestCode, int spotId);

	/**
	 * Removes a certain SPOT
	 */
	public void onSpotRemoved(int spotId);

	/**
	 * Triggers the SPOT reselection
	 */
	public void onSpotSelected(int spotId);

	/**
	 * Triggers list refresh
	 */
	public void refreshSpots();

	public Location getLocation();

	public void onResumeSpots();

	public void clearSpots();

}
