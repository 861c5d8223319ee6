/*
 * Each array is handed as-is to a CursorLoader as its projection. The callbacks look columns up by
 * name with getColumnIndexOrThrow, so dropping a column they read makes them throw.
 */
package app.loader;

/**
 * The columns TrackLoaderCallbacks asks its CursorLoaders for.
 */
public final class Projections {

    /**
     * Loader 1 reads spot_id from this projection to build loader 5's URI.
     */
    public final static String[] trackColumns = new String[]{
            "_id", "date", "length", "description",
            "distance", "spot_id"};

    public final static String[] detailsColumns = new String[]{
            "_id", "track_id", "startAltitude", "endAltitude",
            "maxAltitude", "minAltitude", "totalAltitudeGain",
            "glideRatio", "maxUpSpeed", "maxDownSpeed",
            "traveled2DDist", "maxGroundSpeed"};

    public final static String[] pointColumns = new String[]{
            "_id", "track_id", "date", "altitude", "latitude", "longitude"};

    /**
     * Loader 5 reads name here and forwards it only when non-empty.
     */
    public final static String[] spotColumns = new String[]{
            "_id", "name", "latitude", "longitude", "description", "rating", "image"};

    public final static String[] waypointColumns = new String[]{
            "_id", "track_id", "latitude", "longitude"};
}
