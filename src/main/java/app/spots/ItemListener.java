package app.spots;

/**
 * Interface for selection of SPOT or album item
 * 
 */
public interface ItemListener {

	/**
	 * This method is called when a SPOT or album is touched
	 * 
	 * @param itemID
	 *            touched SPOT identifier
	 * @param string
	 *            touched SPOT or album name
	 */
	public abstract void onItemPicked(String itemID, String string);

	/**
	 * This method is called when a SPOT or album is removed
	 * 
	 */
	public abstract void onItemRemoved(String processedAlbumsString);

}
