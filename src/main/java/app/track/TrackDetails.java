/*
 * Computes summary statistics for one recorded track from a cursor of GPS points and stores them
 * in public fields. SpeedCalculator is an AsyncTask whose background work walks pointCursor twice:
 * first it sums filtered ground, vertical and 3D distances and finds altitude extremes, then it
 * finds peak ground, climb, sink and 3D speeds over thresholded intervals. Results land in the
 * outer fields, and calcGlideRatio derives the ratio text from them. onPostExecute then notifies
 * the activity through TrackCallback. pointCursor must be assigned before the task runs, and
 * durationMs must be set for the averages to be filled.
 */
package app.track;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;

public class TrackDetails {

    public Cursor detailsCursor = null;
    public Cursor trackCursor = null;
    /**
     * Each row needs latitude, longitude, altitude, date in milliseconds and _id columns;
     * SpeedCalculator reads it and moves its position.
     */
    public Cursor pointCursor = null;

    public long startTime = 0;
    public long endTime = 0;
    public long durationMs = 0;
    public int trackId = -1;
    public String date = "";

    public String trackName = "";
    public String description = "";
    public int spotId = -1;
    public String spotName = "";
    public String startAddress = "";

    public String logTag = "TrackDetails";

    public String glideRatioText = "";
    public float avgAltitude = 0;
    public float altStart = 0;
    public float altEnd = 0;
    public float minAltitude = 0;
    public float maxAltitude = 0;
    public float altitudeRange = 0;

    public int distStartEnd = 0;
    public int distVertical = 0;
    public int distGround = 0;
    public int dist3D = 0;

    public int pointCount = 0;
    public double totalDistance = 0;
    public long minTime = 0;
    public long maxTime = 0;
    public double altitudeSum = 0;

    public float avgGroundSpeed = 0;
    public float avg3DSpeed = 0;
    public float avgDescentSpeed = 0;
    public float maxGroundSpeed = 0;
    public float max3DSpeed = 0;
    public float maxUpSpeed = 0;
    public float maxDownSpeed = 0;
    public float totalAltitudeGain = 0;

    /**
     * Must implement TrackCallback, because onPostExecute casts it to that interface.
     */
    public Activity activity;

    public TrackDetails(Activity activity) {
        this.activity = activity;
    }

    // glide ratio = ground distance / altitude lost, only when both distances are at least 10 m
    // and the track ends lower than it started
    public void calcGlideRatio() {
        if (distGround >= 10 && distVertical >= 10 && altStart > altEnd) {
            // Example: 500 m of ground over a 100 m drop formats as 5.00:1; the decimal separator
            // follows the default locale.
            setGlideRatioText(String.format("%.2f", distGround / (altStart - altEnd)) + ":1");
            return;
        }
        setGlideRatioText("NA");
    }

    public void setGlideRatioText(String glideRatioStr) {
        this.glideRatioText = glideRatioStr;
    }

    public void setMinAltitude(float minAltitude) {
        this.minAltitude= minAltitude;
    }

    public void setAltStart(float altStart) {
        this.altStart = altStart;
    }

    public void setMaxAltitude(float maxAltitude) {
        this.maxAltitude= maxAltitude;
    }

    public void setAltEnd(float altEnd) {
        this.altEnd = altEnd;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    /**
     * Returns speed in m/s between rows n-1 and n, or 0 when n is the first row or past the end.
     * The cursor is left on row n, so a caller passing its current position keeps its place.
     */
    public final float calcGroundSpeed(Cursor cursor, int n){
        if (n > 0 && n < cursor.getCount()) {
            cursor.moveToPosition(n-1);
            double latNMinus1 = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
            double lngNMinus1 = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
            long timeNMinus1 = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
            cursor.moveToPosition(n);
            double latN = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
            double lngN = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
            long timeN = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
            float dst_gnd[] = new float[1];
            Location.distanceBetween(latNMinus1, lngNMinus1, latN, lngN, dst_gnd);
            //time is in ms
            float dist = dst_gnd[0] * 1000;
            long timeDiff = timeN - timeNMinus1;
            float gndSpeed = dist / timeDiff;

            return gndSpeed;
        } else {
            return 0;
        }
    }

    public void logStatus(String logTag){
    }

    public class TrackPoint {
        public double latitude = 0;
        public double longitude = 0;
        public float altitude = 0;
        public long timestamp = 0;
        public int pointId = -1;

        /**
         * Copies the current row so the point keeps its values after the cursor moves on.
         */
        public TrackPoint(Cursor cursor){
            latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
            longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
            altitude = cursor.getFloat(cursor.getColumnIndexOrThrow("altitude"));
            timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
            pointId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        }

    }

    public class SpeedCalculator extends AsyncTask<ContentValues, Void, Integer> {
        //speed calculation with pre calculated detection points
        public TrackPoint startPoint;
        /**
         * These three references are independent, and each advances only once its own threshold is
         * crossed, so every speed is measured over more than 1.5 s.
         */
        public TrackPoint climbRefPoint;
        public TrackPoint speed3DRefPoint;

        /**
         * Kept as doubles during the scan and copied into the outer float fields of the same names
         * at the end.
         */
        public double maxGroundSpeed = 0;
        public double maxUpSpeed = 0;
        public double maxDownSpeed = 0;
        public double max3DSpeed = 0;

        /**
         * Ground distance in metres; an IllegalArgumentException from distanceBetween counts as
         * zero.
         */
        public final float distance (TrackPoint a, TrackPoint b){
            float[] result = new float[1];
            try {
                Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, result);
            } catch (IllegalArgumentException e){
                return 0;
            }
            return result[0];
        }

        public final long timeDiff(TrackPoint from, TrackPoint to){
            return to.timestamp - from.timestamp;
        }

        public final float altitudeDiff(TrackPoint from, TrackPoint to){
            return to.altitude - from.altitude;
        }

        @Override
        public Integer doInBackground(ContentValues... params) {
            // Assumes at least one row; the first row seeds the start position, the start altitude
            // and the altitude extremes.
            pointCursor.moveToFirst();
            long tmpTime = pointCursor.getLong(pointCursor.getColumnIndexOrThrow("date"));
            long lastPointTime = tmpTime;
            float tmpAltitude = pointCursor.getFloat(pointCursor.getColumnIndexOrThrow("altitude"));
            double tmpLatitude = pointCursor.getDouble(pointCursor.getColumnIndexOrThrow("latitude"));
            double tmpLongitude = pointCursor.getDouble(pointCursor.getColumnIndexOrThrow("longitude"));

            double startLatitude = tmpLatitude;
            double startLongitude = tmpLongitude;
            double prevLatitude = tmpLatitude;
            double prevLongitude = tmpLongitude;

            setAltStart(tmpAltitude);

            float checkNewVert;
            double checkNewGrd;
            double checkNew3d;
            // Min and max both start at the first altitude, so the else-if below never has to set
            // both for one value; 100, 105, 98 ends with max 105 and min 98.
            float minAltitude = tmpAltitude;
            float maxAltitude = tmpAltitude;
            // Altitude changes at or below this many metres are ignored as noise in the vertical
            // and 3D sums.
            float checkVertThreshold = 1.5f;
            double dist_grd = 0;
            double dist_vertical = 0;
            double dist_3d = 0;
            // Altitude that vertical change is measured from; it moves only when a change is
            // counted.
            float tmpAltRef = tmpAltitude;

            while (pointCursor.moveToNext()) {
                tmpTime = pointCursor.getLong(pointCursor.getColumnIndexOrThrow("date"));
                tmpAltitude = pointCursor.getFloat(pointCursor.getColumnIndexOrThrow("altitude"));
                tmpLatitude = pointCursor.getDouble(pointCursor.getColumnIndexOrThrow("latitude"));
                tmpLongitude = pointCursor.getDouble(pointCursor.getColumnIndexOrThrow("longitude"));

                //update both max and min altitude in this position
                if (tmpAltitude > maxAltitude) {
                    maxAltitude = tmpAltitude;
                } else if (tmpAltitude < minAltitude) {
                    minAltitude = tmpAltitude;
                }

                float dst[] = new float[1];
                // Distance is measured from the last accepted point, not the preceding row, so
                // short hops add up until a threshold passes.
                Location.distanceBetween(prevLatitude, prevLongitude, tmpLatitude, tmpLongitude, dst);

                checkNewVert = tmpAltitude - tmpAltRef;
                checkNew3d = 0;
                // Vertical change counts only above the threshold, or at the last point so the
                // final climb or drop is not lost; otherwise it stays 0.
                if (Math.abs(checkNewVert) > checkVertThreshold || pointCursor.isLast()) {
                    checkNew3d = Math.abs(checkNewVert);
                }

                //Transition timestamp > 10 sec OR ground distance > 10 meters OR vertical > checkVertThreshold meters OR get last point
                if (tmpTime - lastPointTime > 10000 || dst[0] > 10 || checkNew3d > checkVertThreshold || pointCursor.isLast()) {
                    // Example: with the reference at 100 m and rows close in time and space at 101
                    // m then 102 m, 101 is skipped; 102 is 8 m from the last accepted point and
                    // adds 8 ground, 2 vertical and sqrt(64+4)=8.25 3D.
                    checkNewGrd = dst[0];
                    dist_grd = dist_grd + checkNewGrd;
                    dist_vertical = dist_vertical + checkNew3d;
                    dist_3d = dist_3d + Math.sqrt(dst[0] * dst[0] + checkNew3d * checkNew3d);

                    // When a point is accepted only for time or distance, the reference altitude
                    // stays put, so slow drift keeps building toward the threshold.
                    if (checkNew3d > 0) {
                        tmpAltRef = tmpAltitude;
                    }

                    lastPointTime = tmpTime;
                    prevLatitude = tmpLatitude;
                    prevLongitude = tmpLongitude;
                }
            }


            // After the loop the cursor is past the last row, so it is repositioned before the end
            // altitude and position are read.
            pointCursor.moveToLast();
            setAltEnd((float)pointCursor.getDouble(pointCursor.getColumnIndexOrThrow("altitude")));

            setMaxAltitude(maxAltitude);
            setMinAltitude(minAltitude);

            // A flat or single-point track leaves the range at its current value.
            if (maxAltitude != minAltitude) {
                altitudeRange = Math.abs(maxAltitude - minAltitude);
            }

            float startEndDist[] = new float[1];
            double lastLat = pointCursor.getDouble(pointCursor.getColumnIndexOrThrow("latitude"));
            double lastLng = pointCursor.getDouble(pointCursor.getColumnIndexOrThrow("longitude"));

            Location.distanceBetween(startLatitude, startLongitude, lastLat, lastLng, startEndDist);

            // Casting truncates: 1234.9 m becomes 1234.
            dist3D = (int) dist_3d;
            distGround = (int) dist_grd;
            distVertical = (int) dist_vertical;
            distStartEnd = (int) startEndDist[0];

            //calculate glide ratio
            calcGlideRatio();

            // The averages are computed only for a positive duration; otherwise they keep their
            // current values.
            if (durationMs > 0) {
                // Float division keeps the fraction. Example: 1234 m over 600000 ms gives 2.06.
                avgGroundSpeed = distGround * 1000f / durationMs;
                avg3DSpeed = dist3D * 1000f /durationMs;
                // Positive when the track ends lower: 100 m lost over 600000 ms gives about 0.17
                // m/s.
                avgDescentSpeed = (altStart - altEnd) * 1000 / durationMs;
            }

            // The second pass restarts from the first row with all three references on it.
            pointCursor.moveToFirst();
            startPoint = new TrackPoint(pointCursor);
            climbRefPoint = new TrackPoint(pointCursor);
            speed3DRefPoint = new TrackPoint(pointCursor);

            int timeDiffPoints = 1500; // 1.5 sec for min speed measurement intervals
            int groundDistPoints = 10; // 10 meters -> gnd running
            int upDistPoints = 5; // 5 meters

            //speed calculations
            while (pointCursor.moveToNext()) {

                TrackPoint stepPoint = new TrackPoint(pointCursor);

                //ground
                long timeDiff = timeDiff(startPoint, stepPoint);
                // Example: 15 m covered 2000 ms after startPoint gives 7.5 m/s. Until 10 m is
                // covered the reference stays, so the interval lengthens.
                if (timeDiff > timeDiffPoints) {
                    float dist = distance(startPoint, stepPoint);
                    if (dist > groundDistPoints) {
                        long time = timeDiff;
                        double speed = dist*1000/time;
                        if (speed > maxGroundSpeed){
                            maxGroundSpeed = speed;
                            // Moves the cursor to the previous row and back to this one, so the
                            // loop's moveToNext continues from the same place.
                            calcGroundSpeed(pointCursor, pointCursor.getPosition());
                        }
                        startPoint = stepPoint;
                    }
                }

                //VERT
                long timeDiffUP = timeDiff(climbRefPoint, stepPoint);
                // Climb and sink share one reference, which advances after a change beyond 5 m
                // either way; a 6 m drop over 2000 ms records 3 m/s of sink.
                if (timeDiffUP > timeDiffPoints){
                    float dist = altitudeDiff(climbRefPoint, stepPoint);
                    if (dist > upDistPoints){
                        long time = timeDiffUP;
                        double speed = dist*1000/time;
                        if (speed > maxUpSpeed){
                            maxUpSpeed = speed;
                        }
                        climbRefPoint = stepPoint;
                    } else if (dist < -upDistPoints){
                        long time = timeDiffUP;
                        double speed = -dist*1000/time;
                        if (speed > maxDownSpeed){
                            maxDownSpeed = speed;
                        }
                        climbRefPoint = stepPoint;
                    }
                }

                //3D
                long timeDiff3D = timeDiff(speed3DRefPoint, stepPoint);
                if (timeDiff3D > timeDiffPoints) {
                    float groundDist = distance(speed3DRefPoint, stepPoint);
                    float distUP = altitudeDiff(speed3DRefPoint, stepPoint);

                    // Combines ground and altitude change: 8 m of ground and a 6 m drop give 10 m,
                    // which does not exceed the 10 m threshold, so the reference stays.
                    double dist = Math.sqrt(distUP*distUP + groundDist*groundDist);
                    if (dist > groundDistPoints*1.0f) {
                        double time = timeDiff3D;
                        double speed = dist*1000/time;
                        if (speed > max3DSpeed){
                            max3DSpeed = speed;
                        }
                        speed3DRefPoint = stepPoint;
                    }
                }
            }

            //results
            TrackDetails.this.maxGroundSpeed = (float)maxGroundSpeed;
            // These outer fields are written on the worker thread before onPostExecute runs on the
            // main thread.
            TrackDetails.this.maxUpSpeed = (float)maxUpSpeed;
            TrackDetails.this.maxDownSpeed = (float)Math.abs(maxDownSpeed);
            TrackDetails.this.max3DSpeed = (float)max3DSpeed;


            // The return value is ignored; completion is signalled only through the callback.
            return null;
        }

        /**
         * Runs on the main thread after doInBackground returns, so the callback sees every result
         * field already filled.
         */
        @Override
        public void onPostExecute(Integer result) {
            ((TrackCallback)activity).onCalculationComplete();
        }
    }
}
