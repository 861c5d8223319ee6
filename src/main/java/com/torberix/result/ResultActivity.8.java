package com.torberix.result;

import android.animation.Animator;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.b.k.l;
import app.device.SpotMenuAdapter;
import app.drawer.NavListener;
import app.gps.GpxExporter;
import app.gps.TrackPoint;
import app.track.ChartSelectionListener;
import app.track.TrackCallback;
import app.track.TrackDetails;
import app.track.TrackListener;
import app.vario.db.VarioDatabaseHelper;
import com.torberix.gofly.beta.R;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ResultActivity extends l implements LoaderManager.LoaderCallbacks<Cursor>, TrackCallback, TrackListener, NavListener {

    public static int graphHeight = -1;
    public static  Context appContext;
    public Animator expandAnimator;
    public Animator collapseAnimator;
    public boolean metricUnits = true;
    public TrackDetails dataHolder;
    public List<Double> latitudes;
    public List<Double> longitudes;
    public  List<Long> timestamps2;
    public  List<Double> altitudes2;

    public ArrayList<d.c.a.a.e.j> badPoints = new ArrayList<>();
    public RelativeLayout mapContainer = null;
    public RelativeLayout chartContainer = null;
    public Long currentTrackId;
    public boolean hasTrackData;

    public ArrayList<String> labelList;
    public  ArrayList<d.c.a.a.h.b.e_2> dataSets;
    public d.c.a.a.c.f_2 altitudeChart;
    public d.c.a.a.c.e_2 chart;
    public SpotMenuAdapter databaseHelper;


    public class SaveTrackToFileTask  extends AsyncTask {

        public Cursor cursor;
        public ArrayList<TrackPoint> points;
        public long startTime;
        public Context context;

        public SaveTrackToFileTask(Context context) {
            this.points = new ArrayList<>();
            this.startTime = -1l;
            this.context = context;
        }

        @Override
        public Object doInBackground(Object[] params) {
            cursor = dataHolder.pointCursor;
            cursor.moveToFirst();
            // Precondition: the cursor has at least one row, because the first row's date is read
            // before the count is checked.
            startTime =  cursor.getLong(cursor.getColumnIndexOrThrow("date"));
            // Points are collected only when there is more than one row.
            if (cursor.getCount() > 1) {
                while (!cursor.isAfterLast()) {
                    try {
                        double lat = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
                        double lon = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
                        double alt = (double) cursor.getDouble(cursor.getColumnIndexOrThrow("altitude"));
                        long date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
                        // The altitude is truncated to a whole number here.
                        points.add(new TrackPoint(lat, lon, (long) alt, c.w.z.a(date, TimeZone.getDefault())));
                    } catch (IllegalArgumentException e) {
                        String message = "throws:" + e.toString();
                    }
                    cursor.moveToNext();
                }
            }
            String sizeMessage = "points size:" + points.size();
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // A GPX export needs at least two points, matching the row check in doInBackground.
            if (points.size() > 1) {
                String sizeMessage = "SaveTrackToFileTask points size: " + points.size();
                GpxExporter saveTask = new GpxExporter((Activity) context, points, startTime);

            }
        }
    }

    public class DetachSpotTask extends AsyncTask {

        public DetachSpotTask(DetachCallback mCallback) {
        }

        @Override
        public Object doInBackground(Object[] params) {
            // The params must be a Long[] whose first element is the track id.
            Long[] ids = (Long[]) params;

            VarioDatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase().beginTransactionNonExclusive();

            long trackId = ids[0];
            int rows = 0;
            try {
                ContentValues values2 = new ContentValues(1);
                values2.putNull("spot_id");
                rows = VarioDatabaseHelper.getInstance(appContext).getWritableDatabase().update("track", values2, "_id = " + trackId, null);
                // The transaction is marked successful only if the update did not throw.
                // endTransaction in finally then commits it, or else rolls it back and leaves rows
                // at 0.
                VarioDatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                VarioDatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase().endTransaction();
            }
            return rows;
        }

        @Override
        public void onPostExecute(Object result) {


            // Detach mode ends only when exactly one track row had its spot cleared.
            if ((int) result == 1) {
                databaseHelper.placeHolderText = "...";
                databaseHelper.setDetachMode(false);
            }
        }
    }

    public class DrawChartTask extends AsyncTask {

        public Cursor pointsCursor;

        public DrawChartTask(Cursor points) {
            this.pointsCursor = points;
            // A chart is built only for more than 10 points. Otherwise the chart field is left as
            // it was, and onPostExecute skips drawing when it is null.
            if (this.pointsCursor.getCount() > 10) {
                chart = new d.c.a.a.c.e_2(getApplicationContext());
                chart.setHardwareAccelerationEnabled(true);
                chart.setBackgroundResource(R.color.transparent);
                chart.getDescription().a_4 = false;
                chart.getXAxis().f = -2499618;
                chart.getAxisLeft().f = -2499618;
                chart.getAxisRight().a_4 = false;

            } else {
                Toast.makeText(ResultActivity.this, "Not enough track points to draw a chart", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            pointsCursor.moveToFirst();
            String b = " pointsCursor.getCount():" + pointsCursor.getCount();
            while (!pointsCursor.isAfterLast()) {
                // Rows are appended to the existing lists, so these lists must be created before
                // the task executes.
                latitudes.add(pointsCursor.getDouble(pointsCursor.getColumnIndexOrThrow("latitude")));
                longitudes.add(pointsCursor.getDouble(pointsCursor.getColumnIndexOrThrow("longitude")));
                timestamps2.add(pointsCursor.getLong(pointsCursor.getColumnIndexOrThrow("date")));
                altitudes2.add((double) pointsCursor.getDouble(pointsCursor.getColumnIndexOrThrow("altitude")));
                pointsCursor.moveToNext();
            }
            String b2 = " trackPointsLatitude.getCount():" + latitudes.size();
            String b3 = " trackPointsLongitude.getCount():" + longitudes.size();
            String b4 = " trackPointsDate.getCount():" + timestamps2.size();
            String b5 = " trackPointsAltitude.getCount():" + altitudes2.size();
            int markerCount = pointsCursor.getCount();
            labelList = new ArrayList<>();
            for (int i = 0; i < markerCount; i++) {
                // Every label is an offset from the first point, so the first label is always
                // built from a zero difference.
                labelList.add(c.w.z.b(timestamps2.get(i) - timestamps2.get(0)));
            }

            // ======================== TRACK ALTITUDE
            ArrayList<d.c.a.a.e.j> trackEntries1 = new ArrayList<>();
            String b6 = " trackPointsAltitude.size():" + altitudes2.size();
            for (int i = 0; i < altitudes2.size(); i++) {
                // X is the row position, not a timestamp, so the axis formatter can map it back
                // into timestamps2.
                trackEntries1.add(new d.c.a.a.e.j(i, new Float(altitudes2.get(i)).floatValue()));
            }
            // ====================== settings for TRACK graph
            d.c.a.a.e.l dataSet1 = new d.c.a.a.e.l(trackEntries1, "Relative Altitude");
            dataSet1.a(false);
            dataSet1.l_2 = false;
            dataSet1.c(-15230217);
            dataSet1.c(2f);
            dataSet1.e(-1424316);
            dataSets = new ArrayList<>();
            dataSets.add(dataSet1); // add the data set
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            if (chart != null) {
                chart.getXAxis().a(new ElapsedTimeAxisFormatter());
                chart.getXAxis().a(1f);
                chart.getXAxis().a(d.c.a.a.d.h.a.BOTH_SIDED);
                chart.getAxisLeft().a(0.1f);
                chart.getAxisLeft().a(new AltitudeAxisFormatter()); //Y axis
                d.c.a.a.d.e_2 mLegend = chart.getLegend();
                mLegend.a(d.c.a.a.d.e_2.d_2.HORIZONTAL);
                mLegend.f = -2499618;
                new ArrayList<>();
                LinearLayout gr = findViewById(R.id.result_graph1);
                TextView tv2 = findViewById(R.id.no_graph_info);
                if (tv2 != null) {
                    tv2.setVisibility(View.INVISIBLE);
                }
                String heightMessage = "adding GRAPH TO LAYOUT height:" + graphHeight;
                if (gr != null) {
                    // The height is graphHeight less 50 pixels, so graphHeight must be assigned
                    // before this runs. For example, a graphHeight of 600 gives a 550-pixel chart.
                    gr.addView(chart, LinearLayout.LayoutParams.MATCH_PARENT, ResultActivity.graphHeight - 50);
                }
                updateGraphLabels();
                chart.setOnChartValueSelectedListener(new ChartSelectionListener(this));
            }
            initGraphSeekBar();
            initMapSeekBar();
            ResultActivity.refreshLayout(ResultActivity.this);
            // The same threshold of more than 10 points gates the follow-up calculations.
            if (pointsCursor.getCount() > 10) {
                (new ChartBuildTask(null)).execute(new ContentValues[0]);
            } else {
                Toast.makeText(getApplicationContext(), "Not enough track points to perform calculations", Toast.LENGTH_LONG).show();
            }


        }

    }

    public class ElapsedTimeAxisFormatter implements d.c.a.a.f.d_2 {
        @Override
        public String a(float value, d.c.a.a.d.a axis) {
            // The axis value is the entry's row index (see the entries built in DrawChartTask), so
            // it is cast back to an index. The label is the time since the first point: for value
            // 3.0 it formats timestamps2[3] minus timestamps2[0].
            return c.w.z.b(timestamps2.get((int) value) - timestamps2.get(0));
        }
    }

    public class AltitudeAxisFormatter implements d.c.a.a.f.d_2 {
        @Override
        public String a(float value, d.c.a.a.d.a axis) {
            // metricUnits selects which unit flag the altitude label is formatted with.
            if (metricUnits)
                return c.w.z.a(value, true);
            else return c.w.z.a(value, false);
        }
    }

}
