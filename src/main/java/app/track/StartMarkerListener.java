package app.track;

import com.torberix.result.ResultActivity;

import app.location.GeocodeTask;

/**
 * Listener to assign the geocoded result from {@link GeocodeTask}
 * as the start marker address.
 *
 */

public class StartMarkerListener implements GeocodeTask.AddressCallback {

    public final ResultActivity activity;


    public StartMarkerListener(ResultActivity activity) {
        this.activity = activity;
    }


    /**
     Address Found
     */
    @Override
    public void onAddressFound(String result) {

        // The plain-data marker receives the address even while no map marker exists yet, so the
        // address is kept for later.
        activity.mapSettings.startMarker.snippet=result;
        if (activity.startMarker!=null) {
            activity.startMarker.setSnippet(result);
            if(activity.startMarker.isInfoWindowShown()) {
                activity.startMarker.hideInfoWindow();
                activity.startMarker.showInfoWindow();
            }
        }

        // dataHolder receives the start address unconditionally, so it must be non-null by the
        // time this callback runs.
        activity.dataHolder.setStartAddress(result);


    }


}
