/*
 * Receives cursors from TrackLoaderCallbacks already moved to their first row. Only the points
 * cursor may arrive empty.
 */
package app.loader;

import android.database.Cursor;

public  interface TrackDataListener {

    public void onTrackLoaded(Cursor cursor);

    public void onPointsLoaded(Cursor cursor);

    public void onDetailsLoaded(Cursor cursor);

    public void onWaypointsLoaded(Cursor cursor);

    public void onSpotNameLoaded(String name);

}
