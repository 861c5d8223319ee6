/*
 * Opens vario.db at version 1 through one shared helper, and builds five tables in one
 * transaction: track, details, points, waypoints and spots. Details, points and waypoints
 * reference track with ON DELETE CASCADE. Because onOpen turns foreign keys on for writable
 * connections, deleting a track also deletes its rows in those tables.
 */
package app.vario.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VarioDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "vario.db";
    private static final int DATABASE_VERSION = 1;


    /**
     * The process-wide helper, created on the first getInstance call.
     */
    public static VarioDatabaseHelper instance;

    /**
     * synchronized so that two first calls cannot build two helpers; the helper keeps the
     * application context, not the caller's context.
     */
    public static synchronized VarioDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new VarioDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    public VarioDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        try {
            db.beginTransaction();
            // spot_id has no foreign key, so deleting a spot leaves tracks that point to it
            // unchanged.
            db.execSQL("CREATE TABLE track (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "date INTEGER, description TEXT, "
                    + "length INTEGER, distance INTEGER, spot_id INTEGER" +
                    ");");

            db.execSQL("CREATE TABLE details (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "track_id INTEGER, "
                    + "startAltitude INTEGER, "
                    + "endAltitude INTEGER, "
                    + "totalAltitudeGain INTEGER, "
                    + "maxAltitude INTEGER, "
                    + "minAltitude INTEGER, "
                    + "glideRatio INTEGER, "
                    + "maxUpSpeed INTEGER, "
                    + "maxDownSpeed INTEGER,"
                    + "traveled2DDist INTEGER, "
                    + "maxGroundSpeed INTEGER,"
                    + "FOREIGN KEY (track_id) REFERENCES track (_id) ON DELETE CASCADE);");

            db.execSQL("CREATE TABLE points (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "track_id INTEGER, "
                    + "latitude INTEGER, "
                    + "longitude INTEGER, "
                    + "date INTEGER, "
                    + " altitude INTEGER, FOREIGN KEY (track_id) REFERENCES track (_id) ON DELETE CASCADE);");

            db.execSQL("CREATE TABLE waypoints (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "track_id INTEGER, "
                    + "latitude INTEGER, "
                    + "longitude INTEGER, "
                    + "FOREIGN KEY(track_id) REFERENCES track(_id) ON DELETE CASCADE);");


            // latitude and longitude have INTEGER affinity, but SQLite keeps a value such as
            // 46.123456 as REAL because it has a fractional part.
            db.execSQL("CREATE TABLE spots (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "name TEXT, " +
                    "latitude INTEGER, " +
                    "longitude INTEGER," +
                    "description TEXT, " +
                    "rating INTEGER, " +
                    "image TEXT);");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Raising DATABASE_VERSION on an existing database reaches this method, which throws, so the
     * upgrade must be written before the version changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only one database version so far, nothing to upgrade, except this.
        throw new RuntimeException("Hmm, how did I get here?");
    }

}
