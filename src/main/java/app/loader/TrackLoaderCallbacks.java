package app.loader;

import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.torberix.provider.Provider;

/**
 * Maps loader ids 0 to 7 to CursorLoaders on the Provider URIs and passes finished cursors to the
 * listener. It implements the raw interface, so results arrive as Object and are cast to Cursor.
 */
public class TrackLoaderCallbacks implements LoaderManager.LoaderCallbacks {

    public Context context = null;
    /**
     * -1 means no track row. Only loader 2 treats it specially; the other track loaders append it
     * to the URI as it is.
     */
    public int trackRowId = -1;
    /**
     * The spot_id of the track row that loader 1 delivered; loader 5 asks for that spot.
     */
    public long spotId = -1;
    public TrackDataListener listener = null;
    public String tag = "MyLoader";

    /**
     * The context is used for every CursorLoader, so it must be non-null.
     */
    public TrackLoaderCallbacks(Context context, int trackRow, TrackDataListener newListener) {
        this.context = context;
        this.trackRowId = trackRow;
        this.listener = newListener;
    }


    /**
     * Ids: 0 all tracks, 1 one track, 2 points of a track, 3 one point, 4 all spots, 5 one spot, 6
     * track details, 7 waypoints of a track. Any other id yields null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == 0) { // LOADER_TRACK
            return new CursorLoader(this.context, Provider.Contract.TRACK_URI, Projections.trackColumns, null,
                    null, null);
        } else if (id == 6) { // LOADER_DETAILS_TRACK_ID
            // The track row id travels only in the URI. selectionArgs are null, so "track_id=?"
            // gets no argument from here; the same holds for the other single-row loaders.
            Uri uri = ContentUris.withAppendedId(Provider.Contract.DETAILS_URI, trackRowId);
            return new CursorLoader(this.context, uri, Projections.detailsColumns, "track_id=?", null , null);

        } else if (id == 1) { // LOADER_TRACK_ID
            Uri uri = ContentUris.withAppendedId(Provider.Contract.TRACK_URI, trackRowId);
            return new CursorLoader(this.context, uri, Projections.trackColumns, "_id=?", null,
                    null);
        } else if (id == 2) { // LOADER_POINTS_TRACK_ID
            Uri uri = ContentUris.withAppendedId(Provider.Contract.POINTS_URI, trackRowId);
            // For -1 the path ends in "/null" rather than "/-1". With trackRowId 12 the URI is
            // POINTS_URI/12.
            if (trackRowId == -1) {
                uri = Uri.parse(Provider.Contract.POINTS_URI + "/null");
            } else {
                uri = ContentUris.withAppendedId(Provider.Contract.POINTS_URI, trackRowId);
            }

            return new CursorLoader(this.context, uri, Projections.pointColumns, "track_id=?", null , null);
        } else if (id == 3) { // LOADER_POINTS_ID
            // Always asks for point row 44, whatever trackRowId holds.
            Uri uri = ContentUris.withAppendedId(Provider.Contract.POINTS_URI, 44);
            return new CursorLoader(this.context, uri, Projections.pointColumns, "_id=?", null,
                    null);
        } else if (id == 4) { // LOADER_SPOTS
            return new CursorLoader(this.context, Provider.Contract.SPOTS_URI, Projections.spotColumns,
                    null, null, null);
        } else if (id == 5) { // LOADER_SPOTS_ID
            // Appends the track's spot id read by loader 1, so start loader 5 after that delivery.
            Uri uri = ContentUris.withAppendedId(Provider.Contract.SPOTS_URI, spotId);
            return new CursorLoader(this.context, uri, Projections.spotColumns, "_id=?", null ,
                    null);
        } else if (id == 7) { // LOADER_WAYPOINTS_TRACK_ID
            Uri uri = ContentUris.withAppendedId(Provider.Contract.WAYPOINTS_URI, trackRowId);
            return new CursorLoader(this.context, uri, Projections.waypointColumns, "track_id=?", null , null);
        } else {
            // The LoaderManager receives null for any id not listed above.
            return null;
        }

    }

    /**
     * A null cursor is ignored, and no listener call follows. Otherwise the cursor is moved to
     * its first row before any read, and the listener receives it at that position.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;

        if (cursor != null) {
            cursor.moveToFirst();


            // Loader 1 passes its cursor on only when it has a row. Results from loaders 0, 3 and
            // 4 are never passed to the listener.
            if (loader.getId() == 1 && cursor.getCount() > 0) { // LOADER_TRACK_ID

                spotId = cursor.getLong(cursor.getColumnIndexOrThrow("spot_id"));
                listener.onTrackLoaded(cursor);

            } else if (loader.getId() == 2) { // LOADER_POINTS_TRACK_ID

                // An empty points cursor is forwarded too.
                listener.onPointsLoaded(cursor);

            } else if (loader.getId() == 5) { // LOADER_SPOTS_ID

                // With no spot row, nothing is forwarded.
                if (cursor.getCount() < 1) {

                } else {
                    String spotName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    // Empty names are not forwarded.
                    if (spotName.length() > 0)
                        listener.onSpotNameLoaded(spotName);


                }

            } else if (loader.getId() == 6) { // LOADER_DETAILS_TRACK_ID

                // With no details row, onDetailsLoaded is not called.
                if (cursor.getCount() < 1) {


                } else {
                    listener.onDetailsLoaded(cursor );

                }

            } else if (loader.getId() == 7) { // LOADER_WAYPOINTS_TRACK_ID
                // Unlike the points loader, an empty waypoint cursor is not forwarded.
                if (cursor.getCount() < 1) {

                } else {
                    listener.onWaypointsLoaded(cursor);
                }
            }
        }

    }


    /**
     * Nothing is cleared here, so a listener keeps any cursor it received from onLoadFinished.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }


}
