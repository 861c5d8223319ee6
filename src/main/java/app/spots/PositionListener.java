package app.spots;

/**
 * Interface for moving SPOT or album in list
 * 
 */
public interface PositionListener {

	/**
	 * This method is called when a SPOT or album is moved
	 * 
	 * @param fromPos
	 *            SPOT identifier of original position
	 * @param targetPosition
	 *            new position
	 */
	public abstract void onPositionChanged(int fromPos, int targetPosition);
}
