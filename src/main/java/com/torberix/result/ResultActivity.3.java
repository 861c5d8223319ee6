package com.torberix.result;

import android.animation.Animator;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import c.b.k.l;

import com.google.android.gms.maps.MapFragment;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.torberix.gofly.beta.R;
import com.torberix.provider.Provider;
import app.drawer.NavDrawer;
import app.drawer.NavListener;
import app.device.Prefs;
import app.track.TrackCallback;
import app.track.TrackDetails;
import app.track.TrackListener;
import app.track.TrackViews;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one track's results across tabs and loads its data through loaders keyed by id.
 */
public class ResultActivity extends l
        implements LoaderManager.LoaderCallbacks<Cursor>, TrackCallback, TrackListener, NavListener {

    public static final String[] trackColumns =
            {"_id", "date", "length", "description", "distance", "spot_id"};
    public static final String[] statsColumns =
            {"_id", "track_id", "startAltitude", "endAltitude", "maxAltitude", "minAltitude",
                    "totalAltitudeGain", "glideRatio", "maxUpSpeed", "maxDownSpeed", "traveled2DDist", "maxGroundSpeed"};
    public static final String[] pointColumns =
            {"_id", "track_id", "date", "altitude", "latitude", "longitude"};
    public static final String[] spotColumns =
            {"_id", "name", "latitude", "longitude", "description", "rating", "image"};
    public static final String[] trackLocationProjection =
            {"_id", "track_id", "latitude", "longitude"};
    /**
     * These statics are shared by every instance of the activity, so a new instance overwrites the
     * previous one's values.
     */
    public static Context appContext;
    public static EditText descriptionEdit;
    public static d.d.a.a.h.b_2 googleMap;
    public static ImageButton fullScreenButton;
    public boolean metricUnits = true;
    public String prefsName = "VarioPref";
    public float densityScale;
    public static int tabLayoutHeight = -1;
    public static int layoutOffset = -1;
    public Animator fadeAnimator;
    // tab related
    public AppBarLayout appBar;
    public Animator collapseAnimator;
    public Animator expandAnimator;
    public Toolbar toolbar;
    public ViewPager viewPager;
    public boolean hasLoaded = false;
    public ResultPagerAdapter pagerAdapter;
    public NavDrawer drawerHelper;
    public TrackDetails dataHolder;
    public TrackViews detailsViews;
    public MapFragment mapFragment = null;
    public int mapHeight;
    public boolean isGraphShown = false;
    public boolean isAnimating = false;
    public RelativeLayout mapContainer = null;
    public RelativeLayout chartContainer = null;

    //Graph and seekBar related
    public d.c.a.a.c.f_2 altitudeChart;
    public SeekBar graphSeekBar;
    /**
     * Index of the selected sample. The step buttons keep it within 0 to size - 1 whenever samples
     * exist.
     */
    public int endIndex;

    public d.d.a.a.h.j.f_2 mapOverlay = null;
    public d.c.a.a.c.e_2 chart;
    public Long cachedRowId;
    public d.c.a.a.c.a animatedChart;
    public long trackId;
    public List<Long> timestamps2;
    public List<Double> altitudes2;
    public ArrayList<d.c.a.a.h.b.e_2> dataSets;
    /**
     * Sample points replaced by the altitude correction, as (index, original altitude).
     */
    public ArrayList<d.c.a.a.e.j> badPoints = new ArrayList<>();

    public class ArrayAxisFormatter implements d.c.a.a.f.d_2 {

        public String[] labels;

        public ArrayAxisFormatter(String[] passedArray) {
            this.labels = passedArray;
        }

        @Override
        public String a(float value, d.c.a.a.d.a axis) {
            // The axis value is truncated to an index, so 2.7 shows labels[2]. A value outside the
            // array throws.
            return labels[(int) value];
        }
    }

    public class AltitudeAxisFormatter implements d.c.a.a.f.d_2 {

        @Override
        public String a(float value, d.c.a.a.d.a axis) {
            boolean metric = metricUnits;
            if (metric) {
                return c.w.z.a(value, metric);
            }
            return c.w.z.a(value, metric);
        }
    }

    public class DurationAxisFormatter implements d.c.a.a.f.d_2 {

        @Override
        public String a(float value, d.c.a.a.d.a axis) {
            // The fractional part of the value is dropped before formatting.
            return c.w.z.b((long) value);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_result);
        densityScale = getApplicationContext().getResources().getDisplayMetrics().density;
        String densityMsg = " is " + densityScale;
        initState();
        layoutOffset = computeLayoutOffset();
        getSharedPreferences(prefsName, 0);
        metricUnits = Prefs.isMetricUnits(getApplicationContext());
        appBar = findViewById(R.id.my_appbar);
        toolbar = findViewById(R.id.my_toolbar);
        Toolbar bar = toolbar;
        if (bar != null) {
            a(bar);
            v().c(true);
            v().d(true);
            v().f(true);
        }
        pagerAdapter = new ResultPagerAdapter(q(), this);
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps pages 0 to 2 alive from any position, so switching among the three
        // handled tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(2);
        appContext = getApplicationContext();
        TabLayout tabLayout = findViewById(R.id.tablayout);
        // onCreate runs before the first layout pass, so this height is normally still 0 here.
        tabLayoutHeight = tabLayout.getHeight();
        tabLayout.setupWithViewPager(viewPager);
        appBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });
        toolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });
        tabLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });
        // keep the soft keyboard hidden
        getWindow().setSoftInputMode(3);
        // Tab 0 replays the altitude chart and unlocks the drawer. Tabs 1 and 2 push the app bar
        // up and lock the drawer closed, and tab 2 also replays the chart.
        tabLayout.a(new TabLayout.d_2() {
            @Override
            public void b(TabLayout.g tab) {
                viewPager.setCurrentItem(tab.d);
                String tabMsg = "  TAB:" + tab.d + " ==========================";
                String appBarBottomMsg = "mAppBar bot:" + appBar.getBottom() + " H:" + appBar.getHeight();
                String appBarTopMsg = "mAppBar top:" + appBar.getTop() + " transY:"
                        + appBar.getTranslationY() + " Y:" + appBar.getY();
                String pagerMsg = "pager top:" + viewPager.getTop() + " transY:"
                        + viewPager.getTranslationY() + " Y:" + viewPager.getY() + " H:"
                        + viewPager.getHeight();
                int position = tab.d;
                if (position != 0) {
                    if (position != 1) {
                        if (position == 2) {
                            if (appBar.getY() > -toolbar.getHeight()) {
                                String animateMsg = "animate UP by:-" + (-toolbar.getHeight() - appBar.getY());
                            }
                            onTabTwoSelected();
                            d.c.a.a.c.c_2 graph = chart;
                            if (graph != null) {
                                graph.a(2000);
                            }
                            // lock the drawer closed
                            drawerHelper.drawerLayout.setDrawerLockMode(1);
                        }
                    } else {
                        if (appBar.getY() > -toolbar.getHeight()) {
                            String animateMsg = "animate UP by:-" + (-toolbar.getHeight() - appBar.getY());
                        }
                        onTabOneSelected();
                        drawerHelper.drawerLayout.setDrawerLockMode(1);
                    }
                } else {
                    if (appBar.getTranslationY() < 0.0F) {
                        String animateMsg = "animate DOWN translationY:" + (-appBar.getTranslationY());
                    }
                    d.c.a.a.c.c_2 graph = altitudeChart;
                    if (graph != null) {
                        graph.a(3000, d.c.a.a.a.c_2.EaseOutBack);
                    }
                    // unlock the drawer
                    drawerHelper.drawerLayout.setDrawerLockMode(0);
                }
            }

            @Override
            public void a(TabLayout.g tab) {}

            @Override
            public void c(TabLayout.g tab) {}
        });
        // Page 0 restores the scroll | enterAlways flags and a fresh AppBarLayout.Behavior. Every
        // other page slides the toolbar out and turns scrolling off.
        viewPager.a(new ViewPager.j() {
            @Override
            public void b(int position) {
                if (position == 0) {
                    String beforeMsg = "onPageSelected 0 -> turn on scrolling, BEFORE viewpager H:"
                            + viewPager.getHeight();
                    AppBarLayout.c_2 toolbarParams = (AppBarLayout.c_2) toolbar.getLayoutParams();
                    // scroll | enterAlways
                    toolbarParams.a = 5;
                    toolbar.setLayoutParams(toolbarParams);
                    CoordinatorLayout.f_2 appBarParams = (CoordinatorLayout.f_2) appBar.getLayoutParams();
                    appBarParams.a(new AppBarLayout.Behavior());
                    appBar.setLayoutParams(appBarParams);
                    String heightMsg = "viewpager H:" + viewPager.getHeight();
                    // Moves the app bar and pager back by the bar's current translation so both
                    // return to their resting position once scrolling is restored.
                    appBar.animate().yBy(-appBar.getTranslationY())
                            .setInterpolator(new AccelerateInterpolator(2.0F));
                    viewPager.animate().yBy(-appBar.getTranslationY())
                            .setInterpolator(new AccelerateInterpolator(2.0F));
                } else {
                    // yBy(-y - toolbarHeight) leaves the bar's top at -toolbarHeight, which hides
                    // the toolbar and keeps the tabs. Example: y = -20 and toolbar 56 gives
                    // yBy(-36), ending at -56.
                    appBar.animate()
                            .yBy(-appBar.getY() - toolbar.getHeight())
                            .setInterpolator(new AccelerateInterpolator(2.0F));
                    viewPager.animate()
                            .yBy(-appBar.getY() - toolbar.getHeight())
                            .setInterpolator(new AccelerateInterpolator(2.0F));
                    // The pager height is read before the scroll flags are cleared, so it can be
                    // pinned back to that value if the flag change alters the layout.
                    int height = viewPager.getHeight();
                    String heightMsg = "tmpHeight of pager before disable scrolling:" + height;
                    AppBarLayout.c_2 toolbarParams = (AppBarLayout.c_2) toolbar.getLayoutParams();
                    toolbarParams.a = 0;
                    toolbar.setLayoutParams(toolbarParams);
                    ViewGroup.LayoutParams pagerParams = viewPager.getLayoutParams();
                    // A layout pass is requested only when the stored height differs, so a
                    // matching height causes no extra layout.
                    if (pagerParams.height != height) {
                        String restoreMsg = "  restore viewPager height:" + height + ", now Pager:"
                                + viewPager.getHeight() + " now lpH:" + pagerParams.height;
                        pagerParams.height = height;
                        viewPager.requestLayout();
                    }
                }
            }

            @Override
            public void a(int state) {}

            @Override
            public void a(int position, float offset, int offsetPixels) {}
        });
        setupViews();
        // The row id arrives as an int extra and defaults to 0 when absent. Loaders 1, 2, 6 and 7
        // are all keyed on it.
        trackId = getIntent().getIntExtra("rowID", 0);
        String rowMsg = "received rowId:" + trackId;
        dataHolder = new TrackDetails(this);
        detailsViews = new TrackViews();
        getActionBar();
        drawerHelper = new NavDrawer(this);
        drawerHelper.init();
        NavDrawer drawer = drawerHelper;
        // The selected item is set on the field as well as through select, so the drawer
        // highlights entry 2.
        drawer.selectedItem = 2;
        drawer.select(2);
    }

    /**
     * Maps loader ids to queries. Id 5 reads dataHolder.spotId, so it must be started after
     * dataHolder holds the track's spot. An unknown id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        String calledMsg = "called...  ID:" + id;
        if (id == 0) {
            return new CursorLoader(this, Provider.Uris.TRACKS, trackColumns, null, null, null);
        }
        if (id == 6) {
            String detailsMsg = "LOADER_DETAILS_TRACK_ID............  trackRowID:" + trackId;
            Uri uri = ContentUris.withAppendedId(Provider.Uris.DETAILS, trackId);
            return new CursorLoader(this, uri, statsColumns, "track_id=?", null, null);
        }
        if (id == 1) {
            Uri uri = ContentUris.withAppendedId(Provider.Uris.TRACKS, trackId);
            String trackMsg = "LOADER_TRACK_ID, singleUri:" + uri;
            return new CursorLoader(this, uri, trackColumns, "_id=?", null, null);
        }
        if (id == 2) {
            Uri uri = ContentUris.withAppendedId(Provider.Uris.POINTS, trackId);
            return new CursorLoader(this, uri, pointColumns, "track_id=?", null, null);
        }
        if (id == 3) {
            Uri uri = ContentUris.withAppendedId(Provider.Uris.POINTS, 44L);
            return new CursorLoader(this, uri, pointColumns, "_id=?", null, null);
        }
        if (id == 4) {
            return new CursorLoader(this, Provider.Uris.SPOTS, spotColumns, null, null, null);
        }
        if (id == 5) {
            Uri uri = ContentUris.withAppendedId(Provider.Uris.SPOTS, dataHolder.spotId);
            String spotMsg = "LOADER_SPOTS_ID  fetched spot_id:" + id;
            String uriMsg = "LOADER_SPOTS_ID  whole uri:" + uri;
            return new CursorLoader(this, uri, spotColumns, "_id=?", null, null);
        }
        if (id == 7) {
            Uri uri = ContentUris.withAppendedId(Provider.Uris.WAYPOINTS, trackId);
            String waypointsMsg = "LOADER_WAYPOINTS_TRACK_ID  whole uri:" + uri + " selection:track_id=?";
            return new CursorLoader(this, uri, trackLocationProjection, "track_id=?", null, null);
        }
        String unknownMsg = "called...  ID not recognized" + id;
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.result, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // googleMap is static, so it is cleared here so that it does not keep pointing at this
        // activity's map. The other static views are left as they are.
        googleMap = null;
        isGraphShown = false;
    }

    public void onEditDescClicked(View view) {
        descriptionEdit.requestFocus();
        // set cursor on text end
        descriptionEdit.setSelection(descriptionEdit.getText().length());
        showSoftKeyboard(descriptionEdit);
    }

    public void onFullScreenMapButtonClick(View view) {
        RelativeLayout.LayoutParams chartLP;
        RelativeLayout.LayoutParams mapLP;

        chartContainer = findViewById(R.id.result_layout_belMap);
        mapContainer = findViewById(R.id.result_layout_withMap);

        chartLP = (RelativeLayout.LayoutParams) chartContainer.getLayoutParams();
        mapLP = (RelativeLayout.LayoutParams) mapContainer.getLayoutParams();

        // The first non-zero measured height becomes the baseline for every later toggle. A 0
        // reading leaves the baseline unset, so it is re-read on the next click.
        if (mapHeight == 0)
            mapHeight = mapFragment.getView().getMeasuredHeight();

        if (chartContainer.getVisibility() == View.GONE) {
            // The chart gets back the space the map borrowed. Example: baseline 400 and enlarged
            // map 700 give the chart 700 - 400 = 300.
            chartLP.height = mapLP.height - mapHeight;
            chartContainer.setVisibility(View.VISIBLE);
            chartContainer.setLayoutParams(chartLP);

            // now put back initial map height
            mapLP.height = mapHeight;
            mapContainer.setLayoutParams(mapLP);

            fullScreenButton.setImageResource(R.drawable.ic_full_screen_black);
        } else {

            // full screen: map takes the space of the section below it
            mapLP.height = mapHeight + chartContainer.getHeight();
            mapContainer.setLayoutParams(mapLP);

            chartContainer.setVisibility(View.GONE);
            chartContainer.setLayoutParams(chartLP);

            fullScreenButton.setImageResource(R.drawable.ic_full_screen_reverse_black);
        }

    }

    public void onFullScreenMapButtonNewClick(View view) {

        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.result_map);
        ConstraintLayout mapConstrainLayout = findViewById(R.id.result_map_tab_const_layout);

        // The mode comes from the current sizes. A map as tall as its layout means full screen, so
        // the map's bottom is re-attached above text1.
        if (mapConstrainLayout.getHeight() == (mapFragment.getView().getHeight())) {
            // full screen: attach map bottom to the top of text1
            c.f.c.e_2 set = new c.f.c.e_2();
            set.a(mapConstrainLayout);
            // bottom (4) to top (3)
            set.a(R.id.result_map, 4, R.id.result_map_text1, 3, 0);
            set.a(mapConstrainLayout, true);
            mapConstrainLayout.setConstraintSet(null);

            fullScreenButton.setImageResource(R.drawable.ic_full_screen_black);

        } else {

            c.f.c.e_2 set = new c.f.c.e_2();
            set.a(mapConstrainLayout);
            // bottom (4) to parent bottom (4)
            set.a(R.id.result_map, 4, R.id.result_map_tab_const_layout, 4, 0);
            set.a(mapConstrainLayout, true);
            mapConstrainLayout.setConstraintSet(null);

            fullScreenButton.setImageResource(R.drawable.ic_full_screen_reverse_black);

        }
    }

    public void onGraphButton2Click(View view) {

        String msg = " delays btw samples, total:" + timestamps2.size();
        int count = 0;
        // Counts gaps above 10000 between consecutive timestamps. The result only ends up in msg
        // and changes no data.
        for (int i = 1; i < timestamps2.size(); i++) {
            long delay = timestamps2.get(i) - timestamps2.get(i - 1);
            if (delay > 10000) {
                msg = " delay:" + delay + " for i:" + i;
                count++;
            }
        }
        msg = " SUMMARY:" + count + " ERROR(S) > than 10000";

        msg = " delays btw samples, nb of samples:" + timestamps2.size();

        count = 0;
        int i = 1;

        // Only interior samples are checked, so the first and last altitudes are never corrected,
        // and fewer than three samples skips the loop. Corrections are written back in place, so
        // sample i+1 is compared against the already corrected value at i. Example: 100, 110, 101
        // differ by 10 and 9 (both over 2), and 110 is above both neighbours, so it becomes (100 +
        // 101) / 2 = 100.5 and (1, 110) is recorded in badPoints.
        while (i < altitudes2.size() - 1) {

            double altIm1 = altitudes2.get(i - 1);
            double altI = altitudes2.get(i);
            double altIp1 = altitudes2.get(i + 1);

            // i - (i-1)
            if (Math.abs(altI - altIm1) > 2) {
                msg = " Altitude diff:" + Math.abs(altI - altIm1) + " for i/i-1:" + (i + 1);

                // i - (i+1)
                if (Math.abs(altI - altIp1) > 2) {
                    msg = " Altitude diff:" + Math.abs(altI - altIp1) + " for i/i+1:" + (i + 1);

                    // determine if small/big sample is in the middle
                    if (altIm1 < altI && altIp1 < altI) {
                        msg = " sample:" + i + " bigger then surrounding samples:" + altIm1 +
                                " " + altI + " " + altIp1;
                        count++;
                        badPoints.add(new d.c.a.a.e.j(i, new Float(altI).floatValue()));
                        double newValue = (altIm1 + altIp1) / 2.0;
                        altitudes2.set(i, newValue);
                        msg = "value correction for i:" + i + " new value:" + newValue;

                    } else {
                        if (altIm1 > altI && altIp1 > altI) {
                            msg = " sample:" + i + " smaller then surrounding samples:" + altIm1 +
                                    " " + altI + " " + altIp1;
                            count++;
                            badPoints.add(new d.c.a.a.e.j(i, new Float(altI).floatValue()));
                            double newValue = (altIm1 + altIp1) / 2.0;
                            altitudes2.set(i, newValue);
                            msg = "value correction for i:" + i + " new value:" + newValue;

                        }
                    }
                }
            }
            i++;
        }
        msg = " SUMMARY:" + count + " ERROR(S) for Y threshold:" + 2;

        // badPoints keeps every earlier entry, and each call appends another "Bad points" set to
        // dataSets, so repeated presses add repeated sets.
        d.c.a.a.e.l set = new d.c.a.a.e.l(badPoints, "Bad points");
        set.l_2 = false;
        set.c(Color.RED);
        set.f(Color.RED);
        set.H = Color.RED;
        set.a(0f, 5f, 0f);
        dataSets.add(set);

        chart.invalidate();
    }

    public void onGraphButton3Click(View v) {
        new ChartBuildTask(null).execute(new ContentValues[0]);
    }

    public void onGraphButtonClick(View view) {

        AppBarLayout.c_2 params;

        // isAnimating only records which scroll-flag state was applied last. Each click flips
        // between 0 and scroll | enterAlways (5).
        if (!isAnimating) {
            params = (AppBarLayout.c_2) toolbar.getLayoutParams();
            params.a = 0;

            AppBarLayout.c_2 appBarParams = (AppBarLayout.c_2) (((Toolbar) findViewById(R.id.my_toolbar)).getLayoutParams());
            appBarParams.a = 0;

            String flagsMsg = "after change getScrollFlags:" + appBarParams.a;
            isAnimating = true;

        } else {
            params = (AppBarLayout.c_2) toolbar.getLayoutParams();
            // scroll | enterAlways
            params.a = 5;

            String flagsMsg = "after change getScrollFlags:" + params.a;
            isAnimating = false;
        }
    }

    /**
     * Example: 250 samples step by 12. With 15 samples, 15 / 20 = 0, so the step becomes 1. The
     * result is clamped to the last index.
     */
    public void onGraphButtonFFClick(View view) {
        // jump forward by a twentieth of the samples, at least one
        int step = altitudes2.size() / 20;
        int jump = step < 1 ? 1 : step;
        endIndex += jump;
        if (endIndex >= altitudes2.size()) {
            endIndex = altitudes2.size() - 1;
        }
        // With no samples, endIndex ends at -1. The seek bar update is skipped, but showPointAt
        // still receives -1.
        if (graphSeekBar != null && altitudes2.size() > 0) {
            graphSeekBar.setProgress(endIndex);
            onSeekPositionChanged();
        }
        showPointAt(endIndex, 0);
    }

    public void onGraphButtonNextClick(View view) {
        endIndex++;
        if (endIndex >= altitudes2.size()) {
            endIndex = altitudes2.size() - 1;
        }
        if (graphSeekBar != null && altitudes2.size() > 0) {
            graphSeekBar.setProgress(endIndex);
            onSeekPositionChanged();
        }
        showPointAt(endIndex, 0);
    }

    /**
     * Clamps only at 0. The seek bar is left alone when there are no samples.
     */
    public void onGraphButtonPrevClick(View view) {
        endIndex--;
        if (endIndex < 0) {
            endIndex = 0;
        }
        if (graphSeekBar != null && altitudes2.size() > 0) {
            graphSeekBar.setProgress(endIndex);
            onSeekPositionChanged();
        }
        showPointAt(endIndex, 0);
    }

}
