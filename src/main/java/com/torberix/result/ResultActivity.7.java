package com.torberix.result;

import android.animation.Animator;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.torberix.gofly.FullscreenActivity;
import com.torberix.gofly.beta.R;

import d.c.a.a.e.n;
import d.c.a.a.e.o;
import d.c.a.a.e.p;
import app.vario.db.VarioDatabaseHelper;
import app.device.SpotMenuAdapter;
import app.drawer.NavListener;
import app.track.TrackCallback;
import app.track.TrackDetails;
import app.vario.track.TrackDialogListener;
import app.vario.track.TrackViews;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Result screen for one recorded track: builds the line chart, the pie chart of up, static and
 * down time, and the section duration bar chart, and runs the background database updates for the
 * track.
 */
public class ResultActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, TrackCallback,
        TrackDialogListener, NavListener {
    public static Context appContext;
    public AppBarLayout appBar;
    public d.c.a.a.c.e_2 chart;
    public d.c.a.a.c.f_2 altitudeChart;
    public MapFragment mapFragment = null;
    public RelativeLayout chartContainer = null;
    public d.c.a.a.c.a animatedChart;
    public Long startDate;
    public SpotMenuAdapter databaseHelper;
    public Animator currentAnimator;
    public ArrayList<d.c.a.a.h.b.e_2> dataSets;
    public LatLng firstPoint;
    public ViewPager viewPager;
    public TrackViews detailsViews;
    public boolean hasLoaded = false;
    public boolean metricUnits = true;
    public String prefsName = "VarioPref";
    public float densityScale;
    public ArrayList<Integer> indexList = new ArrayList<>();
    public Animator changeDisappearingAnimator;
    public Animator changeAppearingAnimator;
    public TrackDetails dataHolder;
    public List<Double> altitudes2;
    public List<Long> timestamps2;

    /**
     * formatter enclosed class for vertical bar chart formatting, returns the label of an x index
     */
    public class ArrayAxisFormatter implements d.c.a.a.f.d_2 {

        public String[] labels;

        public ArrayAxisFormatter(String[] labels) {
            this.labels = labels;
        }

        @Override
        public String a(float value, d.c.a.a.d.a uAxis) {
            // The axis value is truncated to an int and used directly as an index, so it must be
            // between 0 and labels.length - 1.
            return labels[(int) value];
        }

    }

    /**
     * formatter enclosed class for altitude axis formatting
     */
    public class AltitudeAxisFormatter implements d.c.a.a.f.d_2 {

        @Override
        public String a(float value, d.c.a.a.d.a uAxis) {
            if (metricUnits) {
                return c.w.z.a(value, metricUnits);
            } else {
                return c.w.z.a(value, metricUnits);
            }
        }

    }

    /**
     * formatter enclosed class formatting an x index as the time elapsed since the first point
     */
    public class ElapsedTimeAxisFormatter implements d.c.a.a.f.d_2 {

        @Override
        public String a(float value, d.c.a.a.d.a uAxis) {
            // Shows time relative to the first point; timestamps2 must be non-empty and the index
            // within its range.
            long elapsedTime = timestamps2.get((int) value) - timestamps2.get(0);
            return c.w.z.b(elapsedTime);
        }

    }

    /**
     * formatter enclosed class for barchart formatting
     */
    public class DurationAxisFormatter implements d.c.a.a.f.d_2 {

        @Override
        public String a(float value, d.c.a.a.d.a uAxis) {
            // Bar values are differences between two timestamps, so the axis value is read in the
            // same unit; the fraction is dropped.
            long time = (long) value;
            return c.w.z.b(time);
        }

    }

    public class ChartBuildTask extends AsyncTask<Void, String, Integer> {
        // DATA variables
        public ArrayList<d.c.a.a.e.j> ascentPoints = new ArrayList<>();
        public ArrayList<d.c.a.a.e.j> sectionPoints = new ArrayList<>();
        public long upTime = 0;
        public long downTime = 0;
        public long staticTime = 0;
        public String pointsText = "";
        public String algorithmResults = "";

        /**
         * @param indexLeft  x index on chart of the left point
         * @param indexRight x index on chart of the right point
         * @return index of the max altitude found
         */
        public int indexOfMaxAltitude(int indexLeft, int indexRight) {
            // Scans from indexLeft inclusive to indexRight exclusive; on equal altitudes the
            // earliest index wins. For altitudes 10, 12, 12, 11 with 0 and 4 the result is 1. If
            // indexRight is at most indexLeft + 1, indexLeft is returned.
            double maxDouble = altitudes2.get(indexLeft);
            int maxIndex = indexLeft;
            for (int i = indexLeft + 1; i < indexRight; i++) {
                if (altitudes2.get(i) > maxDouble) {
                    maxDouble =  altitudes2.get(i);;
                    maxIndex = i;
                }
            }
            return maxIndex;
        }

        @Override
        protected Integer doInBackground(Void... params) {


            return 1;
        }

        @Override
        public void onPostExecute(Integer data) {
            new StringBuilder("algorithm results:").append(algorithmResults).toString();
            String pointsNumber = "points number:" + indexList.size();
            String points = "points:\n" + pointsText;
            String timeDistribution = "time distribution; UP:" + upTime + " DOWN:" + downTime + " Static:" + staticTime;

            // Compares the sum of the three categories with the span from the first to the last
            // timestamp; timestamps2 must not be empty.
            String timeSum = "time sum:" + (upTime + downTime + staticTime) + " total:" + (timestamps2.get(timestamps2.size() - 1) - timestamps2.get(0));
            pointsText = "";
            d.c.a.a.e.k lineData = new d.c.a.a.e.k(dataSets);
            chart.setData(lineData);
            chart.invalidate();

            /**
             * Create PIE CHART
             */
            altitudeChart = new d.c.a.a.c.f_2(getApplicationContext());
            altitudeChart.setUsePercentValues(true);
            altitudeChart.a(0f, 5f, 15f, 0f);
            altitudeChart.setDragDecelerationFrictionCoef(0.95f);
            altitudeChart.setRotationAngle(-90);
            altitudeChart.setRotationEnabled(true);
            altitudeChart.setHighlightPerTapEnabled(true);
            altitudeChart.setDrawCenterText(true);
            altitudeChart.setDrawHoleEnabled(true);
            altitudeChart.setHoleColor(Color.TRANSPARENT);
            altitudeChart.setTransparentCircleColor(Color.TRANSPARENT);
            altitudeChart.setTransparentCircleAlpha(110);
            altitudeChart.setHoleRadius(50f);
            altitudeChart.setTransparentCircleRadius(61f);
            altitudeChart.setCenterText("Altitude Changes Time Distribution");
            altitudeChart.setCenterTextColor(0xffeae8e8);
            altitudeChart.setCenterTextSize(15);
            ArrayList<String> xVals = new ArrayList<>();
            List<p> timeEntries1 = new ArrayList<>();
            List<Integer> colors1 = new ArrayList<>();

            // Each slice is that category's share of the summed time, e.g. up 30, static 10, down
            // 60 give 0.3, 0.1 and 0.6. Zero categories get no slice, and colors1 is filled in the
            // same order as the entries.
            if (upTime > 0) {
                xVals.add("Up");
                timeEntries1.add(new p((float) upTime / (float) (upTime + downTime + staticTime), "Up"));
                colors1.add(0xffc0ff8d);
            }
            if (staticTime > 0) {
                xVals.add("Static");
                timeEntries1.add(new p((float) staticTime / (float) (upTime + downTime + staticTime), "Static"));
                colors1.add(0xff8deaff);
            }
            long totalTime = 0;
            if (downTime > 0) {
                xVals.add("Down");
                timeEntries1.add(new p((float) downTime / (float) (upTime + downTime + staticTime), "Down"));
                colors1.add(0xffff8d9e);
            }

            o dataSet1 = new o(timeEntries1, "Time distribution");

            dataSet1.v = d.c.a.a.k.i.a(5f);
            dataSet1.a_4 = colors1;

            d.c.a.a.e.h pieChartData1 = new n(dataSet1);
            d.c.a.a.f.f_2 f = new d.c.a.a.f.f_2();

            for (Object set : pieChartData1.i_2) {
                ((d.c.a.a.e.f_2) set).a(f);
            }
            for (Object set : pieChartData1.i_2) {
                ((d.c.a.a.e.f_2) set).a(14f);
            }

            // Leaves a single colour in the list, so every value label of the set uses it.
            for (Object set : pieChartData1.i_2) {
                ((d.c.a.a.e.f_2) set).b.clear();
                ((d.c.a.a.e.f_2) set).b.add(0xff0a3241);
            }

            altitudeChart.setData(pieChartData1);

            // Entry label styling
            altitudeChart.setEntryLabelColor(0xff0a3241);

            altitudeChart.setContentDescription("");

            altitudeChart.getDescription().a_4 = false;

            FrameLayout layout = (FrameLayout) findViewById(R.id.pie_chart_frame_layout);

            // A failure while adding or animating the chart is only printed; the legend below is
            // styled anyway.
            try {

                // -1 is MATCH_PARENT; the height is 300 density units, e.g. 600 pixels at
                // densityScale 2.
                layout.addView(altitudeChart, -1, (int) ((densityScale * 600.0f) / 2f));

                altitudeChart.a(3000, d.c.a.a.a.c_2.EaseOutBack);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Legend styling
            d.c.a.a.d.e_2 leg1 = altitudeChart.getLegend();
            leg1.f = 0xffdddddd;
            leg1.l = d.c.a.a.d.e_2.d_2.VERTICAL;
            leg1.k = d.c.a.a.d.e_2.e_3.TOP;
            leg1.j = d.c.a.a.d.e_2.c_2.RIGHT;
            leg1.s = 20f;
            leg1.t = 0f;
            leg1.c = d.c.a.a.k.i.a(0f);

            // END PIE CHART ===========================================================================
            // animated SECTION DURATION CHART -------------------------------------------------------------------------------

            animatedChart = new d.c.a.a.c.a(getApplicationContext());
            animatedChart.a(20f, 20f, 20f, 20f);

            ArrayList<Integer> colors = new ArrayList<>();
            ArrayList<d.c.a.a.e.c_2> yVals = new ArrayList<>();
            // PREPARE CHART DATA
            new StringBuilder("startDate:").append(startDate).append(" first point:").append(timestamps2.get(0)).toString();
            // One label per section between two consecutive points; merges only reduce the bar
            // count, so labels never go past the end.
            String xArray[] = new String[sectionPoints.size() - 1];
            int pointsOfAscent = 0;
            double totalDiff = 0;
            // Starts at -11, which matches none of 1, 0 or -1, so the first section never merges
            // and yVals always holds a bar before a merge reads its last one.
            int state = -11; // 1 going up; 0 going static; -1 going down
            double maxAltitudeGain = 0;
            long maxDuration = 0;

            // The loop reads sectionPoints at i + 1, so sectionPoints must have an entry for every
            // index in indexList; merges remove from both lists together.
            for (int i = 0; i < indexList.size() - 1; i++) {
                int x1 = indexList.get(i);
                int x2 = indexList.get(i + 1);

                double value1 = altitudeAt(x1);

                // altitudes rounded to two decimals
                double mean1_2 = Math.round(value1 * 100) / 100.0;

                double value2 = altitudeAt(x2);
                double mean2_2 = Math.round(value2 * 100) / 100.0;

                long time1 = timestamps2.get((int) (sectionPoints.get(i).e()));
                long time2 = timestamps2.get((int) (sectionPoints.get(i + 1).e()));

                // find type of section
                double speed = speedBetween(x1, x2);
                int previousState = state;
                // Above 1 counts as up, below -2 as down; anything from -2 to 1 inclusive is
                // static.
                if (speed > 1) { // GOING UP
                    double altitudeGain = altitudes2.get((int) sectionPoints.get(i + 1).e()) - altitudes2.get((int) sectionPoints.get(i).e());
                    if (altitudeGain > maxAltitudeGain) maxAltitudeGain = altitudeGain;
                    long sectionDuration = time2 - time1;
                    if (sectionDuration > maxDuration) maxDuration = sectionDuration;
                    // totalTime and totalDiff add up only up sections.
                    totalTime += sectionDuration;
                    totalDiff += altitudeGain;
                    pointsOfAscent++;
                    new StringBuilder("section UP:").append(sectionPoints.get(i).e()).append("-").append(sectionPoints.get(i + 1).e())
                            .append(" altGain:").append(altitudeGain).append(" t:").append((double) sectionDuration / 1000).toString();
                    if (state != 1) {
                        state = 1;
                    }

                } else if (speed < -2) { // GOING DOWN
                    new StringBuilder("section DOWN:").append(sectionPoints.get(i).e()).append("-").append(sectionPoints.get(i + 1).e())
                            .append(" t:").append((time2 - time1) / 1000).toString();
                    if (state != -1) {
                        state = -1;
                    }

                } else { // GOING STRAIGHT
                    new StringBuilder("section STATIC:").append(sectionPoints.get(i).e()).append("-").append(sectionPoints.get(i + 1).e())
                            .append(" t:").append((time2 - time1) / 1000).toString();
                    if (state != 0) {
                        state = 0;

                    }

                }

                // same type as the previous section: merge this section into the previous bar
                if (state == previousState) {
                    new StringBuilder(" remove border point for x:").append(indexList.get(i)).append(" state:").append(state).toString();
                    indexList.remove(i);
                    sectionPoints.remove(i);
                    // combine the last bar's duration with this section's duration
                    int secondsDuration = (int) (yVals.get(yVals.size() - 1).b + (time2 - time1));

                    if (state == 1) {
                        double altitudeGain = altitudes2.get((int) sectionPoints.get(i + 1).e()) - altitudes2.get((int) sectionPoints.get(i - 1).e());
                        if (altitudeGain > maxAltitudeGain) maxAltitudeGain = altitudeGain;
                        long sectionDuration = secondsDuration;
                        if (sectionDuration > maxDuration) maxDuration = sectionDuration;
                        // Undoes the count made above for this section, so a run of up sections
                        // counts as one ascent.
                        pointsOfAscent--;
                    }

                    // The removal shifted later points down by one, so stepping i back makes the
                    // next pass start at this section's right point and no section is skipped.
                    i--;
                    // Replacing the last bar: after the removal yVals.size() equals the old bar's
                    // index, so the merged bar keeps its x position.
                    yVals.remove(yVals.size() - 1);
                    yVals.add(new d.c.a.a.e.c_2(yVals.size(), secondsDuration));
                } else {
                    String midRes = "X1:" + x1 + " X2:" + x2 + "  =====================================";
                    midRes += "x1:" + sectionPoints.get(i).e() + " x2:" + sectionPoints.get(i + 1).e();
                    midRes += "i:" + i + " timeI:" + DateFormat.getTimeInstance(DateFormat.MEDIUM).format(time1)
                            + " timeI+1:" + DateFormat.getTimeInstance(DateFormat.MEDIUM).format(time2);
                    midRes += "meanValueI:" + mean1_2 + " meanValueIplus1:" + mean2_2;

                    if (state == 1) {
                        colors.add(0xffc0ff8d);
                        // yVals.size() is the index the next bar will get, so the label, colour
                        // and bar for a section all share one index.
                        xArray[yVals.size()] = "UP";
                        midRes +="i:" + i + " GREEN mean alt diff:" + Math.round(((mean2_2 - mean1_2)) * 100) / 100.0;
                    } else if (state == -1) {
                        colors.add(0xffff8d9e);
                        xArray[yVals.size()] = "DOWN";
                        midRes +="i:" + i + " RED mean alt diff:" + Math.round(((mean2_2 - mean1_2)) * 100) / 100.0;
                    } else {
                        colors.add(0xff8deaff);
                        xArray[yVals.size()] = "STATIC";
                        midRes +="i:" + i + " BLUE mean alt diff:" + Math.round(((mean2_2 - mean1_2)) * 100) / 100.0;
                    }
                    midRes += "bar length:" + FullscreenActivity.formatElapsed(time2 - time1);

                    // X values are consecutive from 0, matching the xArray labels and the colors
                    // list.
                    yVals.add(new d.c.a.a.e.c_2(yVals.size(), (int) (time2 - time1)));
                }
            }

            // minTime stores the longest up section and maxTime the total up time, both divided by
            // 1000 with truncation, e.g. 90500 becomes 90.
            dataHolder.minTime = maxDuration / 1000;
            String liftsDuration = "setLifts_total_duration:" + dataHolder.minTime;
            // totalDistance stores the largest altitude gain of a single up section.
            dataHolder.totalDistance = maxAltitudeGain;
            dataHolder.maxTime = totalTime / 1000;
            dataHolder.altitudeSum = totalDiff;
            dataHolder.pointCount = pointsOfAscent;
            showLiftDetails();

            ArrayList<String> barLabels = new ArrayList<>();
            for (int i = 0; i < yVals.size(); i++) {
                new StringBuilder(" adding duration to a bar:").append(c.w.z.b((int) (yVals.get(i).b))).toString();
                barLabels.add(c.w.z.b((int) (yVals.get(i).b)) + "");
            }

            d.c.a.a.d.h xAxis = animatedChart.getXAxis();
            xAxis.O = d.c.a.a.d.h.a.BOTTOM;
            xAxis.t = false;
            xAxis.f = 0xffdddddd;
            xAxis.a(new ArrayAxisFormatter(xArray));
            xAxis.a(1f);

            animatedChart.getLegend().a_4 = true;
            animatedChart.getLegend().f = 0xffdddddd;
            animatedChart.getDescription().a_4 = false;
            animatedChart.setDrawValueAboveBar(true);
            animatedChart.setClickable(false);
            animatedChart.setHighlightPerTapEnabled(false);
            animatedChart.getAxisLeft().f = 0xffdddddd;
            animatedChart.getAxisRight().f = 0xffdddddd;
            animatedChart.getAxisRight().a(new DurationAxisFormatter());
            animatedChart.getAxisLeft().a(1000f);
            animatedChart.getAxisLeft().a(new DurationAxisFormatter());

            d.c.a.a.e.b_2 set1 = new d.c.a.a.e.b_2(yVals, "Section Duration");
            set1.a_4 = colors;
            set1.l_2 = false;
            set1.v = Color.WHITE;
            set1.e = false;

            // create a data object with the data sets
            ArrayList<d.c.a.a.h.b.a> dataSets1 = new ArrayList<>();
            dataSets1.add(set1);
            d.c.a.a.e.h data1 = new d.c.a.a.e.a(dataSets1);
            for (Object set : data1.i_2) {
                ((d.c.a.a.e.f_2) set).e = false;
            }

            // set data
            animatedChart.setData(data1);
            animatedChart.a((d.c.a.a.g.c_2)null);
            animatedChart.setHighlightPerTapEnabled(false);
            animatedChart.setHighlightFullBarEnabled(false);

        }

    }

    /**
     * AsyncTask updating the description of a track in Db
     */
    public class ChartDataLoadTask extends AsyncTask<ContentValues, String, Integer> {
        @Override
        public Integer doInBackground(ContentValues... dataArray) {
            Integer numberOfRowsAdded = 0;

            SQLiteDatabase db = VarioDatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase();
            db.beginTransactionNonExclusive();
            try {

                long trackToUpdate = dataArray[0].getAsLong("_id");
                String descText = dataArray[0].getAsString("description");
                // A non-positive id skips the update; the transaction is still marked successful
                // and 0 is returned.
                if (trackToUpdate > 0) {
                    String logMessage = "updating desc:" + descText + " for trackId:" + trackToUpdate;
                    ContentValues values = new ContentValues(1);
                    values.put("description", descText);
                    // The where clause is built from the numeric id, so it contains only digits.
                    numberOfRowsAdded = VarioDatabaseHelper.getInstance(appContext).getWritableDatabase().update("track", values, "_id = " + trackToUpdate, null);

                    if (numberOfRowsAdded != 1) {
                        String resultMessage = "ERROR updating Track desc " + trackToUpdate;

                    } else {
                        String resultMessage = "OK updating Track desc " + trackToUpdate;
                    }
                } else {
                    String logMessage = "updating Track desc ERROR, trackId:" + trackToUpdate;
                }
                VarioDatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase().setTransactionSuccessful();
            } finally {
                VarioDatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase().endTransaction();
            }
            return numberOfRowsAdded;
        }

        @Override
        public void onPostExecute(Integer result) {
            // 1 means exactly one track row was updated.
            if (result == 1) {
                String logMessage = "updating Track desc onPostExecute() nb of rows added " + result;
            }

        }

    }

    /**
     * AsyncTask adding a spot id to a track in Db
     */
    public class SpotUpdateTask extends AsyncTask<ContentValues, String, Integer> {
        @Override
        public Integer doInBackground(ContentValues... dataArray) {
            Integer numberOfRowsAdded = 0;

            SQLiteDatabase db = VarioDatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase();
            db.beginTransactionNonExclusive();
            try {

                long spotId = dataArray[0].getAsLong("spot_id");
                long trackId = dataArray[0].getAsLong("_id");
                // Both ids must be positive, otherwise no row is touched and 0 is returned.
                if (spotId > 0 && trackId > 0) {
                    String logMessage = "adding SPOT ID: " + spotId;
                    ContentValues values = new ContentValues(1);
                    values.put("spot_id", spotId);
                    numberOfRowsAdded = VarioDatabaseHelper.getInstance(appContext).getWritableDatabase().update("track", values, "_id = " + trackId, null);

                    if (numberOfRowsAdded != 1) {
                        String resultMessage = "adding SPOT to track ERROR " + spotId;

                    } else {
                        String resultMessage = "adding SPOT to track SUCCESSFUL " + spotId;
                    }
                } else {
                    String logMessage = "adding spot ERROR, SPOT ID: " + spotId + " trackId:" + trackId;
                }
                VarioDatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase().setTransactionSuccessful();
            } finally {
                VarioDatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase().endTransaction();
            }
            return numberOfRowsAdded;
        }

        @Override
        public void onPostExecute(Integer result) {
            if (result == 1) {
                String logMessage = "adding SPOT to Track onPostExecute() nb of rows added " + result;
                // Detach mode is set only after exactly one track row was updated.
                databaseHelper.setDetachMode(true);
            }

        }

    }
}
