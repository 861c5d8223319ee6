/*
 * Holds a finished track's times, distances and altitudes plus its waypoints, and saves them with
 * InsertTrackTask. The background step writes the track row, its details and its waypoints, and
 * claims unassigned points, all in one transaction. The main-thread step announces the save, bumps
 * the stored track count and lets the recorder start a queued track. The task reads waypoints and
 * recorder, so set them before executing it.
 */
package app.animation;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.torberix.MainApplication;
import com.torberix.gofly.beta.R;

import app.device.ImageCallback;
import app.device.Prefs;
import app.vario.db.VarioDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class TrackSaver {
    public Context context = null;
    public float totalAltitudeGain;
    public float maxAltitude;
    public float maxUpSpeed;
    public float maxGroundSpeed;
    public float minAltitude;
    public float maxDownSpeed;
    public float glideRatio;
    public long endTime;
    public float endAltitude;
    public float startAltitude;
    public double distance2D;
    public double distance3D;
    public List<Waypoint> waypoints = new ArrayList();
    /**
     * Only a TrackRecorder works here, because onPostExecute casts it; null skips the hand-off.
     */
    public ImageCallback recorder;
    /**
     * Running text of what the save did, extended by both task steps.
     */
    public String log = "";
    public long startTime;

    public TrackSaver(Context context, long startTimestamp, long stopTimestamp, double distance2D, double distance3D, float startAltitude, float endAltitude, LatLng startLatLng, LatLng endLatLng) {
        super();
        this.context = context;

        startTime = startTimestamp;
        endTime = stopTimestamp;
        this.distance2D = distance2D;
        this.distance3D = distance3D;
        this.startAltitude = startAltitude;
        this.endAltitude = endAltitude;
    }


    public class InsertTrackTask extends AsyncTask<ContentValues, Void, Void> {
        public InsertTrackTask() {
        }

        /**
         * Expects two values: index 0 is the track row, and index 1 is the details row, which gets
         * the new track_id added.
         */
        public Void doInBackground(ContentValues... contentValues) {
            // Gets the data repository in write mode
            SQLiteDatabase db = VarioDatabaseHelper.getInstance(context)
                    .getWritableDatabase();

            // All writes below share this transaction: if one throws, setTransactionSuccessful is
            // skipped and the endTransaction in finally rolls them back.
            db.beginTransactionNonExclusive();
            try {
                SQLiteDatabase writableDb = VarioDatabaseHelper.getInstance(context)
                        .getWritableDatabase();
                long trackId = writableDb.insert("track", "date", contentValues[0]);
                // insert returns -1 on failure; then nothing else is written and the empty
                // transaction still commits.
                if (trackId != -1) {
                    log += "InsertTask in Track class; created track table for id:" + trackId;
                    contentValues[1].put("track_id", trackId);
                    VarioDatabaseHelper.getInstance(context).getWritableDatabase()
                            .insert("details", "startAltitude", contentValues[1]);

                    // Compiled once and rebound for each waypoint. clearBindings resets the
                    // parameters before the next row; the statement is closed after the last.
                    SQLiteStatement statement = VarioDatabaseHelper.getInstance(context).getWritableDatabase()
                            .compileStatement("INSERT INTO  waypoints" +
                                    " ( track_id, latitude, longitude )" +
                                    " VALUES" +
                                    " ( ?, ?, ?)");
                    // One row per waypoint, each tied to the new track id; an empty list inserts
                    // none.
                    int i = 0;
                    while (i < waypoints.size()) {
                        statement.bindLong(1, trackId);
                        statement.bindDouble(2, waypoints.get(i).getLatLng().latitude);
                        statement.bindDouble(3, waypoints.get(i).getLatLng().longitude);
                        statement.executeInsert();
                        statement.clearBindings();
                        i++;
                    }
                    statement.close();
                    if (waypoints.size() > 0) {
                        log = new StringBuilder().append(log).append("\n waypoints added:").append(String.valueOf(waypoints.size())).append(" ").toString();
                    }

                    ContentValues values = new ContentValues();
                    values.put("track_id", trackId);
                    // With endTime 61000 the clause reads track_id IS NULL AND date <= 61000, so
                    // any unassigned point dated at or before the end gets this id, including ones
                    // before startTime.
                    String where = "track_id IS NULL AND date <= " + endTime + "";
                    int pointsUpdated = VarioDatabaseHelper.getInstance(context).getWritableDatabase().update("points", values, where, null);
                    log = new StringBuilder().append(log).append("\n pointsUpdated:").append(String.valueOf(pointsUpdated)).append(" ").toString();
                }
                VarioDatabaseHelper.getInstance(context).getWritableDatabase()
                        .setTransactionSuccessful();
            } finally {
                VarioDatabaseHelper.getInstance(context)
                        .getWritableDatabase()
                        .endTransaction();
            }
            return null;
        }

        public void onPostExecute(Void result) {
            // Appends the times and the duration, so a start of 1000 and an end of 61000 add
            // t1:1000 t2:61000 time:60000.
            log = new StringBuilder().append(log).append(" t1:").append(startTime).append(" t2:").append(endTime).append(" time:").append(endTime - startTime).toString();

            ((MainApplication) context.getApplicationContext()).speakResource(R.string.voice_track_saved);

            Prefs.setNumberOfTracks(Prefs.getNumberOfTracks(context) + 1, context);

            // Hands control back to the recorder. It may start a new track again, and a start
            // queued during the save, marked by trackPending, runs now with the flag cleared
            // first.
            if (recorder != null) {
                ((TrackRecorder) recorder).readyForNewTrack = true;

                if (((TrackRecorder) recorder).trackPending) {
                    ((TrackRecorder) recorder).trackPending = false;
                    (((TrackRecorder) recorder).new NewTrackTask()).execute(new Void[0]);
                }
            }

        }
    }
}
