package app.loader;

import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.torberix.gofly.FullscreenActivity;
import com.torberix.provider.Provider;

import java.text.DateFormat;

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
     * c must be non-null, since toString is called on it first.
     */
    public TrackLoaderCallbacks(Context c, int trackRow, TrackDataListener newListener) {
        String message = "MyLoader(), Context:" + c.toString();
        this.context = c;
        this.trackRowId = trackRow;
        this.listener = newListener;
    }


    /**
     * Ids: 0 all tracks, 1 one track, 2 points of a track, 3 one point, 4 all spots, 5 one spot, 6
     * track details, 7 waypoints of a track. Any other id yields null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String message = "onCreateLoader called...  ID:" + id;
        if (id == 0) { // LOADER_TRACK
            return new CursorLoader(this.context, Provider.Contract.TRACK_URI, Projections.trackColumns, null,
                    null, null);
        } else if (id == 6) { // LOADER_DETAILS_TRACK_ID
            message = "onCreateLoader LOADER_DETAILS_TRACK_ID............" + "  trackRowID:" + trackRowId;
            // The track row id travels only in the URI. selectionArgs are null, so "track_id=?"
            // gets no argument from here; the same holds for the other single-row loaders.
            Uri uri = ContentUris.withAppendedId(Provider.Contract.DETAILS_URI, trackRowId);
            return new CursorLoader(this.context, uri, Projections.detailsColumns, "track_id=?", null , null);

        } else if (id == 1) { // LOADER_TRACK_ID
            Uri uri = ContentUris.withAppendedId(Provider.Contract.TRACK_URI, trackRowId);
            message = "onCreateLoader LOADER_TRACK_ID, singleUri:" + uri;
            return new CursorLoader(this.context, uri, Projections.trackColumns, "_id=?", null,
                    null);
        } else if (id == 2) { // LOADER_POINTS_TRACK_ID
            Uri uri = ContentUris.withAppendedId(Provider.Contract.POINTS_URI, trackRowId);
            message = " uri with no id:" + Provider.Contract.POINTS_URI + " selection:" + "track_id=?";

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
            message = "onCreateLoader LOADER_SPOTS_ID  fetched spot_id:" + id;
            message = "onCreateLoader LOADER_SPOTS_ID  whole uri:" + uri;
            return new CursorLoader(this.context, uri, Projections.spotColumns, "_id=?", null ,
                    null);
        } else if (id == 7) { // LOADER_WAYPOINTS_TRACK_ID
            Uri uri = ContentUris.withAppendedId(Provider.Contract.WAYPOINTS_URI, trackRowId);
            message = "onCreateLoader LOADER_WAYPOINTS_TRACK_ID  whole uri:" + uri + " selection:"
                    + "track_id=?";

            return new CursorLoader(this.context, uri, Projections.waypointColumns, "track_id=?", null , null);
        } else {
            message = "onCreateLoader called...  ID not recognized" +  id;
            // The LoaderManager receives null for any id not listed above.
            return null;
        }

    }

    /**
     * A null cursor is only noted, and no listener call follows. Otherwise the cursor is moved to
     * its first row before any read, and the listener receives it at that position.
     */
    @Override
    public void onLoadFinished(Loader l, Object c) {
        String[] values;
        String tmpString;
        Cursor mCursor = (Cursor) c;

        if (mCursor == null) {
            tmpString = "onLoadFinished returned CURSOR is null, loaderID:" + l.getId();

        } else {
            tmpString = "onLoadFinished called...cursor size:" + mCursor.getCount() + ", position:" +
                    mCursor.getPosition() + " loaderID:" + l.getId();
            mCursor.moveToFirst();


            // Loaders 0, 1, 3 and 4 read columns only when the cursor has a row; an empty one is
            // neither read nor passed on. Results from loader 0 are read here but never passed to
            // the listener.
            if (l.getId() == 0 && mCursor.getCount() > 0) { // LOADER_TRACK

                tmpString = "onLoadFinished LOADER_TRACK, row count:" + mCursor.getCount();
                // Reads by index 0 to 5 follow the order of Projections.trackColumns. Each
                // getColumnIndexOrThrow call also confirms that its column exists and throws
                // IllegalArgumentException if it does not.
                values = mCursor.getColumnNames();

                tmpString = "";

                for (int i = 0; i < values.length; i++) {
                    tmpString += values[i] + ", ";
                }

                tmpString = "onLoadFinished CURSOR has been retrieved with:" + tmpString;
                tmpString = "onLoadFinished CURSOR's values 1:" + mCursor.getInt(0);
                tmpString = "onLoadFinished CURSOR's test 1:" + mCursor.getInt(mCursor.getColumnIndexOrThrow("_id"));
                // date holds epoch milliseconds, shown in the default locale's date-time format.
                tmpString = "onLoadFinished  CURSOR's values 2:" + DateFormat.getInstance().format(Long.valueOf(mCursor
                        .getLong(1)));
                tmpString = "onLoadFinished  CURSOR's test 2:" + DateFormat.getInstance().format(Long.valueOf(mCursor
                        .getLong(mCursor.getColumnIndexOrThrow("date"))));
                tmpString = "onLoadFinished  CURSOR's values 3:" + FullscreenActivity.formatDuration(mCursor.getLong(2));
                tmpString = "onLoadFinished  CURSOR's test 3:" + FullscreenActivity.formatDuration(mCursor.getLong(mCursor
                        .getColumnIndexOrThrow("length")));
                tmpString = "onLoadFinished  CURSOR's values 4:" + mCursor.getString(3);
                tmpString = "onLoadFinished  CURSOR's test 4:" + mCursor.getString(mCursor.getColumnIndexOrThrow("description"));
                tmpString = "onLoadFinished  CURSOR's values 5:" + mCursor.getInt(4);
                tmpString = "onLoadFinished  CURSOR's test 5:" + mCursor.getInt(mCursor.getColumnIndexOrThrow("distance"));
                tmpString = "onLoadFinished  CURSOR's values 6:" + mCursor.getInt(5);
                tmpString = "onLoadFinished  CURSOR's test 6:" + mCursor.getLong(mCursor.getColumnIndexOrThrow("spot_id"));


            } else if (l.getId() == 1 && mCursor.getCount() > 0) { // LOADER_TRACK_ID

                tmpString = "onLoadFinished LOADER_TRACK_ID, row count:" + mCursor.getCount();
                values = mCursor.getColumnNames();

                tmpString = "";
                for (int i = 0; i < values.length; i++) {
                    tmpString += values[i] + ", ";
                }

                tmpString = "onLoadFinished  CURSOR has been retrieved with:" + tmpString;
                tmpString = "onLoadFinished  CURSOR's values 1:" + mCursor.getInt(0);
                tmpString = "onLoadFinished  CURSOR's test 1:" + mCursor.getInt(mCursor.getColumnIndexOrThrow("_id"));
                tmpString = "onLoadFinished  CURSOR's values 2:" + DateFormat.getInstance().format(Long
                        .valueOf(mCursor.getLong(1)));
                tmpString = "onLoadFinished  CURSOR's test 2:" + DateFormat.getInstance().format(Long.valueOf(mCursor
                        .getLong(mCursor.getColumnIndexOrThrow("date"))));
                tmpString = "onLoadFinished  CURSOR's values 3:" + FullscreenActivity.formatDuration(mCursor
                        .getLong(2));
                tmpString = "onLoadFinished  CURSOR's test 3:" + FullscreenActivity.formatDuration(mCursor.getLong(mCursor
                        .getColumnIndexOrThrow("length")));
                tmpString = "onLoadFinished  CURSOR's values 4:" + mCursor.getString(3);
                tmpString = "onLoadFinished  CURSOR's test 4:" + mCursor.getString(mCursor.getColumnIndexOrThrow("description"));
                tmpString = "onLoadFinished  CURSOR's values 5:" + mCursor.getInt(4);
                tmpString = "onLoadFinished  CURSOR's test 5:" + mCursor.getInt(mCursor.getColumnIndexOrThrow("distance"));
                tmpString = "onLoadFinished  CURSOR's values 6:" + mCursor.getInt(5);
                tmpString = "onLoadFinished  CURSOR's test 6:" + mCursor.getLong(mCursor.getColumnIndexOrThrow("spot_id"));

                spotId = mCursor.getLong(mCursor.getColumnIndexOrThrow("spot_id"));
                // Reached only after every column above was read, so a missing column stops the
                // callback before it fires.
                listener.onTrackLoaded(mCursor);

            } else if (l.getId() == 2) { // LOADER_POINTS_TRACK_ID

                // An empty points cursor skips the reads but is still forwarded.
                if (mCursor.getCount() != 0) {
                    tmpString = "onLoadFinished LOADER_POINTS_TRACK_ID, row count:" + mCursor.getCount();
                    values = mCursor.getColumnNames();
                    tmpString = "";
                    for (int i = 0; i < values.length; i++) {
                        tmpString += values[i] + ", ";
                    }

                    tmpString = "onLoadFinished  CURSOR has been retrieved with:" + tmpString;
                    tmpString = "onLoadFinished  CURSOR's alt:" + mCursor.getInt
                            (mCursor.getColumnIndexOrThrow("altitude"));
                    tmpString = "onLoadFinished  CURSOR's date:" + DateFormat
                            .getInstance().format(Long.valueOf(mCursor.getLong(mCursor.getColumnIndexOrThrow
                                    ("date"))));
                    tmpString = "onLoadFinished  CURSOR's lat:" + mCursor.getLong
                            (mCursor.getColumnIndexOrThrow("latitude"));
                    tmpString = "onLoadFinished  CURSOR's lng:" + mCursor.getLong
                            (mCursor.getColumnIndexOrThrow("longitude"));
                    tmpString = "onLoadFinished  CURSOR's track_ID:" + mCursor.getInt
                            (mCursor.getColumnIndexOrThrow("track_id"));
                }

                listener.onPointsLoaded(mCursor);

            } else if (l.getId() == 3 && mCursor.getCount() > 0) { // LOADER_POINTS_ID

                // Loader 3 results are read only; nothing is passed to the listener.
                tmpString = "onLoadFinished LOADER_POINTS_ID, row count:" + mCursor.getCount();
                values = mCursor.getColumnNames();
                tmpString = "";
                for (int i = 0; i < values.length; i++) {
                    tmpString += values[i] + ", ";
                }

                tmpString = "onLoadFinished  CURSOR has been retrieved with:" + tmpString;
                tmpString = "onLoadFinished  CURSOR's alt:" + mCursor
                        .getInt(mCursor.getColumnIndexOrThrow("altitude"));
                tmpString = "onLoadFinished  CURSOR's date:" + DateFormat
                        .getInstance().format(Long.valueOf(mCursor.getLong(mCursor.getColumnIndexOrThrow
                                ("date"))));
                tmpString = "onLoadFinished  CURSOR's lat:" + mCursor.getLong
                        (mCursor.getColumnIndexOrThrow("latitude"));
                tmpString = "onLoadFinished  CURSOR's lng:" + mCursor.getLong
                        (mCursor.getColumnIndexOrThrow("longitude"));
                tmpString = "onLoadFinished  CURSOR's track_ID:" + mCursor
                        .getInt(mCursor.getColumnIndexOrThrow("track_id"));


            } else if (l.getId() == 4 && mCursor.getCount() > 0) { // LOADER_SPOTS

                // Loader 4 results are read only; nothing is passed to the listener.
                tmpString = "onLoadFinished LOADER_SPOTS, row count:" + mCursor.getCount();
                values = mCursor.getColumnNames();
                tmpString = "";
                for (int i = 0; i < values.length; i++) {
                    tmpString += values[i] + ", ";
                }

                tmpString = "onLoadFinished  CURSOR has been retrieved with:" + tmpString;

                tmpString = "onLoadFinished  CURSOR's name:" + mCursor
                        .getString(mCursor.getColumnIndexOrThrow("name"));
                tmpString = "onLoadFinished  CURSOR's desc:" + mCursor
                        .getString(mCursor.getColumnIndexOrThrow("description"));
                tmpString = "onLoadFinished  CURSOR's lat:" + mCursor.getLong
                        (mCursor.getColumnIndexOrThrow("latitude"));
                tmpString = "onLoadFinished  CURSOR's lng:" + mCursor.getLong
                        (mCursor.getColumnIndexOrThrow("longitude"));
                tmpString = "onLoadFinished  CURSOR's images:" + mCursor.getString
                        (mCursor.getColumnIndexOrThrow("image"));



            } else if (l.getId() == 5) { // LOADER_SPOTS_ID

                // With no spot row, nothing is forwarded.
                if (mCursor.getCount() < 1) {

                } else {
                    tmpString = "onLoadFinished LOADER_SPOTS_ID, row count:" + mCursor.getCount();
                    values = mCursor.getColumnNames();
                    tmpString = "";
                    for (int i = 0; i < values.length; i++) {
                        tmpString += values[i] + ", ";
                    }

                    tmpString = "onLoadFinished  CURSOR has been retrieved with:" + tmpString;
                    tmpString = "onLoadFinished  CURSOR's name:" + mCursor
                            .getString(mCursor.getColumnIndexOrThrow("name"));
                    tmpString = "onLoadFinished  CURSOR's desc:" + mCursor
                            .getString(mCursor.getColumnIndexOrThrow("description"));
                    tmpString = "onLoadFinished  CURSOR's lat:" + mCursor.getLong
                            (mCursor.getColumnIndexOrThrow("latitude"));
                    tmpString = "onLoadFinished  CURSOR's lng:" + mCursor.getLong
                            (mCursor.getColumnIndexOrThrow("longitude"));
                    tmpString = "onLoadFinished  CURSOR's images:" + mCursor.getString
                            (mCursor.getColumnIndexOrThrow("image"));

                    String spotName = mCursor.getString(mCursor.getColumnIndexOrThrow("name"));
                    // Empty names are not forwarded.
                    if (spotName.length() > 0)
                        listener.onSpotNameLoaded(spotName);


                }

            } else if (l.getId() == 6) { // LOADER_DETAILS_TRACK_ID

                // With no details row, onDetailsLoaded is not called.
                if (mCursor.getCount() < 1) {


                } else {
                    tmpString = "onLoadFinished LOADER_DETAILS, row count:" + mCursor.getCount();
                    values = mCursor.getColumnNames();
                    tmpString = "";
                    for (int i = 0; i < values.length; i++) {
                        // Every column is read as an int here, including the non-integer ones. The
                        // value only goes into this string.
                        String message = "onLoadFinished Name:" + values[i] + " value:" + mCursor.getInt(i);
                        tmpString += values[i] + ", ";
                    }
                    tmpString = "onLoadFinished  CURSOR has been retrieved with:" + tmpString;
                    tmpString = "onLoadFinished  CURSOR's trackID:" + mCursor.getString
                            (mCursor.getColumnIndexOrThrow("track_id"));
                    tmpString = "onLoadFinished  CURSOR's startAlt:" + mCursor.getString
                            (mCursor.getColumnIndexOrThrow("startAltitude"));
                    tmpString = "onLoadFinished  CURSOR's endAlt:" + mCursor
                            .getString(mCursor.getColumnIndexOrThrow("endAltitude"));
                    tmpString = "onLoadFinished  CURSOR's minAlt:" + mCursor.getString
                            (mCursor.getColumnIndexOrThrow("minAltitude"));
                    tmpString = "onLoadFinished  CURSOR's maxAlt:" + mCursor.getString
                            (mCursor.getColumnIndexOrThrow("maxAltitude"));
                    tmpString = "onLoadFinished  CURSOR's totalAltGain:" + mCursor
                            .getString(mCursor.getColumnIndexOrThrow("totalAltitudeGain"));
                    tmpString = "onLoadFinished  CURSOR's glideRatio:" + mCursor
                            .getString(mCursor.getColumnIndexOrThrow("glideRatio"));
                    tmpString = "onLoadFinished  CURSOR's maxUpSpeed:" + mCursor
                            .getString(mCursor.getColumnIndexOrThrow("maxUpSpeed"));
                    tmpString = "onLoadFinished  CURSOR's maxDownSpeed:" + mCursor
                            .getString(mCursor.getColumnIndexOrThrow("maxDownSpeed"));
                    tmpString = "onLoadFinished  CURSOR's traveled2DDist:" + mCursor
                            .getString(mCursor.getColumnIndexOrThrow("traveled2DDist"));
                    tmpString = "onLoadFinished  CURSOR's maxGndSpeed:" + mCursor.getString
                            (mCursor.getColumnIndexOrThrow("maxGroundSpeed"));

                    listener.onDetailsLoaded(mCursor );

                }

            } else if (l.getId() == 7) { // LOADER_WAYPOINTS_TRACK_ID
                // Unlike the points loader, an empty waypoint cursor is not forwarded.
                if (mCursor.getCount() < 1) {

                } else {
                    tmpString = "onLoadFinished LOADER_WAYPOINTS_TRACK_ID, row count:" + mCursor.getCount();
                    values = mCursor.getColumnNames();
                    tmpString = "";
                    for (int i = 0; i < values.length; i++) {
                        tmpString += values[i] + ", ";
                    }
                    tmpString = "onLoadFinished  CURSOR has been retrieved with:" +
                            tmpString;
                    tmpString = "onLoadFinished  CURSOR's waypoints id:" + mCursor
                            .getInt(mCursor.getColumnIndexOrThrow("_id"));
                    tmpString = "onLoadFinished  CURSOR's lat:" + mCursor.getLong
                            (mCursor.getColumnIndexOrThrow("latitude"));
                    tmpString = "onLoadFinished  CURSOR's lng:" + mCursor.getLong
                            (mCursor.getColumnIndexOrThrow("longitude"));
                    listener.onWaypointsLoaded(mCursor);
                }
            }
        }

    }


    /**
     * Nothing is cleared here, so a listener keeps any cursor it received from onLoadFinished.
     */
    @Override
    public void onLoaderReset(Loader l) {

    }


}
