/*
 * Hooks an activity implements to hear of track loading and calculation progress.
 */
package app.track;

public interface TrackCallback {
	void onTrackDataLoaded();

	void onTrackLoaded();

	void onGlideUpdated();

	void onAltitudeUpdated();

	void onCalculationComplete();
}
