package app.spots;

/**
 * Receives the results of the SPOT image tasks
 * 
 */
public interface ItemListener {

	/**
	 * This method is called when a SPOT's image list has been read
	 * 
	 * @param images
	 *            the SPOT's image list
	 * @param spotId
	 *            the SPOT identifier
	 */
	public abstract void onSpotImagesLoaded(String images, String spotId);

	/**
	 * This method is called when a SPOT's image list has been saved
	 * 
	 */
	public abstract void onSpotImagesSaved(String spotId);

}
