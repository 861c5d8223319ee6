package app.track;

import com.torberix.result.ResultActivity;

import app.location.GeocodeTask;

/**
 * Listener to assign the geocoded result from {@link GeocodeTask}
 * as the end marker address.
 *
 */

public class EndMarkerListener implements GeocodeTask.AddressCallback {

    public final ResultActivity activity;

    public EndMarkerListener(ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAddressFound(String result) {
        // The address is stored in mapSettings first, so it is kept while the map marker is null.
        // Unlike the start listener, this does not update dataHolder.
        activity.mapSettings.endMarker.snippet=result;
        if (activity.endMarker!=null) {
            activity.endMarker.setSnippet(result);
        }
    }


}
