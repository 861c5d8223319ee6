package app.spots;

import android.location.Location;

/**
 * This interface defines methods that handle actions related with
 * SPOTs - editing name, moving or removal
 * 
 */
public interface SpotsActionHandler {

	/**
	 * setSpotName and showSpotDetails take SPOT ids, while onSpotMoved, onSpotRemoved and
	 * onSpotSelected take list positions.
	 */
	public void showSpotDetails(int spotId);

	/**
	 * Changes the name of the given SPOT.
	 */
	public void setSpotName(String name, int spotId);

	/**
	 * Moves an SPOT within the SPOT list.
	 */
	public void onSpotMoved(int from, int to);

	/**
	 * Removes a certain SPOT
	 */
	public void onSpotRemoved(int position);

	/**
	 * Triggers the SPOT reselection
	 */
	public void onSpotSelected(int position);

	/**
	 * Triggers list refresh
	 */
	public void refreshSpots();

	public Location getLocation();

	public void onResumeSpots();

	public void clearSpots();

}
