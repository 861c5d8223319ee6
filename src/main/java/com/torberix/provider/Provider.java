/*
 * Serves read access to a SQLite database held by VarioDatabaseHelper through content URIs under
 * one authority. A static UriMatcher maps each path to an int code. query turns that code into a
 * table name and, for the id forms, swaps in the last path segment as the only selection argument
 * before running SQLiteQueryBuilder on the readable database. update writes through the writable
 * database for two id codes and then notifies observers of the URI, which reaches cursors that
 * query registered on it. onCreate must run first so that dbHelper is set.
 */
package com.torberix.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import app.vario.db.VarioDatabaseHelper;

public class Provider extends ContentProvider {

    /**
     * Set once in onCreate from the helper's shared instance; query and update both read it.
     */
    public VarioDatabaseHelper dbHelper = null;

    private static final String AUTHORITY = "com.torberix.provider.Provider";

    public static final UriMatcher sUriMatcher;
    private static final int TRACK = 0;
    private static final int TRACK_ID = 1;
    private static final int POINTS = 2;
    private static final int POINTS_ID = 3;
    private static final int SPOTS = 4;
    private static final int SPOTS_ID = 5;
    private static final int DETAILS = 6;
    private static final int DETAILS_ID = 7;
    private static final int WAYPOINTS_ID = 8;

    static
    {
        // Any path with no entry, and the bare authority, matches NO_MATCH, which both query and
        // update send to their default branch.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY,"track",TRACK);
        sUriMatcher.addURI(AUTHORITY,"track/#",TRACK_ID);
        sUriMatcher.addURI(AUTHORITY,"points",POINTS);
        sUriMatcher.addURI(AUTHORITY,"points/#",POINTS_ID);
        sUriMatcher.addURI(AUTHORITY,"spots",SPOTS);
        sUriMatcher.addURI(AUTHORITY,"spots/#",SPOTS_ID);
        sUriMatcher.addURI(AUTHORITY, "details", DETAILS);
        sUriMatcher.addURI(AUTHORITY, "details/#", DETAILS_ID);
        sUriMatcher.addURI(AUTHORITY, "waypoints/#", WAYPOINTS_ID);
        // Added after "points/#" and mapped to the same POINTS_ID code, so a non-numeric segment
        // such as points/null also matches it, and query treats that literal segment specially.
        sUriMatcher.addURI(AUTHORITY, "points/*", POINTS_ID);
    }


    /**
     * Appending "/" and a numeric id to any of these URIs gives the "#" form the matcher
     * registers; for example, POINTS_URI plus "/7" yields POINTS_ID.
     */
    public static final class Contract implements BaseColumns {

        public static final Uri TRACK_URI = Uri.parse("content://" + AUTHORITY +"/track");

        public static final Uri DETAILS_URI = Uri.parse("content://" + AUTHORITY + "/details");

        public static final Uri POINTS_URI = Uri.parse("content://" + AUTHORITY + "/points");

        public static final Uri SPOTS_URI = Uri.parse("content://" + AUTHORITY + "/spots");

        public static final Uri WAYPOINTS_URI = Uri.parse("content://" + AUTHORITY + "/waypoints");

        static {
            String[] trackProjection = {
                    "_id",
                    "date",
                    "length",
                    "description",
                    "distance",
                    "spot_id" };

            String[] pointsProjection = {
                    "_id",
                    "track_id",
                    "date",
                    "altitude",
                    "latitude",
                    "longitude"};

            String[] spotsProjection = {
                    "_id",
                    "name",
                    "latitude",
                    "longitude",
                    "description",
                    "rating",
                    "image"
            };
        }

    }

    @Override
    public boolean onCreate() {
        this.dbHelper = VarioDatabaseHelper.getInstance(getContext());
        // Returning false tells the framework that the provider failed to start when the helper
        // gives no instance.
        return dbHelper == null ? false : true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // An unmatched URI returns null at once, without opening the database.
        switch( sUriMatcher.match(uri)) {
            case POINTS:
                queryBuilder.setTables("Points");
                break;
            case POINTS_ID:
                queryBuilder.setTables("Points");
                // The id reaches SQL only through the caller's selection, which needs exactly one
                // ? placeholder for it; any selectionArgs the caller passed are dropped.
                selectionArgs = new String[] {uri.getLastPathSegment() };
                // For a points/null URI the segment is the string "null", so the filter becomes
                // "track_id IS NULL" with no arguments and the cursor holds points that belong to
                // no track.
                if ( selectionArgs[0].equals("null")) {
                    selectionArgs = new String[] {};
                    selection = "track_id IS NULL";
                }
                break;
            case SPOTS:
                queryBuilder.setTables("spots");
                break;
            case SPOTS_ID:
                queryBuilder.setTables("spots");
                selectionArgs = new String[] {uri.getLastPathSegment() };
                break;
            case DETAILS:
                queryBuilder.setTables("details");
                break;
            case DETAILS_ID:
                queryBuilder.setTables("details");
                selectionArgs = new String[] {uri.getLastPathSegment() };
                break;
            case TRACK:
                queryBuilder.setTables("track");
                break;
            case TRACK_ID:
                queryBuilder.setTables("track");
                selectionArgs = new String[] {uri.getLastPathSegment() };
                break;
            case WAYPOINTS_ID:
                queryBuilder.setTables("Waypoints");
                selectionArgs = new String[] {uri.getLastPathSegment() };
                break;
            default:
                return null;
        }

        // Group-by and having are always null; the projection and sort order pass through
        // unchanged, and a null projection selects every column.
        Cursor cursor = queryBuilder.query(dbHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null, null,
                sortOrder);

        // Registers the cursor for changes on the exact URI given, so update's notifyChange on the
        // same URI lets the cursor's observers see the change.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;

    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Only the POINTS_ID and SPOTS_ID codes write, and both update the "track" row whose _id is the
     * last path segment. That segment replaces the caller's selectionArgs, as in query. Any other
     * URI leaves the result at -1.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {

        SQLiteDatabase db = null;
        // -1 marks a URI the switch did not handle, which callers can tell apart from 0, meaning
        // the id matched no row.
        int updated = -1;

        switch(sUriMatcher.match(uri))
        {
            case POINTS_ID:
                selectionArgs = new String[] {uri.getLastPathSegment() };
                db = dbHelper.getWritableDatabase();
                updated = db.update("track",
                        values,
                        "_id=?",
                        selectionArgs);
                break;
            case SPOTS_ID:

                selectionArgs = new String[] {uri.getLastPathSegment() };
                db = dbHelper.getWritableDatabase();
                updated = db.update("track",
                        values,
                        "_id=?",
                        selectionArgs);
                break;
            default:
                break;
        }

        // Runs for every URI, including unmatched ones that return -1, and excludes no observer.
        getContext().getContentResolver().notifyChange(uri,null);

        return updated;

    }

}
