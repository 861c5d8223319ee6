/*
 * Scans the altitude rows of a cursor on a background AsyncTask with a sliding window of points.
 * For points that jump more than 5 away from their neighbours, it records a proposed replacement
 * altitude in fixes, keyed by row id. The cursor field must be set before HealTask runs. The
 * context given to the constructor must implement HealingListener, which is notified after the
 * scan. The code here only fills fixes and never writes to the rows.
 */
package app.track;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Looks for altitude outliers among the track points of a cursor and collects
 * proposed altitudes for them, keyed by point id.
 */
public class PointsHealer {

    /**
     * If the same id is flagged again, the later proposal overwrites the earlier one.
     */
    public HashMap<Integer, Float> fixes = new HashMap<>();
    public String tag = "PointsHealer";
    public Cursor cursor;
    public HealingListener listener;
    public long startTime = -1;


    public PointsHealer(Context context) {
        listener = (HealingListener) context;
    }

    public final void onProcessingFinished() {
        listener.onHealingFinished();
    }


    /**
     * Only altitudes are compared; dates are not part of this distance.
     */
    public final float pointDistance(Point2 first, Point2 second) {
        return Math.abs(first.altitude - second.altitude);
    }

    /**
     * The first point has no predecessor, so it is judged against the next two. Example: 100, 120,
     * 122 gives gaps of 20 and 22, both over 5, while 120 and 122 are 2 apart, so 100 gets the fix
     * 121.
     */
    public final void checkFirstPoint(Point2 first, Point2 second, Point2 third) {
        if ((Math.abs(first.altitude - second.altitude) > 5) && (Math.abs(first.altitude - third.altitude) > 5) && (Math.abs(second.altitude - third.altitude) < 5)) {
            addBadPoint(first, midpoint(second, third));
        }
    }

    public final float midpoint(Point2 a, Point2 b) {
        return (a.altitude + b.altitude) / 2;
    }

    /**
     * Points with id -1 are never recorded.
     */
    public final void addBadPoint(Point2 a, float proposedValue) {
        if (a.id != -1) {
            fixes.put(a.id, proposedValue);
        }
    }


    public class Point2 {
        public float altitude = 0;
        public long date = 0;
        public int id = -1;

        /**
         * getColumnIndexOrThrow throws IllegalArgumentException if the altitude, date or _id
         * column is missing.
         */
        public Point2(Cursor cursor) {

            altitude = cursor.getFloat(cursor.getColumnIndexOrThrow("altitude"));
            date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
            id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        }

        public long getDate() {
            return date;
        }

    } // point2


    /**
     * The window points live in fields, and each loop step reads a new row into current after
     * shifting.
     */
    public class HealTask extends AsyncTask<ContentValues, Integer, Integer> {
        public Point2 first = null;
        public Point2 second = null;
        public Point2 third = null;
        public Point2 current = null;

        @Override
        public Integer doInBackground(ContentValues... tracks) {

            // Precondition: the cursor holds at least four rows, because the first three are read
            // without checking the move result and the last checks need a fourth as current.
            cursor.moveToFirst();
            first = new Point2(cursor);


            cursor.moveToNext();
            second = new Point2(cursor);

            cursor.moveToNext();
            third = new Point2(cursor);


            checkFirstPoint(first, second, third);


            // On the first pass current is still null, so the first three points stay in place and
            // the fourth row only fills current. Every later row shifts the window by one.
            while (cursor.moveToNext()) {

                // shift the window of points by one
                if (current != null) {
                    first = second;
                    second = third;
                    third = current;
                }
                current = new Point2(cursor);

                if (pointDistance(first, second) > 5) {
                    // Single spike: second is more than 5 from both neighbours and is a peak or a
                    // dip. Example: 100, 110, 101 flags 110 with the fix 100.5.
                    if ((pointDistance(second, third) > 5) && (((second.altitude > first.altitude) && (second.altitude > third.altitude)) || ((second.altitude < first.altitude) && (second.altitude < third.altitude)))) {
                        addBadPoint(second, midpoint(first, third));
                    }


                    // Candidate for checking two potential bad points
                    if (pointDistance(second, third) < 5) {
                        // Two-point plateau: second and third are close, and their dates differ by
                        // less than 2000. Example: 100, 120, 121, 101 has a midpoint of 120.5,
                        // above both 100 and 101, so 120 and 121 each get 100.5.
                        if ((pointDistance(third, current) > 5) && ((third.getDate() - second.getDate()) < 2000)) // check date
                        {
                            if (((midpoint(second, third) < first.altitude) && (midpoint(second, third) < current.altitude)) || ((midpoint(second, third) > first.altitude) && (midpoint(second, third) > current.altitude))) {
                                addBadPoint(second, midpoint(first, current));
                                addBadPoint(third, midpoint(first, current));
                            }
                        }
                    }
                }
            } // while

            // After the loop, the last two points were never in the middle slot. third is judged
            // against second and current with the same spike rule.
            if ((pointDistance(third, second) > 5) && (pointDistance(third, current) > 5)) {
                if (((third.altitude < second.altitude) && (third.altitude < current.altitude)) || ((third.altitude > second.altitude) && (third.altitude > current.altitude))) {
                    addBadPoint(third, midpoint(second, current));
                }
            }
            // The final point has no successor, so it is judged against the two before it, as
            // checkFirstPoint does at the start.
            if ((pointDistance(third, current) > 5) && (pointDistance(second, current) > 5)) {
                if (((current.altitude < second.altitude) && (current.altitude < third.altitude)) || ((current.altitude > second.altitude) && (current.altitude > third.altitude))) {
                    addBadPoint(current, midpoint(second, third));
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so the listener is called there once
            // doInBackground returns.
            onProcessingFinished();
        }

    }

}// class
