package app.track;

/**
 * Listener interface to communicate results from {@link PointsHealer}
 */
public interface HealingListener {

    /**
     * Called on the main thread once PointsHealer has filled its fixes map.
     */
    public void onHealingFinished();

}
