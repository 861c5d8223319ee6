package app.spots;

/**
 * Interface for selection of SPOT or album item
 * 
 */
public interface ItemListener {

	/**
	 * This method is called when a SPOT or album is touched
	 * 
	 * @param images
	 *            the SPOT's image list
	 * @param spotId
	 *            touched SPOT identifier
	 */
	public abstract void onItemPicked(String images, String spotId);

	/**
	 * This method is called when a SPOT or album is removed
	 * 
	 */
	public abstract void onItemRemoved(String spotId);

}
