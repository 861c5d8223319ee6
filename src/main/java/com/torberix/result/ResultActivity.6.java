package com.torberix.result;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.RelativeLayout;

import c.b.k.l;

import com.google.android.gms.maps.MapFragment;
import app.track.i;
import java.util.ArrayList;
import java.util.List;

public class ResultActivity extends l
        implements LoaderManager.LoaderCallbacks<Cursor>,
        i, d.e.g.d_2, d.e.f.d_2 {

    public ArrayList<d.c.a.a.h.b.e_2> dataSets;
    public List<Double> altitudes2;
    public List<Long> timestamps2;
    public d.d.a.a.h.j.f_2 chart2 = null;

    public ArrayList<Integer> indexList = new ArrayList<>();

    public MapFragment mapFragment = null;
    public RelativeLayout chartContainer = null;

    /**
     * Background pass over altitudes2 and timestamps2, which are read as parallel lists indexed by
     * sample. It fills ascentPoints with windowed means, sectionPoints and indexList with section
     * borders, and upTime, downTime and staticTime with summed border-to-border durations.
     */
    public class ChartBuildTask extends AsyncTask<ContentValues, Void, Void> {

        public String algorithmResults = "";
        public ArrayList<d.c.a.a.e.j> ascentPoints = new ArrayList<>();
        public ArrayList<d.c.a.a.e.j> sectionPoints = new ArrayList<>();
        public long upTime = 0, downTime = 0, staticTime = 0;
        public String pointsText = "";

        /**
         * Linear search over ascentPoints, matching x against e() truncated to int. Returns 0 when
         * no point sits at x, which a caller cannot tell apart from a real altitude of 0.
         */
        public float altitudeAt(int x) {
            for(int i=0;i<ascentPoints.size();i++){
                if ((int) ascentPoints.get(i).e() == x) {
                    return ascentPoints.get(i).d();
                }
            }
            return 0;
        }

        /**
         * Scans x1 inclusive to x2 exclusive and keeps the earliest index on ties. If x2 <= x1 +
         * 1, it returns x1 unchanged.
         */
        public int minIndexBetween(int x1, int x2) {
            double minValue = altitudes2.get(x1);
            int minIndex = x1;
            for (int i = x1 + 1; i < x2; i++) {
                if (altitudes2.get(i) < minValue) {
                    minValue = altitudes2.get(i);
                    minIndex = i;
                }
            }
            return minIndex;
        }

        /**
         * Takes the altitude change from the windowed means, not the raw samples. Equal timestamps
         * give a float division by zero, so the result is Infinity or NaN rather than an
         * exception.
         */
        public double speedBetween(int i, int iPlus1) {
            double estimatedSpeed;
            double altDelta = altitudeAt(iPlus1) - altitudeAt(i);
            float timeDelta = timestamps2.get(iPlus1) - timestamps2.get(i);

            // altitude change per minute
            estimatedSpeed = 1000 * 60 * altDelta / timeDelta;
            String speedLog = "inside SPEED mean altDelta:" + altDelta + " timeDelta:" + timeDelta + "  result:" + estimatedSpeed;

            return estimatedSpeed;
        }

        @Override
        public Void doInBackground(ContentValues... params) {

            String sizeCheck = "CHECK trackPointsAltitude.size():" + altitudes2.size();
            String timeCheck = "CHECK trackPointsDate.size():" +
                    timestamps2.size();
            StringBuilder algorithmBuilder = new StringBuilder();
            int i = 0, k = 0;
            double meanValue = 0;
            algorithmBuilder.append(algorithmResults)
                    .append("calculate a mean value and show it on graph\n");
            List<Integer> meanValueEvery8 = new ArrayList<>();
            // Needs at least one sample here. The final-entry step below also needs a second
            // sample, and the border pass needs at least three mean points.
            Long timeLastSection = timestamps2.get(0);
            //initial point
            meanValueEvery8.add(0);
            ascentPoints.add(new d.c.a.a.e.j(0, new Float(altitudes2.get(0)).floatValue()));
            String timeLastCheck = "CHECK timeLastSection:" + timeLastSection;
            String mean8 = "";

            int t;
            // The loop stops one short of the end, so t equals the last index afterwards. The
            // final entry below relies on that.
            for (t = 1; t < altitudes2.size() - 1; t++) {
                i++;
                // meanValue is a running sum rounded to 2 decimals at each step, and i counts its
                // samples. The mean is emitted as meanValue / i.
                meanValue = ((double) Math.round((altitudes2.get(t) + meanValue) * 100)) / 100;
                String loop = "CHECK i:" + t + " trackPointsDate.get(i):" + timestamps2.get(t);
                Long timeCurrent = timestamps2.get(t);
                // A window closes once more than 20000 ms have passed since its first sample. The
                // closing sample is included in that window's mean and also starts the next
                // window's clock. Example: with samples every 5 s, the window closes at 25 s.
                if (timeCurrent - timeLastSection > (20 * 1000)) {
                    // time to add a new meanValue
                    ascentPoints.add(new d.c.a.a.e.j(t, new Float(meanValue/i).floatValue()));
                    mean8 = mean8 + "i:" + t + " meanValue:" + meanValue/i + "\n";
                    meanValue = 0;
                    timeLastSection = timestamps2.get(t);
                    i = 0;
                }
            }

            //working with a last entry in the array list
            if (i > 0) {
                ascentPoints.add(new d.c.a.a.e.j(t, new Float(meanValue/i).floatValue()));
                mean8 = mean8 + "LAST ENTRY i:" + t + "meanValueSection:" + meanValue + " #ofSamples:" + i + " meanValue:" + meanValue/i + "\n";
            } else {
                ascentPoints.add(new d.c.a.a.e.j(t, new Float(altitudes2.get(t)).floatValue()));
                mean8 = mean8 + "LAST ENTRY for last point i:" + t
                        + " value:" + altitudes2.get(t) + "\n";
            }

            algorithmBuilder.append(mean8);
            d.c.a.a.e.l set1 = new d.c.a.a.e.l(ascentPoints, "Mean vals");
            set1.l_2 = false;
            set1.e = false;

            set1.c(0xFF15ED23);
            set1.f(0xFF15ED23);

            set1.H=(0xFF15ED23);

            set1.a(1f, 5f, 0f);

            d.c.a.a.e.k lineData = new d.c.a.a.e.k(set1);

            sectionPoints.add(new d.c.a.a.e.j(0, new Float(0).floatValue()));
            indexList.add(0);
            mean8 = "////   BORDER SECTIONS LOG:  //// \n";
            double deltaY = 1.0;
            // error is the hysteresis a value must clear to count as a new extreme. errorLoc,
            // about 0.33, is how far the next two means may move against the extreme without
            // cancelling it.
            double error = 0.5, errorLoc = 0.5 / 1.5;

            mean8 = mean8 + "First point added: " + 0
                    + " deltaY:" + deltaY + " deltaY/3:" + errorLoc + "\n";

            Math.round(ascentPoints.get(0).d() * 100);
            // The sliding window is i-2, i-1, i, i+1, i+2. For i = 1, both past slots are seeded
            // with point 0.
            double meanValueIminus2 = ((double) Math.round(ascentPoints.get(0).d() * 100)) / 100;
            double meanValueIminus1 = ((double) Math.round(ascentPoints.get(0).d() * 100)) / 100;
            double meanValueI = ((double) Math.round(ascentPoints.get(1).d() * 100)) / 100;
            double meanValueIplus1 = ((double) Math.round(ascentPoints.get(2).d() * 100)) / 100;
            double meanValueIplus2;
            double localPreviousHeight = 0;

            // Stops at size - 2 so that i + 2 stays a valid index.
            for (i = 1; i < ascentPoints.size() - 2; i++) {

                meanValueIplus2 = ((double) Math.round(ascentPoints.get(i + 2).d() * 100)) / 100;
                // A maximum must beat both previous means and one of them by more than error. It
                // must also sit more than error above the last border, which starts at 0.
                if ((meanValueIminus2 < meanValueI) && (meanValueIminus1 < meanValueI)
                        && (((meanValueIminus2 + error) < meanValueI) || ((meanValueIminus1 + error) < meanValueI))) {
                    // local maximum
                    if (meanValueIplus1 <= (meanValueI + errorLoc) && meanValueIplus2 <= (meanValueI + errorLoc)) {
                        // detection of long termed trend UP
                        if (meanValueI > (localPreviousHeight + error)) {
                            mean8 = mean8 + "local max for i:" + i + " value:" + meanValueI + " x:" + ascentPoints.get(i).e()
                                    + " i-2:" + meanValueIminus2 + " i-1:" + meanValueIminus1 + " i+1:" + meanValueIplus1 + " i+2:" + meanValueIplus2 + "||";
                            // The raw extreme is searched between the neighbouring mean points'
                            // positions. indexList instead records the mean point's own position.
                            int extremeIndex = indexOfMaxAltitude((int) ascentPoints.get(i - 1).e(), (int) ascentPoints.get(i + 1).e());
                            sectionPoints.add(new d.c.a.a.e.j(extremeIndex, new Float(altitudes2.get(extremeIndex)).floatValue()));
                            mean8 = mean8 + "add local max:" + extremeIndex + " value:" + altitudes2.get(extremeIndex) + "\n";
                            indexList.add((int) ascentPoints.get(i).e());
                            localPreviousHeight = ((double) Math.round(ascentPoints.get(i).d() * 100)) / 100;
                        }
                    }
                } else if ((meanValueIminus2 > meanValueI) && (meanValueIminus1 > meanValueI)
                        && (((meanValueIminus2 - error) > meanValueI) || ((meanValueIminus1 - error) > meanValueI))) {
                    // local minimum
                    if ((meanValueIplus1 >= (meanValueI - errorLoc)) && ((meanValueIplus2 >= (meanValueI - errorLoc))
                            && (meanValueI < localPreviousHeight - error))) {
                        // detection of long termed trend Down
                        mean8 = mean8 + "local min for i:" + i + " value:" + meanValueI + " x:" + ascentPoints.get(i).e()
                                + " i-2:" + meanValueIminus2 + " i-1:" + meanValueIminus1 + " i+1:" + meanValueIplus1 + " i+2:" + meanValueIplus2 + "||";
                        int extremeIndex = minIndexBetween((int) ascentPoints.get(i - 1).e(), (int) ascentPoints.get(i + 1).e());
                        sectionPoints.add(new d.c.a.a.e.j(extremeIndex, new Float(altitudes2.get(extremeIndex)).floatValue()));
                        mean8 = mean8 + "add local min:" + extremeIndex + " value:" + altitudes2.get(extremeIndex) + "\n";
                        indexList.add((int) ascentPoints.get(i).e());
                        localPreviousHeight = ((double) Math.round(ascentPoints.get(i).d() * 100)) / 100;
                    }
                } else if (((meanValueIminus2 < (localPreviousHeight + error)) && (meanValueIminus1 < (localPreviousHeight + error))) &&
                        ((meanValueI < (localPreviousHeight + error)) && meanValueIminus2 > (localPreviousHeight - error) && (meanValueIminus1 > (localPreviousHeight - error))
                                && (meanValueI > (localPreviousHeight - error)))) {
                    // still near the last border height: look for the start of a new trend
                    if (((meanValueIplus1 > meanValueI) && (meanValueIplus2 > meanValueI)) && ((meanValueIplus1 > (localPreviousHeight + error))
                            || (meanValueIplus2 > (localPreviousHeight + error)))) {
                        // start UP+, i-1 is root min...
                        if (indexList.get(indexList.size() - 1) != ascentPoints.get(i - 1).e()) {
                            mean8 = mean8 + "start UP for i:" + i + " value:" + meanValueI + " x:" + ascentPoints.get(i).e()
                                    + " i-2:" + meanValueIminus2 + " i-1:" + meanValueIminus1 + " i+1:" + meanValueIplus1 + " i+2:" + meanValueIplus2 + "||";
                            int extremeIndex;
                            extremeIndex = minIndexBetween((int) ascentPoints.get(i - 1).e(), (int) ascentPoints.get(i + 1).e());
                            mean8 = mean8 + "add local min:" + extremeIndex + " value:" + altitudes2.get(extremeIndex) + "\n";
                            sectionPoints.add(new d.c.a.a.e.j(extremeIndex, new Float(altitudes2.get(extremeIndex)).floatValue()));
                            indexList.add((int) ascentPoints.get(i).e());
                            localPreviousHeight = ((double) Math.round(ascentPoints.get(i).d() * 100)) / 100;
                        } else {
                            mean8 = mean8 + "start UP, but previous point was added -> skip this one i:"
                                    + i + " value:" + meanValueI + " x:" + ascentPoints.get(i).e() + "\n";
                        }
                    } else if (((meanValueIplus1 < meanValueI) && (meanValueIplus2 < meanValueI)) && ((meanValueIplus1 < (localPreviousHeight - error))
                            || (meanValueIplus2 < (localPreviousHeight - error)))) {
                        // start DOWN, i-1 is root max
                        if (indexList.get(indexList.size() - 1) != ascentPoints.get(i - 1).e()) {
                            mean8 = mean8 + "start DOWN for i:" + i + " value:" + meanValueI + " x:" + ascentPoints.get(i).e() + "lastP:" + localPreviousHeight
                                    + " i-2:" + meanValueIminus2 + " i-1:" + meanValueIminus1 + " i+1:" + meanValueIplus1 + " i+2:" + meanValueIplus2 + "||";
                            int extremeIndex;
                            extremeIndex = indexOfMaxAltitude((int) ascentPoints.get(i - 1).e(), (int) ascentPoints.get(i + 1).e());
                            mean8 = mean8 + "add local max:" + extremeIndex + " value:" + altitudes2.get(extremeIndex) + "\n";
                            sectionPoints.add(new d.c.a.a.e.j(extremeIndex, new Float(altitudes2.get(extremeIndex)).floatValue()));
                            indexList.add((int) ascentPoints.get(i).e());
                            localPreviousHeight = ((double) Math.round(ascentPoints.get(i).d() * 100)) / 100;
                        } else {
                            mean8 = mean8 + "start DOWN, but previous point was added -> skip this one i:"
                                    + i + " value:" + meanValueI + " x:" + ascentPoints.get(i).e() + "\n";
                        }
                    }
                }
                // Shift the window one mean point forward.
                meanValueIminus2 = meanValueIminus1;
                meanValueIminus1 = meanValueI;
                meanValueI = meanValueIplus1;
                meanValueIplus1 = meanValueIplus2;
            }


            mean8 = mean8 + "adding last section border point:" + (altitudes2.size() - 1) + " value:" + altitudes2.get(altitudes2.size() - 1) + "\n";
            // Each border adds one entry to both sectionPoints and indexList, from the first at 0
            // to this last one. This keeps position k in both lists referring to the same border.
            sectionPoints.add(new d.c.a.a.e.j(altitudes2.size() - 1, new Float(altitudes2.get(altitudes2.size() - 1)).floatValue()));
            indexList.add((int) ascentPoints.get(ascentPoints.size() - 1).e());

            mean8 = mean8 + "border points number:" + sectionPoints.size() + "\n";
            mean8 = mean8 + "check x points: " + ascentPoints.get(ascentPoints.size() - 1).e() + "?=" + (altitudes2.size() - 1) + "\n";
            d.c.a.a.e.l set3 = new d.c.a.a.e.l(sectionPoints, "Border Points");
            set3.l_2 = false;
            set3.c(0xFFDCE0EA);
            set3.f(0xFFED4B15);
            set3.H=(0xFFED4B15);

            set3.a(5f, 5f, 0f);

            dataSets.add(set3);

            d.c.a.a.e.k lineData3 = new d.c.a.a.e.k(set3);

            algorithmBuilder.append(mean8);


            String colors = "";
            ArrayList<d.c.a.a.e.j> sectionDesciptors = new ArrayList<>();
            for (int s = 0; s < indexList.size(); s++) {
                int index = indexList.get(s);
                double altitude = altitudes2.get(index);
                colors = colors + index + ":" + altitude + ";\n";
                sectionDesciptors.add(new d.c.a.a.e.j(index,
                        new Float(altitude).floatValue()));
            }
            pointsText = colors;

            d.c.a.a.e.l set2 = new d.c.a.a.e.l(sectionDesciptors, "Sections");
            set2.a(true);
            set2.l_2 = false;
            set2.c(1f);
            set2.a(2f, 5f, 0f);
            set2.c(0xFF848484);
            set2.f(0xFF484848);
            set2.H = Color.LTGRAY;

            int tmpX, tmpXplus1;
            double altitudeICorr, altitudeIplus1Corr, meanValueIcorr, meanValueIplus1corr;
            long dateI, dateIplus1, intervalMS;

            // Speed uses the mean values at indexList positions, while duration uses the
            // timestamps of the raw extremes in sectionPoints at the same k.
            for (k = 0; k < indexList.size() - 1; k++) {
                tmpX = (int) indexList.get(k);
                tmpXplus1 = (int) indexList.get(k + 1);
                altitudeICorr = altitudeAt(tmpX);
                altitudeIplus1Corr = altitudeAt(tmpXplus1);
                meanValueIcorr = ((double) Math.round(altitudeICorr * 100)) / 100;
                meanValueIplus1corr = ((double) Math.round(altitudeIplus1Corr * 100)) / 100;
                dateI = timestamps2.get((int) sectionPoints.get(k).e());
                dateIplus1 = timestamps2.get((int) sectionPoints.get(k + 1).e());
                double meanDeltaAltPerMin = speedBetween(tmpX, tmpXplus1);
                intervalMS = dateIplus1 - dateI;
                colors = " i:" + k + " tmpX:" + tmpX + " tmpXplus1:" + tmpXplus1 + " meanValueI:" + meanValueIcorr
                        + " meanValueIplus1:" + meanValueIplus1corr + " duration:" + intervalMS;
                // Above 1 per minute counts as up, below -2 as down, and anything between goes to
                // static. NaN also falls to static because both comparisons are false.
                if (meanDeltaAltPerMin > 1) {
                    upTime = upTime + intervalMS;
                } else if (meanDeltaAltPerMin < -2) {
                    downTime = downTime + intervalMS;
                } else {
                    staticTime = staticTime + intervalMS;
                }
            }


            algorithmResults = algorithmBuilder.toString();
            return null;
        }
    }

    public class DurationAxisFormatter implements d.c.a.a.f.d_2 {
        @Override
        public String a(float value, d.c.a.a.d.a axis) {
            // Axis values arrive as float, so values above 16777216 are no longer exact integers
            // before the cast to long.
            return c.w.z.b((long) value);
        }
    }
}
