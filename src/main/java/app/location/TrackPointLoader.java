/*
 * Builds the point list for a track's polyline. The constructor starts a loader for the track id,
 * and onPointsLoaded receives the stored points cursor. PolylineTask copies that cursor and, in
 * the background, collects the stored coordinates followed by the in-memory points of the
 * TrackRecorder singleton. It then passes the full list to the PolylineCallback on the UI thread.
 * The listener must also be an Activity, because it is cast to reach the loader manager. Before
 * reading, the task compares the stored start and end with the recorder's start location and first
 * buffered point, but these checks only log.
 */
package app.location;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import app.animation.TrackRecorder;
import app.loader.TrackDataListener;
import app.loader.TrackLoaderCallbacks;

import java.util.ArrayList;
import java.util.List;

public class TrackPointLoader implements TrackDataListener {

    public String tag = "DataMiner";

    public PolylineCallback listener = null;

    public Context context = null;
    public long startTime = -1;
    public int trackId = 0;

    public TrackPointLoader(PolylineCallback listener, int trackId) {

        this.listener = listener;
        // Throws ClassCastException unless the listener is also a Context, and the Activity cast
        // below needs it to be an Activity.
        this.context = (Context) listener;
        this.trackId = trackId;

        // Marks the start for the elapsed-time values in log messages.
        startTime = System.currentTimeMillis();
        LOG("DataMiner(), loadTrackPoints(), startTime:" + getElapsedSeconds() + "sec");

        TrackLoaderCallbacks trackLoaderCallbacks = new TrackLoaderCallbacks(context, this.trackId, this);
        // restartLoader with id 2 replaces any earlier loader of that id in this activity, so the
        // query runs again for this trackId.
        int loaderId = 2;
        ((Activity) context).getLoaderManager().restartLoader(loaderId, null, trackLoaderCallbacks);
    }

    public long getElapsedSeconds(){

        // Integer division truncates; for example, 2999 ms elapsed gives 2.
        return (System.currentTimeMillis() - startTime)/1000;
    }

    @Override
    public void onTrackLoaded(Cursor cursor) {

    }

    @Override
    public void onWaypointsLoaded(Cursor cursor) {

    }

    @Override
    public void onPointsLoaded(Cursor cursor) {

        LOG("passPointsCursorData() cursor size:" + cursor.getCount() + " getElapsedTime:" + getElapsedSeconds() + "sec");
        // Each cursor delivery starts its own task, and each task ends with its own
        // onPolylineReady call.
        new PolylineTask(cursor).execute();
    }

    @Override
    public void onSpotNameLoaded(String spotName) {

    }

    @Override
    public void onDetailsLoaded(Cursor cursor) {

    }


    /**
     * Inner class that uses the outer context, listener and getElapsedSeconds. Stored points are
     * added before buffered ones, so the list runs from the stored track into the live buffer.
     */
    public class PolylineTask extends AsyncTask<Void, Void, Void> {

        public Cursor cursor = null;
        public List<LatLng> points = new ArrayList<>();
        public TrackRecorder sensors = null;

        /**
         * A null cursor is allowed, and the task then returns only the buffer points. The task
         * reads a copy of the rows, since the loader closes its cursor when it restarts or its
         * activity ends, maybe while doInBackground still reads. The copy is left on its first
         * row, which both the start check and the read loop rely on.
         */
        public PolylineTask(Cursor cursor){

            if(cursor != null){

                // The row count is used only as the initial capacity of the copy.
                MatrixCursor copy = new MatrixCursor(cursor.getColumnNames(), cursor.getCount());
                // This loop leaves the loader's own cursor past its last row; only the copy is
                // rewound.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    MatrixCursor.RowBuilder row = copy.newRow();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // Float columns are kept as Double so getDouble works on the copy. Other
                        // types, such as the date column, are stored as strings, which
                        // MatrixCursor's getLong parses back into numbers.
                        row.add(cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT ? (Object) cursor.getDouble(i) : cursor.getString(i));
                    }
                }
                this.cursor = copy;
                this.cursor.moveToFirst();
                LOG("ConstructPolylineTask cursor size:" + this.cursor.getCount());
            }

            // Fetched on the thread that builds the task; if it is null, doInBackground adds
            // nothing and the callback receives an empty list.
            sensors = TrackRecorder.getInstance(context);
        }

        @Override
        public Void doInBackground(Void... irrelevant) {

            if(sensors == null) {

                LOG("ERROR - Track Recorder instance is not available");

            } else {

                if(cursor != null) {

                    //------------------------------------------------------------------------------
                    //----- get to know the point from
                    //----- last cursor item to the first buffer item.

                    if (cursor.getCount() > 0) {

                        // Start location kept statically by the recorder, compared here with the
                        // first stored row.
                        Location cursorStart = TrackRecorder.startLocation;

                        if (cursorStart != null) {

                            LatLng startLatLng = new LatLng(cursorStart.getLatitude(), cursorStart.getLongitude());

                            LOG("check 1 start point: lat:" + cursorStart.getLatitude() + " lng:" + cursorStart.getLongitude() + " TS:" + cursorStart.getTime());

                            double dataLat = this.cursor.getDouble(this.cursor.getColumnIndexOrThrow("latitude"));
                            double dataLon = this.cursor.getDouble(this.cursor.getColumnIndexOrThrow("longitude"));
                            long dataTime = this.cursor.getLong(this.cursor.getColumnIndexOrThrow("date"));

                            LOG("check 2 start point: lat:" + dataLat + " lng:" + dataLon + " TS:" + dataTime);

                            // Exact double comparison; any difference is only logged and does not
                            // stop the read.
                            if (cursorStart.getLatitude() != dataLat) {

                                LOG("ERROR start point mismatch on latitude");
                            }

                            if (cursorStart.getLongitude() != dataLon) {

                                LOG("ERROR start point mismatch on longitude");
                            }

                            // results[0] receives the distance in meters. If distanceBetween
                            // throws, it stays 0, and the 100 m check below passes.
                            float[] results = new float[5];
                            try {

                                Location.distanceBetween(dataLat, dataLon, cursorStart.getLatitude(), cursorStart.getLongitude(), results);

                            }catch(Exception e){

                                LOG("Location.distanceBetween ERROR, " + e.toString());
                            }

                            if (results[0] > 100) {

                                LOG("DB - buffer start distance ERROR, distance:" + results[0] + "m");
                            }

                            // Allows up to 3000 ms between stored and recorded start time; the log
                            // shows the difference in whole seconds.
                            if (Math.abs(cursorStart.getTime() - dataTime) > 3000) {

                                LOG("start time mismatch ERROR, diff:" + (Math.abs(cursorStart.getTime() - dataTime) / 1000) + "sec");
                            }

                            if (sensors.getLocationCount() > 0) {

                                LOG("check 3 buffer list is not empty");
                                // Reads the last stored row, then moves back to the first row,
                                // because the read loop below starts from the current position.
                                this.cursor.moveToLast();

                                double lastLat = this.cursor.getDouble(this.cursor.getColumnIndexOrThrow("latitude"));
                                double lastLon = this.cursor.getDouble(this.cursor.getColumnIndexOrThrow("longitude"));
                                long lastTime = this.cursor.getLong(this.cursor.getColumnIndexOrThrow("date"));
                                this.cursor.moveToFirst();

                                float[] bufferResults = new float[5];
                                try {

                                    // Distance from the last stored point to the first buffered
                                    // point; a gap above 100 m is logged.
                                    Location.distanceBetween(lastLat, lastLon, sensors.getGpsLocation(0).latitude, sensors.getGpsLocation(0).longitude, bufferResults);

                                }catch(Exception e){

                                    LOG("Location.distanceBetween ERROR, " + e.toString());
                                }
                                if (bufferResults[0] > 100) {

                                    LOG("DB - buffer distance consistency ERROR, distance:" + bufferResults[0] + "m");
                                }

                                long timeDiff = sensors.getTimestamp(0) - lastTime;
                                // Allows up to 20000 ms between the last stored point and the
                                // first buffered point.
                                if (Math.abs(timeDiff) > 20000) {

                                    LOG("DB - buffer time consistency ERROR, time diff:" + (Math.abs(timeDiff) / 1000) + "sec");
                                }
                            } else {

                                LOG("WARNING buffer list is empty, maybe no motion since start recording or no gps");
                            }

                        } else {

                            LOG("ERROR cursor start point is not available");
                        }
                    }else{

                        LOG("ERROR cursor size is 0");
                    }
                    //------------------------------------------------------------------------------
                    //----- read cursor

                    if (this.cursor.getCount() > 0) {

                        // Starts at the first row, where the constructor or the moveToFirst above
                        // left the cursor.
                        while (!this.cursor.isAfterLast()) {

                            // getColumnIndexOrThrow throws IllegalArgumentException for a missing
                            // column. The row is then skipped and moveToNext still runs, so the
                            // loop ends normally.
                            try {
                                double dataLat = this.cursor.getDouble(this.cursor.getColumnIndexOrThrow("latitude"));
                                double dataLon = this.cursor.getDouble(this.cursor.getColumnIndexOrThrow("longitude"));
                                points.add(new LatLng(dataLat, dataLon));

                            } catch (IllegalArgumentException e) {

                                LOG("throws:" + e.toString());
                            }

                            this.cursor.moveToNext();
                        }

                    } else {

                        LOG("ERROR - cursor is empty");
                    }
                }

                LOG("after reading cursor points, size:" + points.size());
                //------------------------------------------------------------------------------
                //----- read buffer

                LOG("**** now start reading buffer points from sensorHelper, size:" + sensors.getLocationCount());

                // Appends the buffered LatLng points after the stored ones; the count is read
                // again on each pass.
                for (int i = 0; i < sensors.getLocationCount(); i++) {

                    points.add(sensors.getGpsLocation(i));
                }

                LOG("after reading ALL points, size:" + points.size());
            }

            return null;
        }

        @Override
        public void onPostExecute(Void nothing) {

            if(this.cursor != null)  {

                LOG("onPostExecute cursor size:" + this.cursor.getCount() + " getElapsedTime:" + getElapsedSeconds() + "sec");
                if(this.cursor.getCount() > 0){

                }

            }else{

                LOG("onPostExecute cursor is null");
            }

            // Called on the UI thread even when the list is empty.
            listener.onPolylineReady(points);
        }
    }

    /**
     * Does nothing, so none of the checks in this class produce output.
     */
    public void LOG(String text){

        // debug output is disabled
    }

}
