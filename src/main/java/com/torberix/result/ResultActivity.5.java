package com.torberix.result;

import android.animation.Animator;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.view.View;
import androidx.viewpager.widget.ViewPager;

import c.b.k.l;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.torberix.gofly.FullscreenActivity;

import app.device.SpotMenuAdapter;
import app.drawer.NavListener;
import app.location.GeocodeTask;
import app.track.EndMarkerListener;
import app.track.MapTrack;
import app.track.PointsHealer;
import app.core.track.SpotsDialogListener;
import app.track.StartMarkerListener;
import app.track.TrackCallback;
import app.track.TrackDetails;

import d.d.a.a.h.j.g;

import java.text.DateFormat;
import java.util.List;

/**
 * This activity shows one recorded track. onLoadFinished branches on loader ids 0 to 7 to fill
 * dataHolder, the map, the markers and the chart.
 */
@SuppressWarnings({"unchecked", "RedundantSuppression", "deprecation", "unused"})
public class ResultActivity extends l implements
        TrackCallback,
        LoaderManager.LoaderCallbacks<Cursor>,
        SpotsDialogListener,
        NavListener {

    // The map is static and shared across instances. Waypoints are drawn only once it is non-null.
    public static d.d.a.a.h.b_2 googleMap;
    public static Context appContext;
    public d.c.a.a.c.e_2 chart;
    public SpotMenuAdapter databaseHelper;
    public Animator animator;
    public ViewPager viewPager;
    public TrackDetails dataHolder;
    public boolean metricUnits = true;
    public d.d.a.a.h.j.f_2 chart2 = null;
    public MapTrack mapSettings = new MapTrack();
    public boolean autoScroll = true;
    public LatLng firstPoint;
    public boolean hasTrackData;
    public d.d.a.a.h.j.j chartFormatter;
    public List<LatLng> latLngs;
    public List<Long> timestamps;
    public List<Double> altitudes;
    public List<Long> timestamps2;

    public static void findMapFragment(ResultActivity view) {
        final MapFragment mapFragment = (MapFragment) view.getFragmentManager()
                .findFragmentById(com.torberix.gofly.beta.R.id.result_map);
    }

    // Does nothing until a chart has been assigned.
    public final void updateChart(float pos, int setChartPosType) {
        d.c.a.a.c.c_2 value = this.chart;
        if (value != null) {
            value.a(pos, setChartPosType);
        }
    }

    // Builds one row with _id and description and hands it to UpdateDescriptionTask to apply.
    public void updateTrackDescription(long id, String description) {
        ContentValues values = new ContentValues(2);
        values.put("_id", Long.valueOf(id));
        values.put("description", description);
        new UpdateDescriptionTask().execute(new ContentValues[]{values});
    }

    public void onMapRadioButtonClicked(View view) {
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor returns at once and leaves every cursor already stored in dataHolder as it
        // was.
        if (cursor == null) {
            String nullText = "returned CURSOR is null, loaderID:" + loader.getId();
            return;
        }
        loader.getId();
        String calledText = "called...cursor size:" + cursor.getCount() + ", position:" + cursor.getPosition()
                + " loaderID:" + loader.getId();
        // Loaders 0, 1, 3 and 4 read row values without checking the count. They rely on the
        // cursor holding at least one row after this move.
        cursor.moveToFirst();
        int loaderId = loader.getId();
        // Column names are joined with a trailing ", " after each name.
        String title = "";
        if (loaderId == 0) {
            String rowCountText = "LOADER_TRACK, row count:" + cursor.getCount();
            String[] columnNames = cursor.getColumnNames();
            for (int i = 0; i < columnNames.length; i++) {
                title = title + columnNames[i] + ", ";
            }
            // Loaders 0 and 1 read columns by position as well as by name. The projection order
            // must be _id, date, length, description, distance, spot_id, or the positional reads
            // get the wrong values.
            String valuesText1 = " CURSOR has been retrieved with:" + title + " CURSOR's values 1:" + cursor.getInt(0);
            String valuesText2 = " CURSOR's test 1:" + cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
                    + " CURSOR's values 2:" + DateFormat.getInstance().format(Long.valueOf(cursor.getLong(1)));
            String testText2 = " CURSOR's test 2:"
                    + DateFormat.getInstance().format(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("date"))));
            String valuesText3 = " CURSOR's values 3:" + FullscreenActivity.formatElapsed(cursor.getLong(2));
            String testText3 = " CURSOR's test 3:"
                    + FullscreenActivity.formatElapsed(cursor.getLong(cursor.getColumnIndexOrThrow("length")));
            String valuesText4 = " CURSOR's values 4:" + cursor.getString(3);
            String valuesText5 = " CURSOR's test 4:" + cursor.getString(cursor.getColumnIndexOrThrow("description"))
                    + " CURSOR's values 5:" + cursor.getInt(4);
            String valuesText6 = " CURSOR's test 5:" + cursor.getInt(cursor.getColumnIndexOrThrow("distance"))
                    + " CURSOR's values 6:" + cursor.getInt(5);
            String testText6 = " CURSOR's test 6:" + cursor.getLong(cursor.getColumnIndexOrThrow("spot_id"));
        } else if (loader.getId() == 1) {
            String rowCountText = "LOADER_TRACK_ID, row count:" + cursor.getCount();
            String[] columnNames = cursor.getColumnNames();
            for (int i = 0; i < columnNames.length; i++) {
                title = title + columnNames[i] + ", ";
            }
            String valuesText1 = " CURSOR has been retrieved with:" + title + " CURSOR's values 1:" + cursor.getInt(0);
            String valuesText2 = " CURSOR's test 1:" + cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
                    + " CURSOR's values 2:" + DateFormat.getInstance().format(Long.valueOf(cursor.getLong(1)));
            String testText2 = " CURSOR's test 2:"
                    + DateFormat.getInstance().format(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("date"))));
            String valuesText3 = " CURSOR's values 3:" + FullscreenActivity.formatElapsed(cursor.getLong(2));
            String testText3 = " CURSOR's test 3:"
                    + FullscreenActivity.formatElapsed(cursor.getLong(cursor.getColumnIndexOrThrow("length")));
            String valuesText4 = " CURSOR's values 4:" + cursor.getString(3);
            String valuesText5 = " CURSOR's test 4:" + cursor.getString(cursor.getColumnIndexOrThrow("description"))
                    + " CURSOR's values 5:" + cursor.getInt(4);
            String valuesText6 = " CURSOR's test 5:" + cursor.getInt(cursor.getColumnIndexOrThrow("distance"))
                    + " CURSOR's values 6:" + cursor.getInt(5);
            String testText6 = " CURSOR's test 6:" + cursor.getLong(cursor.getColumnIndexOrThrow("spot_id"));
            TrackDetails details = this.dataHolder;
            // The holder keeps this cursor and reads date, length, description and spot_id from it
            // before notifying the callback.
            details.trackCursor = cursor;
            Cursor trackCursor = details.trackCursor;
            if (trackCursor != null) {
                details.trackDate = trackCursor.getLong(trackCursor.getColumnIndexOrThrow("date"));
                long endDate = details.endDate;
                // The duration is the end date minus the track date, and only when both are
                // positive. A negative result is clamped to 0.
                if (endDate > 0L) {
                    long trackDate = details.trackDate;
                    if (trackDate > 0L) {
                        details.duration = endDate - trackDate;
                        if (details.duration < 0L) {
                            details.duration = 0L;
                        }
                    }
                }
                Cursor lengthCursor = details.trackCursor;
                // A positive length column replaces the date difference. The column is read as a
                // double and truncated, so 12.9 becomes 12.
                long length = (long) lengthCursor.getDouble(lengthCursor.getColumnIndexOrThrow("length"));
                if (length > 0L) {
                    details.duration = length;
                }
                Cursor descriptionCursor = details.trackCursor;
                details.description = descriptionCursor.getString(descriptionCursor.getColumnIndexOrThrow("description"));
                Cursor spotCursor = details.trackCursor;
                details.spotId = spotCursor.getInt(spotCursor.getColumnIndexOrThrow("spot_id"));
                ((TrackCallback) details.callback).onTrackDataLoaded();
            }
        } else if (loader.getId() == 2) {
            // An empty points cursor does nothing. The flag stays set, so the next non-empty
            // delivery still goes to healing.
            if (cursor.getCount() != 0) {
                String rowCountText = "LOADER_POINTS_TRACK_ID, row count:" + cursor.getCount();
                String[] columnNames = cursor.getColumnNames();
                for (int i = 0; i < columnNames.length; i++) {
                    title = title + columnNames[i] + ", ";
                }
                String altitudeText = " CURSOR has been retrieved with:" + title + " CURSOR's alt:"
                        + cursor.getInt(cursor.getColumnIndexOrThrow("altitude")) + " CURSOR's date:"
                        + DateFormat.getInstance()
                        .format(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("date"))));
                String positionText = " CURSOR's lat:" + cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"))
                        + " CURSOR's lng:" + cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"))
                        + " CURSOR's track_ID:" + cursor.getInt(cursor.getColumnIndexOrThrow("track_id"));
                // The first non-empty points cursor goes to PointsHealer and clears the flag, so
                // nothing is drawn on that delivery. Only later deliveries reach the drawing
                // branch below.
                if (this.autoScroll) {
                    this.autoScroll = false;
                    PointsHealer pointHealer = new PointsHealer(this);
                    pointHealer.cursor = cursor;
                    // The start time is taken before the heal task or the no-heal path starts.
                    pointHealer.startTime = System.currentTimeMillis();

                    // Healing needs at least 4 rows. Shorter tracks skip the task and go straight
                    // to finishWithoutHealing.
                    if (pointHealer.cursor.getCount() >= 4) {
                        String okText = "setPointsCursor OK getCount:" + pointHealer.cursor.getCount();
                        PointsHealer.HealTask healRedux = pointHealer.new HealTask();
                        healRedux.execute(new ContentValues[0]);
                    } else {
                        String tooSmallText = "setPointsCursor NOT OK, getCount too small:" + pointHealer.cursor.getCount();
                        pointHealer.finishWithoutHealing();
                    }
                } else {
                    // Drawing assumes exactly six columns and at least one row. Any other shape
                    // skips the map, chart and marker work, but the cursor is still handed to
                    // dataHolder below.
                    if (cursor.getCount() >= 1 && cursor.getColumnCount() == 6) {
                        cursor.moveToFirst();
                        double maxLat = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
                        double maxLng = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
                        this.firstPoint = new LatLng(maxLat, maxLng);

                        // The start geocode uses the static appContext and the first row's
                        // coordinates. The result goes to StartMarkerListener.
                        new GeocodeTask(appContext, new StartMarkerListener(this), maxLat, maxLng)
                                .execute(new ContentValues[0]);

                        MapTrack startTrack = this.mapSettings;
                        // Times are formatted with DateFormat style 3, the short time style.
                        String startText = "Start: " + DateFormat.getTimeInstance(3)
                                .format(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("date"))));
                        LatLng startPoint = this.firstPoint;
                        startTrack.startMarker.setTitle(startText);
                        MapTrack.MarkerInfo startMarker = startTrack.startMarker;
                        // Start and end markers get an empty snippet. Only the title carries the
                        // time.
                        startMarker.snippet = "";
                        startMarker.setPosition(startPoint);

                        int position3 = cursor.getPosition();
                        // sample about 20 points of the track for the bounds
                        int consistentScale = cursor.getCount() / 20 >= 1 ? cursor.getCount() / 20 : 1;
                        String countText = " pointsTableCursor getCount:" + cursor.getCount() + " position:"
                                + cursor.getPosition();
                        long defaultDateTime = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
                        // Min and max start at the first point, so a one-row track gives a
                        // zero-size box at that point.
                        double minLng = maxLng;
                        double minLat = maxLat;
                        while (!cursor.isAfterLast()) {
                            double latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
                            double longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
                            d.d.a.a.h.j.j polylineOptions = this.chartFormatter;
                            LatLng latLng = new LatLng(latitude, longitude);
                            polylineOptions.b.add(latLng);
                            this.latLngs.add(new LatLng(latitude, longitude));
                            this.timestamps.add(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("date"))));
                            this.altitudes.add(Double.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow("altitude"))));

                            String elapsedText = "position:" + cursor.getPosition() + " elapsed time:"
                                    + (cursor.getLong(cursor.getColumnIndexOrThrow("date")) - defaultDateTime) / 1000L
                                    + " raw value:" + cursor.getLong(cursor.getColumnIndexOrThrow("date"));
                            // Only sampled rows widen the min and max. Rows between samples still
                            // go into the polyline and the lists, but they can lie outside the
                            // bounds.
                            if (cursor.getPosition() == 0 || cursor.getPosition() == cursor.getCount() - 1
                                    || cursor.getPosition() > (position3 + consistentScale)) {
                                String newPositionText = " pointsTableCursor new position:" + cursor.getPosition();
                                if (latitude > maxLat) {
                                    maxLat = latitude;
                                }
                                if (latitude < minLat) {
                                    minLat = latitude;
                                }
                                if (longitude > maxLng) {
                                    maxLng = longitude;
                                }
                                if (longitude < minLng) {
                                    minLng = longitude;
                                }
                                position3 = cursor.getPosition();
                            }
                            cursor.moveToNext();
                        }
                        // The loop leaves the cursor after the last row. It must be moved back
                        // onto the last row before the end point and time are read.
                        cursor.moveToLast();
                        double latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
                        double longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));

                        new GeocodeTask(appContext, new EndMarkerListener(this), latitude, longitude)
                                .execute(new ContentValues[0]);

                        MapTrack endTrack = this.mapSettings;
                        String endText = "End: " + DateFormat.getTimeInstance(3)
                                .format(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("date"))));
                        LatLng endPoint = new LatLng(latitude, longitude);
                        endTrack.endMarker.setTitle(endText);
                        MapTrack.MarkerInfo endMarker = endTrack.endMarker;
                        endMarker.snippet = "";
                        endMarker.setPosition(endPoint);

                        MapTrack boundsTrack = this.mapSettings;
                        LatLng min = new LatLng(minLat, minLng);
                        LatLng max = new LatLng(maxLat, maxLng);
                        boundsTrack.southwest = min;
                        boundsTrack.northeast = max;
                        // Only the two corner points go into the builder, not every track point.
                        boundsTrack.boundsBuilder.a(min);
                        boundsTrack.boundsBuilder.a(max);
                        // The bounds fields and builder are filled before hasBounds is set and
                        // before drawRoute runs.
                        this.mapSettings.hasBounds = true;
                        drawRoute();
                        // The chart task runs only for more than five rows. Shorter tracks get the
                        // route and markers but no chart.
                        if (cursor.getCount() > 5) {
                            new DrawChartTask(cursor).execute(new Void[0]);
                        } else {
                            String smallCountText = "pointsTableCursor.getCount():" + cursor.getCount();
                        }
                    }
                    // This runs whenever the flag was already cleared, even if the shape check
                    // above failed.
                    TrackDetails details = this.dataHolder;
                    details.pointsTableCursor = cursor;
                    if (details.pointsTableCursor != null) {
                        details.new PointsTask().execute(new ContentValues[0]);
                    }
                }
            }
        } else if (loader.getId() == 3) {
            String rowCountText = "LOADER_POINTS_ID, row count:" + cursor.getCount();
            String[] columnNames = cursor.getColumnNames();
            for (int i = 0; i < columnNames.length; i++) {
                title = title + columnNames[i] + ", ";
            }
            String altitudeText = " CURSOR has been retrieved with:" + title + " CURSOR's alt:"
                    + cursor.getInt(cursor.getColumnIndexOrThrow("altitude")) + " CURSOR's date:"
                    + DateFormat.getInstance()
                    .format(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("date"))));
            String positionText = " CURSOR's lat:" + cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"))
                    + " CURSOR's lng:" + cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"))
                    + " CURSOR's track_ID:" + cursor.getInt(cursor.getColumnIndexOrThrow("track_id"));
        } else if (loader.getId() == 4) {
            String rowCountText = "LOADER_SPOTS, row count:" + cursor.getCount();
            String[] columnNames = cursor.getColumnNames();
            for (int i = 0; i < columnNames.length; i++) {
                title = title + columnNames[i] + ", ";
            }
            String spotText = " CURSOR has been retrieved with:" + title
                    + " CURSOR's name:" + cursor.getString(cursor.getColumnIndexOrThrow("name"))
                    + " CURSOR's desc:" + cursor.getString(cursor.getColumnIndexOrThrow("description"))
                    + " CURSOR's lat:" + cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"))
                    + " CURSOR's lng:" + cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"))
                    + " CURSOR's images:" + cursor.getString(cursor.getColumnIndexOrThrow("image"));
        } else if (loader.getId() == 5) {
            if (cursor.getCount() >= 1) {
                String rowCountText = "LOADER_SPOTS_ID, row count:" + cursor.getCount();
                String[] columnNames = cursor.getColumnNames();
                for (int i = 0; i < columnNames.length; i++) {
                    title = title + columnNames[i] + ", ";
                }
                String spotText = " CURSOR has been retrieved with:" + title
                        + " CURSOR's name:" + cursor.getString(cursor.getColumnIndexOrThrow("name"))
                        + " CURSOR's desc:" + cursor.getString(cursor.getColumnIndexOrThrow("description"))
                        + " CURSOR's lat:" + cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"))
                        + " CURSOR's lng:" + cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"))
                        + " CURSOR's images:" + cursor.getString(cursor.getColumnIndexOrThrow("image"));
                String spotName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                // An empty name leaves the track name, the callback and the adapter untouched.
                if (spotName.length() > 0) {
                    TrackDetails details = this.dataHolder;
                    details.trackName = spotName;
                    ((TrackCallback) details.callback).onTrackLoaded();
                    SpotMenuAdapter adapter = this.databaseHelper;
                    adapter.placeholderText = spotName;
                    adapter.setDetachMode(true);
                }
            }
        } else if (loader.getId() == 6) {
            if (cursor.getCount() >= 1) {
                String rowCountText = "LOADER_DETAILS, row count:" + cursor.getCount();
                String[] columnNames = cursor.getColumnNames();
                for (int i = 0; i < columnNames.length; i++) {
                    // Every column is read with getInt, whatever its stored type.
                    String columnText = "Name:" + columnNames[i] + " value:" + cursor.getInt(i);
                    title = title + columnNames[i] + ", ";
                }
                String detailsText = " CURSOR has been retrieved with:" + title
                        + " CURSOR's trackID:" + cursor.getString(cursor.getColumnIndexOrThrow("track_id"))
                        + " CURSOR's startAlt:" + cursor.getString(cursor.getColumnIndexOrThrow("startAltitude"))
                        + " CURSOR's endAlt:" + cursor.getString(cursor.getColumnIndexOrThrow("endAltitude"))
                        + " CURSOR's minAlt:" + cursor.getString(cursor.getColumnIndexOrThrow("minAltitude"))
                        + " CURSOR's maxAlt:" + cursor.getString(cursor.getColumnIndexOrThrow("maxAltitude"))
                        + " CURSOR's totalAltGain:" + cursor.getString(cursor.getColumnIndexOrThrow("totalAltitudeGain"))
                        + " CURSOR's glideRatio:" + cursor.getString(cursor.getColumnIndexOrThrow("glideRatio"))
                        + " CURSOR's maxUpSpeed:" + cursor.getString(cursor.getColumnIndexOrThrow("maxUpSpeed"))
                        + " CURSOR's maxDownSpeed:" + cursor.getString(cursor.getColumnIndexOrThrow("maxDownSpeed"))
                        + " CURSOR's traveled2DDist:" + cursor.getString(cursor.getColumnIndexOrThrow("traveled2DDist"))
                        + " CURSOR's maxGndSpeed:" + cursor.getString(cursor.getColumnIndexOrThrow("maxGroundSpeed"));
                TrackDetails details = this.dataHolder;
                details.detailsCursor = cursor;
                // Start, end, gain, max and min altitude are all set before onAltitudeUpdated is
                // called.
                if (details.detailsCursor != null) {
                    Cursor speedCursor = details.detailsCursor;
                    String speedText = "speedTEST from details, maxGND:"
                            + speedCursor.getInt(speedCursor.getColumnIndexOrThrow("maxGroundSpeed"))
                            + "speedTEST from details, maxUP:"
                            + speedCursor.getInt(speedCursor.getColumnIndexOrThrow("maxUpSpeed"))
                            + "speedTEST from details, maxDOWN:"
                            + speedCursor.getInt(speedCursor.getColumnIndexOrThrow("maxDownSpeed"));
                    Cursor startCursor = details.detailsCursor;
                    details.setAltStart(startCursor.getFloat(startCursor.getColumnIndexOrThrow("startAltitude")));
                    Cursor endCursor = details.detailsCursor;
                    details.setAltEnd(endCursor.getFloat(endCursor.getColumnIndexOrThrow("endAltitude")));
                    Cursor gainCursor = details.detailsCursor;
                    details.totalAltitudeGain = gainCursor.getFloat(gainCursor.getColumnIndexOrThrow("totalAltitudeGain"));
                    Cursor maxCursor = details.detailsCursor;
                    details.setMaxAltitude(maxCursor.getFloat(maxCursor.getColumnIndexOrThrow("maxAltitude")));
                    Cursor minCursor = details.detailsCursor;
                    details.setMinAltitude(minCursor.getFloat(minCursor.getColumnIndexOrThrow("minAltitude")));
                    Cursor glideCursor = details.detailsCursor;
                    // The glide ratio is read as an int and stored as its decimal text, so a
                    // stored 7 becomes "7".
                    int glideRatioInt = glideCursor.getInt(glideCursor.getColumnIndexOrThrow("glideRatio"));
                    String glideIntText = "setGlideRatio control 3 int:" + glideRatioInt;
                    details.glideRatio = String.valueOf(glideRatioInt);
                    String glideValueText = "setGlideRatio control 3 value:" + details.glideRatio;
                    Cursor processingCursor = details.detailsCursor;
                    String processingText = "startProcessingDetailsCursor  setGlideRatio:"
                            + processingCursor.getInt(processingCursor.getColumnIndexOrThrow("glideRatio"));
                    ((TrackCallback) details.callback).onAltitudeUpdated();
                }
            }
        } else if (loader.getId() == 7 && cursor.getCount() >= 1) {
            String rowCountText = "LOADER_WAYPOINTS_TRACK_ID, row count:" + cursor.getCount();
            String[] columnNames = cursor.getColumnNames();
            for (int i = 0; i < columnNames.length; i++) {
                title = title + columnNames[i] + ", ";
            }
            String waypointText = " CURSOR has been retrieved with:" + title
                    + " CURSOR's waypoints id:" + cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
                    + " CURSOR's lat:" + cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"))
                    + " CURSOR's lng:" + cursor.getLong(cursor.getColumnIndexOrThrow("longitude"));
            // Waypoint markers need exactly four columns and a map that is already set. Without
            // the map, this delivery adds no markers.
            if (cursor.getCount() >= 1 && cursor.getColumnCount() == 4) {
                cursor.moveToFirst();
                if (googleMap != null) {
                    while (!cursor.isAfterLast()) {
                        double latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
                        double longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
                        d.d.a.a.h.b_2 map = googleMap;
                        g markerOptions9 = new g();
                        // Marker titles count from 1, so the first row becomes "Waypoint 1".
                        markerOptions9.c_4 = "Waypoint " + (cursor.getPosition() + 1);
                        markerOptions9.a(new LatLng(latitude, longitude));
                        markerOptions9.e = c.w.z.a(60.0F);
                        map.a(markerOptions9);
                        cursor.moveToNext();
                    }
                }
            }
        }
    }

    public class ElapsedTimeAxisFormatter implements d.c.a.a.f.d_2 {
        @Override
        public String a(float value, d.c.a.a.d.a axisBase) {
            // The axis value is used as an index into timestamps2, and the label shows time since
            // the first entry. With timestamps 1000 and 61000, value 1 gives a delta of 60000 ms.
            // The list must be non-empty and the index in range.
            long delta = ResultActivity.this.timestamps2.get((int) value).longValue()
                    - ResultActivity.this.timestamps2.get(0).longValue();
            return c.w.z.b(delta);
        }
    }

    public class AltitudeAxisFormatter implements d.c.a.a.f.d_2 {
        @Override
        public String a(float value, d.c.a.a.d.a axisBase) {
            // Both branches make the same call and pass the unit flag through, so the formatting
            // depends only on metricUnits.
            boolean metric = ResultActivity.this.metricUnits;
            if (metric) {
                return c.w.z.a(value, metric);
            }

            return c.w.z.a(value, metric);
        }
    }

    public class ArrayAxisFormatter implements d.c.a.a.f.d_2 {
        public String[] labels;

        public ArrayAxisFormatter(String[] labels) {
            this.labels = labels;
        }

        @Override
        public String a(float value, d.c.a.a.d.a axisBase) {
            // The axis value is truncated to an index, so 2.7 selects labels[2]. Values outside
            // the array throw.
            return this.labels[(int) value];
        }
    }
}
