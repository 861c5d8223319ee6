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

/**
 * Holds a finished track's summary and waypoints. InsertTrackTask writes them in one database
 * transaction.
 */
public class TrackSaver {
    public Context context = null;
    public float minAltitude;
    public float maxAltitude;
    public float maxSpeed;
    public float avgSpeed;
    public float totalAscent;
    public float distance;
    public float totalDescent;
    public long endTime;
    public float startSpeed;
    public float startAltitude;
    public double startLatitude;
    public double startLongitude;
    public List<Waypoint> waypoints = new ArrayList();
    /**
     * Must be null or a TrackRecorder, because onPostExecute casts it without checking.
     */
    public ImageCallback recordSettings;
    public String log = "";
    public long startTime;

    public TrackSaver(Context context, long startTimestamp, long stopTimestamp, double startlatitude, double startlongitude, float startAltitude, float startspeed, LatLng minCorner, LatLng maxCorner) {
        super();
        this.context = context;

        startTime = startTimestamp;
        endTime = stopTimestamp;
        startLatitude = startlatitude;
        startLongitude = startlongitude;
        this.startAltitude = startAltitude;
        startSpeed = startspeed;
    }


    /**
     * Expects contentValues[0] to be the track row and contentValues[1] to be the details row.
     */
    public class InsertTrackTask extends AsyncTask<ContentValues, Void, Void> {
        public InsertTrackTask() {
        }

        public Void doInBackground(ContentValues... contentValues) {
            // Gets the data repository in write mode
            SQLiteDatabase db = VarioDatabaseHelper.getInstance(context)
                    .getWritableDatabase();

            // All inserts and the update below commit together, or roll back together if an
            // exception escapes.
            db.beginTransactionNonExclusive();
            try {
                SQLiteDatabase db2 = VarioDatabaseHelper.getInstance(context)
                        .getWritableDatabase();
                long trackId = db2.insert("track", "date", contentValues[0]);
                // insert returns -1 on failure. In that case nothing else is written, but the
                // transaction is still marked successful.
                if (trackId != -1) {
                    log += "InsertTask in Track class; created track table for id:" + trackId;
                    // Links the details row to the new track by adding the id to the caller's
                    // ContentValues.
                    contentValues[1].put("track_id", trackId);
                    VarioDatabaseHelper.getInstance(context).getWritableDatabase()
                            .insert("details", "startAltitude", contentValues[1]);

                    // Compiled once and rebound for each waypoint. clearBindings resets the
                    // parameters before the next row; the statement is closed after the last.
                    SQLiteStatement s = VarioDatabaseHelper.getInstance(context).getWritableDatabase()
                            .compileStatement("INSERT INTO  waypoints" +
                                    " ( track_id, latitude, longitude )" +
                                    " VALUES" +
                                    " ( ?, ?, ?)");
                    int i = 0;
                    while (i < waypoints.size()) {
                        s.bindLong(1, trackId);
                        s.bindDouble(2, waypoints.get(i).getLatLng().latitude);
                        s.bindDouble(3, waypoints.get(i).getLatLng().longitude);
                        s.executeInsert();
                        s.clearBindings();
                        i++;
                    }
                    s.close();
                    if (waypoints.size() > 0) {
                        log = new StringBuilder().append(log).append("\n waypoints added:").append(String.valueOf(waypoints.size())).append(" ").toString();
                    }

                    ContentValues values = new ContentValues();
                    values.put("track_id", trackId);
                    // Assigns every unassigned point recorded up to endTime to this track. Later
                    // points stay unassigned for the next track.
                    String where = "track_id IS NULL AND date <= " + endTime + "";
                    int pointsUpdated = VarioDatabaseHelper.getInstance(context).getWritableDatabase().update("points", values, where, null);
                    log = new StringBuilder().append(log).append("\n pointsUpdated:").append(String.valueOf(pointsUpdated)).append(" ").toString();
                }
                VarioDatabaseHelper.getInstance(context).getWritableDatabase()
                        .setTransactionSuccessful();
            } finally {
                // Commits if the transaction was marked successful, and rolls back if an exception
                // skipped the mark.
                VarioDatabaseHelper.getInstance(context)
                        .getWritableDatabase()
                        .endTransaction();
            }
            return null;
        }

        /**
         * Runs on the main thread once the database work has finished.
         */
        public void onPostExecute(Void result) {
            log = new StringBuilder().append(log).append(" t1:").append(startTime).append(" t2:").append(endTime).append(" time:").append(endTime - startTime).toString();

            ((MainApplication) context.getApplicationContext()).speakResource(R.string.voice_track_saved);

            Prefs.setNumberOfTracks(Prefs.getNumberOfTracks(context) + 1, context);

            // Frees the recorder for a new track. A start that arrived during the save
            // (trackPending) begins now.
            if (recordSettings != null) {
                ((TrackRecorder) recordSettings).readyForNewTrack = true;

                if (((TrackRecorder) recordSettings).trackPending) {
                    ((TrackRecorder) recordSettings).trackPending = false;
                    (((TrackRecorder) recordSettings).new NewTrackTask()).execute(new Void[0]);
                }
            }

        }
    }
}
