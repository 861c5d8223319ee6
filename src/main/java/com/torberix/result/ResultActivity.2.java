package com.torberix.result;

import android.animation.Animator;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import c.b.k.l;
import com.google.android.gms.maps.model.LatLng;
import com.torberix.gofly.beta.R;
import com.torberix.gofly.util.NoDefaultSpinner;
import com.torberix.units.Units;

import d.d.a.a.h.j.g;
import app.drawer.NavDrawer;
import app.drawer.NavListener;
import app.location.IntPair;
import app.location.PermissionChecker;
import app.location.SpotDialog;
import gofly.app.track.DetailsViews;
import app.track.MapTrack;
import app.track.TrackCallback;
import app.track.TrackDetails;
import gofly.app.track.TrackListener;
import app.device.SpotMenuAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ResultActivity extends l implements LoaderManager.LoaderCallbacks<Cursor>,
                                                TrackCallback,
                                                TrackListener,
                                                NavListener {
    /**
     * Stays -1 until readScreenSize runs. These static fields are shared by all instances of the
     * activity, and the last assignment wins.
     */
    public static   int               screenHeight = -1;
    public static   NoDefaultSpinner  firstLineSpinner;
    public static   d.d.a.a.h.b_2     googleMap;
    public static   Context           appContext;
    // UI elements
    public          d.c.a.a.c.e_2     chart;
    public          ArrayList<d.c.a.a.h.b.e_2> dataSets;
    public          ArrayList<String> chartLabels;
    public          SpotMenuAdapter   spotMenuAdapter;
    public          d.c.a.a.c.f_2     animatedChart;
    public          d.c.a.a.c.a       altitudeChart;
    public          SpotDialog        locationProvider;
    public          NavDrawer         drawerHelper;
    public          Animator          changeAppearingAnimator;
    public          Animator          changeDisappearingAnimator;
    public          Animator          changingAnimator;
    public          Animator          changeBoundsAnimator;
    public          Animator          collapseAnimator;
    public          Animator          expandAnimator;
    public          d.d.a.a.h.j.i     routePolyline;
    public          TextView          mapLabel1;
    public          TextView          mapLabel2;
    public          TextView          graphLabel1;
    public          TextView          graphLabel2;
    public          TrackDetails      dataHolder;
    public          DetailsViews      detailsViews;
    public          Units             altitudeUnits;
    public          boolean           permissionPending = false;
    public          boolean           metricUnits       = true;
    public          String            prefsName = "VarioPref";
    public          ArrayList<d.c.a.a.e.j> entries = new ArrayList<>();

    /**** map data ****/
    public d.d.a.a.h.j.f_2 startMarker  = null;
    public d.d.a.a.h.j.f_2 endMarker    = null;
    public MapTrack        mapSettings  = new MapTrack();
    public boolean         isMapInitialised = false;
    public boolean         autoScroll       = true;
    public boolean         isAnimating      = false;
    public ArrayList<Integer>  indexList   = new ArrayList<>();
    public RelativeLayout  mapContainer = null;
    public Long            startTime;
    public LatLng          firstPoint;
    public Long            currentTrackId;
    // the spinner fires once when it is set up; that first selection is ignored
    public boolean         spinnerInitialised;
    public d.d.a.a.h.j.j   routeOptions;

    // fields used to display stats related to location in the flight
    public SeekBar         mapSeekBar;
    public SeekBar         graphSeekBar;
    public List<LatLng>    latLngs;
    public List<Long>      timestamps;
    public List<Double>    altitudes;
    public d.d.a.a.h.j.f_2 selectedMarker;
    /**
     * The map and graph seek bars each write both mapIndex and endIndex, so the two are equal
     * after any move of either bar.
     */
    public int             mapIndex;
    public int             endIndex;
    public long            trackId;
    public List<Double>    altitudes2;
    public List<Long>      timestamps2;
    public List<Double>    latitudes;
    public List<Double>    longitudes;
    public ArrayList<String> spotMenuItems;


    /**
     * Reads metricUnits on every call, so after toggleUnits the axis follows the new units the
     * next time the chart draws.
     */
    public class AltitudeAxisFormatter implements d.c.a.a.f.d_2 {
        @Override
        public String a(float value,
                        d.c.a.a.d.a axis) {
            boolean metric = ResultActivity.this.metricUnits;
            if (metric) {
                return c.w.z.a(value, metric);
            }
            return c.w.z.a(value, metric);
        }
    }

    /**
     * The axis value is cast to int, which drops the fraction: 3.7 reads sample 3. The label is
     * the time since the first entry of timestamps2, so the index must lie inside that list.
     */
    public class ElapsedTimeAxisFormatter implements d.c.a.a.f.d_2 {
        @Override
        public String a(float index,
                        d.c.a.a.d.a axis) {
            return c.w.z.b(timestamps2.get((int) index).longValue()
                           - timestamps2.get(0).longValue());
        }
    }


    public void initGraphSeekBar() {
        graphSeekBar = findViewById(R.id.result_graph_seekBar);
        graphSeekBar.setMax(altitudes2.size() - 1);
        graphSeekBar.setProgress(endIndex);
        graphSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress,
                                          boolean fromUser) {
                // Moving the graph bar also moves the map index, so both views point at the same
                // sample. The chart follows every step of the drag, but the stats are refreshed
                // only when the drag ends.
                endIndex = progress;
                mapIndex = endIndex;
                float position = mapIndex;

                if (chart != null) {
                    chart.a(position, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                refreshStats(ResultActivity.this);
            }
        });
    }

    public void initGraphLabels() {
        graphLabel1 = findViewById(R.id.result_graph_text1);
        graphLabel2 = findViewById(R.id.result_graph_text2);
    }

    public void initMapSeekBar() {
        mapSeekBar = findViewById(R.id.result_map_seekBar);
        mapSeekBar.setMax(latLngs.size() - 1);
        mapSeekBar.setProgress(mapIndex);
        mapSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress,
                                          boolean fromUser) {
                mapIndex = progress;
                endIndex = mapIndex;
                // mapIndex and endIndex hold the same value here, so this one check bounds both.
                // The upper limit comes from altitudes while the index is used on latLngs, so the
                // two lists must be the same length.
                if (endIndex < altitudes.size() && mapIndex > -1) {
                    // The marker is created on the first move after the map exists. The return
                    // skips the repositioning below, because the new marker was already placed at
                    // this sample.
                    if (selectedMarker == null) {
                        d.d.a.a.h.b_2 map = ResultActivity.googleMap;
                        if (map != null) {
                            g markerOptions = new g();
                            markerOptions.a(latLngs.get(mapIndex));
                            markerOptions.e = c.w.z.a(210.0F);
                            selectedMarker = map.a(markerOptions);
                            return;
                        }
                    }
                    selectedMarker.a(latLngs.get(mapIndex));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                refreshLayout(ResultActivity.this);
            }
        });
    }


    /**
     * Draws the start and end markers and the flight track on the map once the map data is ready.
     */
    public void drawRoute() {
        // Draws only once per activity: skipped while isMapInitialised is set, and also until both
        // googleMap and mapSettings.dataReady are present, so the caller has to call again after
        // whichever arrives last. routeOptions must already be non-null here.
        if (!isMapInitialised && googleMap != null && mapSettings.dataReady) {
            googleMap.a();
            g start = new g();
            MapTrack.MarkerData startData = mapSettings.startMarker;
            start.c_4 = startData.title;
            start.d_4 = startData.snippet;
            start.a(startData.position);
            start.e = c.w.z.a(120.0F);
            startMarker = googleMap.a(start);
            startMarker.h();
            // The width and colour are set on routeOptions before googleMap.a(routeOptions) below,
            // so the options passed to the map already carry them. Keep this order if the steps
            // are moved.
            routeOptions.c_4 = 5.0F;
            routeOptions.d = Color.BLUE;
            g end = new g();
            MapTrack.MarkerData endData = mapSettings.endMarker;
            end.c_4 = endData.title;
            end.d_4 = endData.snippet;
            end.a(endData.position);
            end.e = c.w.z.a(0.0F);
            endMarker = googleMap.a(end);

            routePolyline = googleMap.a(routeOptions);
            new StringBuilder("lineOptions count:").append(routeOptions.b.size())
                    .append(" is polyline null?:").append(routePolyline == null).toString();
            String message = "startMarker position:"
                    + startMarker.b().toString()
                    + " visible?:" + startMarker.f();
            if (mapSettings.getBounds() != null) {
                new StringBuilder("moving camera").append(mapSettings.getBounds())
                        .append(" point1:").append(mapSettings.southWest.toString())
                        .append(" point2:").append(mapSettings.northEast.toString()).toString();
                // A failing camera move is only printed. isMapInitialised is still set below, so
                // the route is not drawn again because of it.
                try {
                    googleMap.b(c.w.z.a(mapSettings.getBounds(), 80));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Set only after the markers and the polyline are added, so every later call takes the
            // skip path.
            isMapInitialised = true;
            return;
        }
        new StringBuilder("error - SKIP this time | isMapInitialised:").append(isMapInitialised)
                .append(" resultMap null?:").append(googleMap == null)
                .append(" mapData.isDataReady():").append(mapSettings.dataReady).toString();
    }

    /**
     * Only the height is kept, in the static screenHeight. The width is read but not stored.
     */
    public void readScreenSize() {
        final Display display = getWindowManager().getDefaultDisplay();
        final Point point   = new Point();
        display.getSize(point);
        final int width = point.x;
        screenHeight = point.y;
        new StringBuilder(" screen W:").append(width).append(" H:").append(screenHeight).toString();
    }

    public void toggleUnits() {
        // invert metricUnits
        metricUnits ^= true;
        showDateTime();
        showGlideRatio();
        showAltitudeDetails();
        showDistanceDetails();
        showLiftDetails();
        showSpeedDetails();
        updateMapLabels();
        updateGraphLabels();
    }

    /**
     * On API 23 and later, writing without the runtime permission only sets permissionPending, and
     * nothing is saved. On older versions the save always starts.
     */
    public final void checkStoragePermission() {
        PermissionChecker permissionChecker = new PermissionChecker(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionChecker.checkWriteStoragePermission()) {
            permissionPending = true;
        } else {
            permissionPending = false;
            new SaveTrackToFileTask(this).execute(new ContentValues[0]);
        }
    }

    /**
     * initLoader keeps an existing loader with the same ID instead of restarting it. Calling it
     * again with IDs 1 and 6 reuses those loaders.
     */
    public void initLoaders() {
        getLoaderManager().initLoader(1, null, this);
        getLoaderManager().initLoader(6, null, this);
    }

    public final void showAltitudeDetails() {
        if (detailsViews.altStartView        != null
                    && detailsViews.altEndView        != null
                    && detailsViews.minAltitudeView   != null
                    && detailsViews.maxAltitudeView   != null
                    && detailsViews.altitudeRangeView != null) {
            IntPair colors = new IntPair(
                    c.h.k.a.a(appContext, R.color.details_altitude_blue),
                    c.h.k.a.a(appContext, R.color.details_gray));

            c.w.z.a(detailsViews.altStartView, colors, dataHolder.altStart, metricUnits);
            c.w.z.a(detailsViews.altEndView, colors, dataHolder.altEnd, metricUnits);
            c.w.z.a(detailsViews.minAltitudeView, colors, dataHolder.minAltitude, metricUnits);
            c.w.z.a(detailsViews.maxAltitudeView, colors, dataHolder.maxAltitude, metricUnits);
            c.w.z.a(detailsViews.altitudeRangeView, colors, dataHolder.altitudeRange, metricUnits);
            c.w.z.a(detailsViews.avgAltitudeView, colors, dataHolder.avgAltitude, metricUnits);
        }
    }

    public final void showGlideRatio() {
        if (detailsViews.glideRatioView != null) {
            // Text that already holds a ratio or reads "NA" is shown unchanged. Anything else gets
            // ":1" appended, so "8.5" is shown as "8.5:1".
            if (dataHolder.glideRatioText.contains(":")) {
                detailsViews.glideRatioView.setText(String.valueOf(dataHolder.glideRatioText));
            } else if (dataHolder.glideRatioText.equals("NA")) {
                detailsViews.glideRatioView.setText(String.valueOf(dataHolder.glideRatioText));
            } else {
                detailsViews.glideRatioView.setText(dataHolder.glideRatioText + ":1");
            }
        }
    }

    public final void showDistanceDetails() {
        if (detailsViews.dist3DView           != null
                    && detailsViews.distGroundView    != null
                    && detailsViews.distStartEndView  != null
                    && detailsViews.distVerticalView  != null) {
            IntPair colors = new IntPair(
                    c.h.k.a.a(appContext, R.color.details_distance_yellow),
                    c.h.k.a.a(appContext, R.color.details_gray));

            c.w.z.a(detailsViews.distStartEndView, colors,
                    dataHolder.distStartEnd, metricUnits);
            c.w.z.a(detailsViews.distVerticalView, colors,
                    dataHolder.distVertical, metricUnits);
            c.w.z.a(detailsViews.distGroundView, colors,
                    dataHolder.distGround, metricUnits);
            c.w.z.a(detailsViews.dist3DView, colors, dataHolder.dist3D,
                    metricUnits);
        }
    }

    public final void showLiftDetails() {
        if (detailsViews.pointCountView       != null
                    && detailsViews.totalDistanceView != null
                    && detailsViews.minTimeView       != null
                    && detailsViews.maxTimeView       != null
                    && detailsViews.altitudeSumView   != null) {
            detailsViews.pointCountView.setText(String.valueOf(dataHolder.pointCount));
            // minTime and maxTime are multiplied by 1000 before formatting, so they are held in
            // seconds. durationMs below is passed as it is.
            detailsViews.minTimeView.setText(c.w.z.b(dataHolder.minTime * 1000L));
            detailsViews.maxTimeView.setText(c.w.z.b(dataHolder.maxTime * 1000L));
            IntPair colors = new IntPair(
                    c.h.k.a.a(appContext, R.color.details_lifts_green),
                    c.h.k.a.a(appContext, R.color.details_gray));
            c.w.z.a(detailsViews.totalDistanceView,
                    colors,
                    (float) dataHolder.totalDistance,
                    metricUnits);
            c.w.z.a(detailsViews.altitudeSumView,
                    colors,
                    (float) dataHolder.altitudeSum,
                    metricUnits);
        }
    }

    public final void showSpeedDetails() {
        if (detailsViews.avgGroundSpeedView      != null
                    && detailsViews.maxGroundSpeedView  != null
                    && detailsViews.maxUpSpeedView      != null
                    && detailsViews.maxDownSpeedView    != null
                    && detailsViews.avgDescentSpeedView != null
                    && detailsViews.avg3DSpeedView      != null
                    && detailsViews.max3DSpeedView      != null) {
            detailsViews.maxGroundSpeedView.setText(c.w.z.c(dataHolder.maxGroundSpeed,
                    metricUnits));
            detailsViews.maxUpSpeedView.setText(c.w.z.c(dataHolder.maxUpSpeed,
                    metricUnits));
            detailsViews.maxDownSpeedView.setText(c.w.z.c(dataHolder.maxDownSpeed,
                    metricUnits));
            detailsViews.max3DSpeedView.setText(c.w.z.c(dataHolder.max3DSpeed,
                    metricUnits));
            detailsViews.avgGroundSpeedView.setText(c.w.z.c(dataHolder.avgGroundSpeed,
                    metricUnits));
            detailsViews.avgDescentSpeedView.setText(c.w.z.c(dataHolder.avgDescentSpeed,
                    metricUnits));
            detailsViews.avg3DSpeedView.setText(c.w.z.c(dataHolder.avg3DSpeed,
                    metricUnits));
            // Switches the unit labels with metricUnits. The second label stays "s" in both cases.
            if (metricUnits) {
                altitudeUnits.setLabels("m", "s");
            } else {
                altitudeUnits.setLabels("ft", "s");
            }
        }
    }

    public final void showDateTime() {
        if (detailsViews.startTimeView        != null
                    && detailsViews.durationView      != null
                    && detailsViews.distanceView      != null
                    && detailsViews.descriptionView   != null) {
            Calendar calendar = Calendar.getInstance();
            // startTime is read as milliseconds since the epoch, and the date is shown in the
            // device's default locale and time zone.
            calendar.setTime(new Date(dataHolder.startTime));
            String displayMonth = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
            int day = calendar.get(Calendar.DATE);
            int year = calendar.get(Calendar.YEAR);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            String message = "day:" + day + " month:" + displayMonth + " year:" + year
                                 + " date:" + calendar.getTime() + " hour:" + hour
                                 + " minute:" + minute;
            final Date date = new Date(dataHolder.startTime);
            Calendar.getInstance().setTime(date);

            detailsViews.startTimeView.setText(c.w.z.c(dataHolder.startTime));
            detailsViews.durationView.setText(c.w.z.b(dataHolder.durationMs));
            detailsViews.distanceView.setText(c.w.z.b(dataHolder.dist3D, metricUnits));
            detailsViews.descriptionView.setText(String.valueOf(dataHolder.trackDescription));
        }
    }

    public void refreshGraphSeekBar() {
        if (graphSeekBar != null) {
            graphSeekBar.setProgress(endIndex);
        }
        updateGraphLabels();
    }


    public final void updateGraphLabels() {
        // Only the emptiness of altitudes2 and timestamps is checked. endIndex must also lie
        // within timestamps2, latitudes and longitudes.
        if (altitudes2.size() > 0 && timestamps.size() > 0) {
            if (graphLabel1 == null) {
                graphLabel1 = findViewById(R.id.result_graph_text1);
            }
            // Elapsed time is taken from timestamps, while the clock time is taken from
            // timestamps2.
            graphLabel1.setText(new StringBuilder("Relative Altitude: ")
                                          .append(c.w.z.a(new Float(altitudes2.get(endIndex).doubleValue())
                                                          .floatValue(), metricUnits))
                                          .append("\nElapsed Time: ")
                                          .append(c.w.z.b(
                                                  timestamps.get(endIndex).longValue()
                                                          - timestamps.get(0).longValue()))
                                          .append("\nTime: ")
                                          .append(DateFormat.getTimeInstance(DateFormat.MEDIUM)
                                                          .format(timestamps2.get(endIndex)))
                                          .toString());

            if (graphLabel2 == null) {
                graphLabel2 = findViewById(R.id.result_graph_text2);
            }
            graphLabel2.setText(new StringBuilder("Latitude: ")
                                      .append(
                                            (double) Math.round(latitudes.get(endIndex).doubleValue() * 1E06)
                                                    / 1E06)
                                      .append("\nLongitude: ")
                                      .append(
                                              (double) Math.round(longitudes.get(endIndex).doubleValue() * 1E06)
                                                      / 1E06)
                                      .append("\nsample #: ")
                                      .append(endIndex)
                                      .toString());
        }
    }

    /**
     * Labels are refreshed only when the map seek bar exists, whereas refreshGraphSeekBar always
     * refreshes its labels.
     */
    public void refreshMapSeekBar() {
        if (mapSeekBar != null) {
            mapSeekBar.setProgress(mapIndex);
            updateMapLabels();
        }
    }

    /**
     * Unlike updateGraphLabels, this has no emptiness check. timestamps, altitudes2 and latLngs
     * need an entry at mapIndex, and startTime must be non-null, or the unboxing below throws.
     */
    public final void updateMapLabels() {
        if (mapLabel1 == null) {
            mapLabel1 = findViewById(R.id.result_map_text1);
        }
        new StringBuilder("t1:").append(timestamps.get(mapIndex))
                .append(" start:").append(startTime)
                .append(" elapsed:")
                .append((timestamps.get(mapIndex).longValue() - startTime.longValue()) / 1000L).toString();
        mapLabel1.setText(new StringBuilder("Relative Altitude: ")
                                  .append(c.w.z.a(new Float(altitudes2.get(mapIndex).doubleValue())
                                                  .floatValue(), metricUnits))
                                  .append("\nElapsed Time: ")
                                  .append(c.w.z.b(
                                          timestamps.get(mapIndex).longValue()
                                                  - timestamps.get(0).longValue()))
                                  .append("\nTime: ")
                                  .append(DateFormat.getTimeInstance(DateFormat.MEDIUM)
                                                  .format(timestamps.get(mapIndex)))
                                  .toString());

        if (mapLabel2 == null) {
            mapLabel2 = findViewById(R.id.result_map_text2);
        }
        mapLabel2.setText(new StringBuilder("Lat: ")
                                  .append((double) Math.round(
                                          latLngs.get(mapIndex).latitude * 1E06) / 1E06)
                                  .append("\nLng: ")
                                  .append((double) Math.round(
                                          latLngs.get(mapIndex).longitude * 1E06) / 1E06)
                                  .append("\nsample #: ")
                                  .append(mapIndex)
                                  .toString());
    }

    /**
     * spotMenuItems must exist before this call. Each call appends the three items without
     * clearing the list first.
     */
    public void setupSpotSpinner(Long spotID) {
        String[] topRowItems = new String[]{"create new spot",
                "find the nearest spot"};
        String[] detachItems = {"detach this spot"};
        spotID.longValue();

        String[] menuItems = {"...", "Create new spot", "find the nearest"};
        for (int i = 0; i < menuItems.length; i++) {
            spotMenuItems.add(menuItems[i]);
        }
        String[] spinnerItems = new String[menuItems.length];

        spotMenuAdapter = new SpotMenuAdapter(
                getApplicationContext(),
                R.layout.spinner_line,
                topRowItems,
                detachItems, false);

        firstLineSpinner = findViewById(R.id.firstLineLeft);
        if (firstLineSpinner != null) {
            firstLineSpinner.setAdapter(spotMenuAdapter);
            firstLineSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v,
                                       MotionEvent event) {
                    event.getAction();
                    // Returning false leaves the touch to the spinner's own handling.
                    return false;
                }
            });
            firstLineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView,
                                           View view,
                                           int position,
                                           long id) {
                    if (!spinnerInitialised) {
                        spinnerInitialised = true;
                    } else {
                        String selection = ResultActivity.firstLineSpinner.getSelectedItem().toString();
                        // Matched case-insensitively against the texts given to the adapter.
                        // Renaming an entry in topRowItems or detachItems needs the same change
                        // here.
                        if (selection.equalsIgnoreCase("create new spot")) {
                            locationProvider = new SpotDialog(appContext);
                            locationProvider.activity = ResultActivity.this;
                            // firstPoint must be set before this choice is made. The dialog gets
                            // its own LatLng built from it.
                            locationProvider.location = new LatLng(firstPoint.latitude,
                                                                   firstPoint.longitude);
                            locationProvider.trackId = trackId;
                            locationProvider.listener = spotMenuAdapter;
                            locationProvider.showDialog();
                        } else if (selection.equalsIgnoreCase("find the nearest spot")) {
                            openNearestSpots();
                        } else if (selection.equalsIgnoreCase("detach this spot")) {
                            new StringBuilder("detach this spot selected rowID: ").append(trackId).toString();
                            // Detaches the spot from the current trackId in the background.
                            new DetachSpotTask().execute(new Long[]{Long.valueOf(trackId)});
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    @Override
    public void onSpotNameUpdated() {
        new StringBuilder("spotsName updated:").append(dataHolder.spotName).toString();
    }

    @Override
    public void onRefreshRequested() {
        // Uses the same loader ID 2 that onSpotIdLoaded starts.
        getLoaderManager().initLoader(
                2,
                null,
                this);
    }

    @Override
    public void onDetailsChanged() {
        v().g();
    }

    @Override
    public void onSpotIdLoaded() {
        new StringBuilder("spotID:").append(dataHolder.spotId).toString();
        setupSpotSpinner(Long.valueOf(dataHolder.spotId));
        setupStatsExpanders();
        setupDescriptionEditor();
        // A spotId of zero or less skips loader 5. The spinner, expanders and description editor
        // are set up before any loader starts.
        if (dataHolder.spotId > 0) {
            getLoaderManager().initLoader(
                    5,
                    null,
                    this);
        }
        getLoaderManager().initLoader(
                2,
                null,
                this);

        showDateTime();
    }

    @Override
    public void onGlideRatioUpdated() {
        showGlideRatio();
    }

    @Override
    public void onCalculationComplete() {
        showAltitudeDetails();
        showDistanceDetails();
        showGlideRatio();
        showDateTime();

        // Loader 7 starts only after the track calculations have completed and the detail views
        // have been filled.
        getLoaderManager().initLoader(
                7,
                null,
                this);
    }


    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        // A resultCode of -1 is Activity.RESULT_OK. A missing coordinate extra falls back to 0.0.
        // locationProvider must already exist, since it is created when "create new spot" is
        // chosen.
        if (requestCode == 222) {
            if (resultCode == -1) {
                double latitude  = data.getDoubleExtra("latitude", 0.0);
                double longitude = data.getDoubleExtra("longitude", 0.0);
                locationProvider.setLocation(new LatLng(latitude, longitude));
            }
        } else if (requestCode == 333 && resultCode == -1) {
            String spotName = data.getStringExtra("spotName");
            long spotID = data.getLongExtra("spotID", -1L);
            String message = "spot selected:" + spotName + " spotID:" + spotID + " local trackRowID:" + trackId;
            spotMenuAdapter.placeholderText = spotName;
            long rowId = trackId;
            // The capacity of 2 matches the two values put below. "_id" selects the track row, and
            // "spot_id" is the value written to it.
            ContentValues values = new ContentValues(2);
            values.put("spot_id", Long.valueOf(spotID));
            values.put("_id", Long.valueOf(rowId));
            new SpotUpdateTask().execute(new ContentValues[]{values});
        }
    }
}
