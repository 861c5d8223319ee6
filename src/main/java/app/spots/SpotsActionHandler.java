package app.spots;

import android.location.Location;

/**
 * This interface defines methods that handle actions related with
 * SPOTs - details, photos, removal and sharing
 * 
 */
public interface SpotsActionHandler {

	/**
	 * Every SPOT argument here is a SPOT id; takeSpotPhoto takes a request code before it.
	 */
	public void showSpotDetails(int spotId);

	/**
	 * Saves the image list of the given SPOT.
	 */
	public void saveSpotImages(String images, int spotId);

	/**
	 * Takes a photo for the given SPOT.
	 */
	public void takeSpotPhoto(int requestCode, int spotId);

	/**
	 * Removes a certain SPOT
	 */
	public void onSpotRemoved(int spotId);

	/**
	 * Shares the given SPOT
	 */
	public void shareSpot(int spotId);

	/**
	 * Triggers list refresh
	 */
	public void refreshSpots();

	public Location getLocation();

	public void hideFab();

	public void showFab();

}
