/*
 * Shows one stored flight track, picked by the integer "rowID" intent extra, on a three-page pager
 * (details, map, altitude graph) and fills it from content-provider cursor loaders whose ids
 * choose the query in onCreateLoader. When the details page attaches it starts loaders 1 (track
 * row) and 6 (stats row); the track row's handler calls onTrackDataLoaded, which wires the stats
 * panels and starts loader 2 for the points. The first non-empty points result goes to a
 * PointsHealer, and a later one builds the route, markers and map bounds, after which
 * DrawChartTask and ChartBuildTask build the altitude line chart, the up/static/down pie chart and
 * the section duration bar chart. The map, header, spinner and description views sit in static
 * fields written by SectionFragment and cleared in onDestroy, and the map and graph seek bars
 * share mapIndex and graphIndex. AsyncTasks write description and spot changes to the database and
 * gather points for GPX export.
 */
package com.torberix.result;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torberix.utils.Formatters;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.torberix.gofly.beta.R;
import com.torberix.gofly.util.FindNearestSpots;
import com.torberix.gofly.util.GetLocationFromMap;
import com.torberix.gofly.util.NoDefaultSpinner;
import com.torberix.provider.Provider;
import com.torberix.units.Units;

import app.device.Prefs;
import app.device.SpotMenuAdapter;
import app.drawer.NavDrawer;
import app.drawer.NavListener;
import app.gps.GpxExporter;
import app.gps.TrackPoint;
import app.location.GeocodeTask;
import app.location.IntPair;
import app.location.PermissionChecker;
import app.location.SpotDialog;
import app.track.ChartSelectionListener;
import app.track.EndMarkerListener;
import app.track.HealingListener;
import app.track.MapTrack;
import app.track.PointsHealer;
import app.track.StartMarkerListener;
import app.track.TrackCallback;
import app.track.TrackDetails;
import app.track.TrackViews;
import app.vario.db.VarioDatabaseHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shows one track's results across tabs and loads its data through loaders keyed by id.
 * Screen for one recorded track with three tabs: details, map and graph. The views and map are
 * kept in static fields so SectionFragment can use them.
 * This activity shows one recorded track. onLoadFinished branches on loader ids 0 to 7 to fill
 * dataHolder, the map, the markers and the chart.
 * Result screen for one recorded track: builds the line chart, the pie chart of up, static and
 * down time, and the section duration bar chart, and runs the background database updates for the
 * track.
 * Result screen with a map and an altitude chart. Each can be stepped through with buttons and a
 * seek bar. mapIndex and graphIndex hold the current positions in latLngs and chartAltitudes.
 */
@SuppressWarnings({"unchecked", "RedundantSuppression", "deprecation", "unused"})
public class ResultActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, TrackCallback,
		HealingListener, NavListener {

	// Application context, assigned in onCreate and static so that the static SectionFragment can
	// read the saved map type with it; the detail show methods also take their colours from it, so
	// they must not run before onCreate.
	public static   Context           appContext;
	// Set by checkStoragePermission when the write permission is missing, and cleared when a save
	// starts or the permission is denied; onRequestPermissionsResult retries the save for request
	// 602 only while this is true.
	public boolean saveAwaitingPermission = false;
	// Unit flag read from Prefs in onCreate and flipped by toggleUnits; every show method, both
	// label updaters and AltitudeAxisFormatter pass it to Formatters, so a flip redraws text in
	// the new units without reloading any data.
	public          boolean           metricUnits       = true;
	public String prefsName = "VarioPref";

	// Projection for loaders 0 and 1; the loader 1 branch of onLoadFinished reads date, length,
	// description and spot_id from it by column name.
	public static final String[] trackColumns = {
			"_id", "date", "length", "description", "distance", "spot_id" };

	// Projection for loaders 2 and 3. Its six columns matter: the route-building branch for loader
	// 2 runs only when the cursor has exactly six columns.
	public static final String[] pointColumns = {
			"_id", "track_id", "date", "altitude", "latitude", "longitude" };

	// Projection for loaders 4 and 5; of these columns only name is read, by the loader 5 branch.
	public static final String[] spotColumns = {
			"_id", "name", "latitude", "longitude", "description", "rating", "image"
	};

	// Projection for loader 6; the stats branch of onLoadFinished reads the four altitude columns,
	// totalAltitudeGain and glideRatio by name.
	public static final String[] statsColumns = {
			"_id", "track_id", "startAltitude", "endAltitude", "maxAltitude", "minAltitude",
			"totalAltitudeGain", "glideRatio", "maxUpSpeed", "maxDownSpeed", "traveled2DDist", "maxGroundSpeed"
	};

	// Projection for loader 7, the waypoint query. The waypoint branch draws markers only when the
	// cursor has exactly these four columns.
	public static final String[] trackLocationProjection = { "_id",
			"track_id", "latitude", "longitude" };

	// UI elements
	public LineChart chart;

	// Altitude per point row, in cursor order, filled by the loader 2 route branch alongside
	// latLngs and timestamps; the map seek listener bounds its index check by this list's size.
	public List<Double> altitudes = new ArrayList<>();
	// Altitude per point row filled by DrawChartTask from the same cursor. The graph seek bar
	// range, the graph step buttons, ChartBuildTask and the line chart entries all index it, and
	// onGraphButton2Click overwrites spikes in it in place.
	public List<Double> chartAltitudes = new ArrayList<>();
	// Point dates in milliseconds from the loader 2 route branch; both label updaters subtract
	// entry 0 from the entry at the current index to show elapsed time.
	public List<Long> timestamps = new ArrayList<>();
	// Point dates filled by DrawChartTask, index-aligned with chartAltitudes;
	// ElapsedTimeAxisFormatter and ChartBuildTask's section durations read it.
	public List<Long> chartTimestamps = new ArrayList<>();

	// Latitude and longitude per row from DrawChartTask, read by updateGraphLabels at graphIndex.
	public List<Double> latitudes = new ArrayList<>();
	public List<Double> longitudes = new ArrayList<>();
	// Route points from the loader 2 route branch. The map seek bar's maximum and the map step
	// buttons' clamps come from its size, and the azure selection marker is placed at
	// latLngs[mapIndex].
	public List<LatLng> latLngs = new ArrayList<>();

	public ArrayList<String> labelList;
	// Line data sets of the altitude chart. DrawChartTask replaces it with a list holding only the
	// altitude set, ChartBuildTask appends the border set and onGraphButton2Click a bad-points
	// set; it is null until DrawChartTask has run.
	public ArrayList<ILineDataSet> dataSets;
	// Map and graph label views; updateMapLabels and updateGraphLabels look them up again whenever
	// they are still null, so the label code may run before these fields are set.
	public TextView mapLabel1;
	public          TextView          mapLabel2;
	public TextView graphLabel1;
	public TextView graphLabel2;

	/**
	 * HEADER LINE
	 */
	public static TextView headerTitleView;
	/**
	 * spinner
	 */
	public static NoDefaultSpinner firstLineSpinner;

	// currentTrackId is copied from this 0, and the description editor saves whenever
	// currentTrackId differs from -1.
	public Long cachedRowId = 0L;
	// First point of the track, set from the first row of the loader 2 route result. The
	// nearest-spot search sends it as extras when present, while creating a spot reads it without
	// a null check, so that choice needs the points to have loaded.
	public LatLng firstPoint = null;
	// Chart x positions of section borders, rebuilt on each ChartBuildTask run. Entry k pairs with
	// sectionPoints entry k, and the bar-chart pass removes merged borders from both lists
	// together.
	public ArrayList<Integer> sectionBorders = new ArrayList<>();
	// Created when "create new spot" is picked in the spinner; the request 222 result later sets
	// its location.
	public SpotDialog spotDialog;


	// Holder of the stats TextViews. Only the top views are bound at once; the rest are bound when
	// their panel is first expanded, which is why every show method checks its views for null and
	// quietly skips panels not yet opened.
	public TrackViews detailsViews;

	//Graph and seekBar related
	public PieChart timePieChart;
	// Spike points found by onGraphButton2Click. The list is never cleared, so each click's new
	// data set also carries every earlier click's points.
	public ArrayList<Entry> badPoints = new ArrayList<>();
	public ViewPager viewPager;
	public ResultPagerAdapter pagerAdapter;
	// Track values and cursors, created in onCreate with this activity as its callback target.
	// Loader results store cursors and figures in it, and the show methods read from it.
	public TrackDetails dataHolder;
	public static EditText descriptionEdit;
	public EditText latitudeInput;
	public EditText longitudeInput;

	public Polyline routePolyline;
	public Toolbar toolbar;
	/**
	 * Stays -1 until readScreenSize runs. These static fields are shared by all instances of the
	 * activity, and the last assignment wins.
	 * These start at -1. The container setters ignore any result of zero or less, so the first
	 * resize is skipped while screenHeight is still -1.
	 */
	public static int screenHeight = -1;

	// tab layout height
	public static int tabLayoutHeight = -1;
	public Long currentTrackId = cachedRowId;
	public boolean hasTrackData = false;
	/**** map data ****/
	public Marker startMarker = null;
	public          SpotMenuAdapter   spotMenuAdapter;

	// status bar height
	public static int statusBarHeight = -1;
	// Height in pixels given to the map and graph containers, computed once the map page's lower
	// panel has been laid out; DrawChartTask sizes the line chart view to this minus 50.
	public static int graphHeight = -1;

	public int testClickStep = -2;
	// Pager height captured by the test handler's second step and written back to the pager's
	// layout params on its third.
	public int savedPagerHeight = -111;
	// Map fragment used by the full-screen handlers. SectionFragment stores it only on one of its
	// lookup paths, and onFullScreenMapButtonNewClick looks it up again itself.
	public MapFragment mapFragment = null;
	public int test3ClickCount = 0;
	/**
	 *  map
	 */
	public static GoogleMap googleMap;

	// Navigation drawer helper set up in onCreate; tab selection locks or unlocks its drawer
	// layout, so it must exist before the first tab event.
	public          NavDrawer         drawerHelper;
	// tab related
	public AppBarLayout appBar;

	public Marker endMarker = null;
	public static ImageButton fullScreenButton;
	// fields used to display stats related to location in the flight
	public SeekBar mapSeekBar = null;
	public SeekBar graphSeekBar = null;
	// Map view height cached on the first onFullScreenMapButtonClick; 0 means it has not been
	// measured yet.
	public int mapHeight = 0;
	public RelativeLayout mapContainer = null;
	public boolean isGraphShown = false;
	// Start and end marker data and route bounds, filled by the loader 2 route branch; drawRoute
	// waits for its hasBounds flag.
	public MapTrack mapSettings = new MapTrack();
	// True until the first non-empty points result, which goes to the healer instead of the route
	// builder; later points results build the route.
	public boolean healingPending = true;
	public RelativeLayout chartContainer = null;
	public boolean scrollFlagsCleared = false;
	// Each setupSpotSpinner call appends the same three strings here.
	public ArrayList<String> spotMenuItems = new ArrayList<>();
	public Animator appearingAnimator;
	public Animator disappearingAnimator;
	public Animator changingAnimator;
	public Animator changeAppearingAnimator;
	public Animator changeDisappearingAnimator;
	public Animator expandAnimator;
	public TextView endTimeView;
	// Unit label beside the speed panel heading; showSpeedDetails sets its parts from the unit
	// flag, and the speed expander shows or hides it.
	public Units speedUnits;

	// Section duration bar chart, created in ChartBuildTask.onPostExecute and attached to the
	// third stats panel when that panel is first expanded.
	public BarChart sectionDurationChart;

	// Route line options; the loader 2 route branch adds each point, and drawRoute styles the
	// options and hands them to the map.
	public PolylineOptions routeOptions = new PolylineOptions();

	// Azure marker for the map seek position, created on the first map seek move after the map is
	// ready and moved afterwards.
	public Marker selectedMarker = null;
	/**
	 * The map and graph seek bars each write both mapIndex and graphIndex, so the two are equal
	 * after any move of either bar.
	 */
	public int             mapIndex;
	public int graphIndex = 0;
	// Row id of the track, read in onCreate; it is appended to every per-track loader URI and used
	// for all database updates.
	public long trackId = 0L;
	// Set after drawRoute has drawn once, so later calls from onMapReady or the loader skip
	// redrawing.
	public boolean         isMapInitialised = false;
	// the spinner fires once when it is set up; that first selection is ignored
	public boolean         spinnerInitialised;
	// time of the first track point
	public Long            startTime;

	// Display density from onCreate, used to turn chart heights into pixels: the bar chart gets
	// densityScale * 250, e.g. 500 px at density 2.
	public float densityScale = 1f;

	public ResultActivity() {
	}

	// Static entry point used by listeners and DrawChartTask; it forwards to refreshMapSeekBar on
	// the given activity.
	public static void refreshMapPosition(ResultActivity activity) {
		activity.refreshMapSeekBar();
	}

	public static void refreshGraphPosition(ResultActivity activity) {
		activity.refreshGraphSeekBar();
	}

	// Shrinks the view to zero height, then hides it
	public static void collapse(final View view) {
		// The height is captured once, before the animation starts, so the view must already have
		// been measured; each frame sets the height to that value times one minus the progress,
		// e.g. 400 px at progress 0.25 gives 300 px.
		final int initialHeight = view.getMeasuredHeight();
		Animation animation = new Animation() {
			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {
				// At progress 1 the view is hidden rather than sized to 0, so its layout height
				// stays at the last partial value from the frame before.
				if (interpolatedTime == 1f) {
					view.setVisibility(View.GONE);
				} else {
					ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
					layoutParams.height = initialHeight - (int) (initialHeight * interpolatedTime);
					view.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		// roughly 1 ms per dp
		animation.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
		// The duration set above is the height in dp taken as milliseconds: 300 px at density 2
		// runs 150 ms.
		view.startAnimation(animation);
	}

	// Shows the view and grows it from zero to its measured height
	public static void expand(final View view) {
		// Measured with the parent's current width as an exact bound and no height limit, which
		// gives the height the content needs; the parent must already be laid out, or the width
		// used is 0.
		view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int targetHeight = view.getMeasuredHeight();
		// The height is set to 0 before the view becomes visible, so it starts collapsed instead
		// of showing at full size for a frame.
		view.getLayoutParams().height = 0;
		view.setVisibility(View.VISIBLE);
		Animation animation = new Animation() {
			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {
				// The last frame switches to WRAP_CONTENT instead of the fixed target, so content
				// that changes later can still resize the view.
				view.getLayoutParams().height = interpolatedTime == 1f
						? ViewGroup.LayoutParams.WRAP_CONTENT
						: (int) (targetHeight * interpolatedTime);
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		// roughly 1 ms per dp
		animation.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
		// As in collapse, the duration is the target height in dp as milliseconds, e.g. 600 px at
		// density 3 runs 200 ms.
		view.startAnimation(animation);
	}


	// Request code 333 is handled by onActivityResult, which links the returned spot to this
	// track. Without a first point no coordinates are sent.
	public void openNearestSpots() {
		Intent intent = new Intent(this, FindNearestSpots.class);
		if (firstPoint != null) {
			intent.putExtra("latitude", firstPoint.latitude);
			intent.putExtra("longitude", firstPoint.longitude);
		}
		startActivityForResult(intent, 333);
	}

	// getIdentifier returns 0 when the platform has no such dimension, and the method then returns
	// 0 instead of failing on the lookup.
	public int getStatusBarHeight() {
		int statusBarHeight = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen",	"android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
		return statusBarHeight;
	}

	// Wires the description field so that pressing Done or leaving the field saves its text
	// through updateTrackDescription. It needs descriptionEdit, which SectionFragment binds for
	// the details page.
	public void setupDescriptionEditor() {
		descriptionEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Every editor action clears focus, and losing focus runs the focus listener
				// below, which saves as well; returning false lets the default action handling
				// continue.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					descriptionEdit.clearFocus();
					if (currentTrackId != -1) {
						updateTrackDescription(trackId, descriptionEdit.getText().toString());
					}
				}
				descriptionEdit.clearFocus();
				return false;
			}
		});


		descriptionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus only shows the cursor; the text is written when focus is lost, and
				// the keyboard is hidden on every loss of focus.
				if (hasFocus) {
					descriptionEdit.setCursorVisible(true);
				} else {
					if (currentTrackId != -1) {
						updateTrackDescription(trackId, descriptionEdit.getText().toString());
						descriptionEdit.clearFocus();
						descriptionEdit.setCursorVisible(false);
					}
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(descriptionEdit.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				}
			}
		});
	}

	/**
	 * formatter enclosed class for altitude axis formatting
	 * Reads metricUnits on every call, so after toggleUnits the axis follows the new units the
	 * next time the chart draws.
	 */
	public class AltitudeAxisFormatter implements IAxisValueFormatter {

		@Override
		public String getFormattedValue(float value, AxisBase axis) {

			// Both branches make the same call and pass the unit flag through, so the formatting
			// depends only on metricUnits.
			// metricUnits selects which unit flag the altitude label is formatted with.
			if (metricUnits) {
				return Formatters.formatAltitude(value, metricUnits);
			} else {
				return Formatters.formatAltitude(value, metricUnits);
			}
		}
	}


	/**
	 * formatter enclosed class formatting an x index as the time elapsed since the first point
	 * <p>
	 * Labels the x axis with the time since the first sample, not with wall-clock time.
	 * formatter enclosed class formatting an x index as the time elapsed since the first point
	 * The axis value is cast to int, which drops the fraction: 3.7 reads sample 3. The label is
	 * the time since the first entry of chartTimestamps, so the index must lie inside that list.
	 */
	public class ElapsedTimeAxisFormatter implements IAxisValueFormatter {

		@Override
		public String getFormattedValue(float value, AxisBase axis) {
			// The axis value is an index into chartTimestamps, and the cast drops the fraction, so 2.7
			// reads entry 2. The list must be non-empty and the index in range, or get throws.
			// The axis value is used as an index into chartTimestamps, and the label shows time since
			// the first entry. With timestamps 1000 and 61000, value 1 gives a delta of 60000 ms.
			// The list must be non-empty and the index in range.
			// The axis value is the entry's row index (see the entries built in DrawChartTask), so
			// it is cast back to an index. The label is the time since the first point: for value
			// 3.0 it formats chartTimestamps[3] minus chartTimestamps[0].
			// Shows time relative to the first point; chartTimestamps must be non-empty and the index
			// within its range.
			long ts = chartTimestamps.get((int) value);
			// Calculate the elapsed time since the first timestamp
			// Shows time relative to the first point; chartTimestamps must be non-empty and the index
			// within its range.
			long elapsedTime = ts - chartTimestamps.get(0);

			return Formatters.formatDuration(elapsedTime);
		}
	}

	// Called from onTrackDataLoaded, so the details page must already be inflated. It binds the
	// always-visible stats views and gives four expander buttons one pattern: the first click
	// inflates a stub, binds that panel's views into detailsViews and fills them; later clicks
	// toggle visibility, with a Boolean tag recording the open state.
	public void setupStatsExpanders() {
		final NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.nested_scrollview);

		final ViewGroup statsMainLayout = (ViewGroup) findViewById(R.id.result_stats_main_lay);
		// A LayoutTransition on the stats layout animates panels as they are added, shown or
		// hidden.
		final LayoutTransition transition = new LayoutTransition();
		if (statsMainLayout != null) {
			statsMainLayout.setLayoutTransition(transition);
		}

		appearingAnimator = transition.getAnimator(LayoutTransition.APPEARING);
		disappearingAnimator = transition.getAnimator(LayoutTransition.DISAPPEARING);
		changingAnimator = transition.getAnimator(LayoutTransition.CHANGING);
		changeAppearingAnimator = transition.getAnimator(LayoutTransition.CHANGE_APPEARING);
		changeDisappearingAnimator = transition.getAnimator(LayoutTransition.CHANGE_DISAPPEARING);
		expandAnimator =
				ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofInt("left", 0, 1),
						PropertyValuesHolder.ofInt("top", 0, 1),
						PropertyValuesHolder.ofInt("right", 0, 4),
						PropertyValuesHolder.ofInt("bottom", 0, 1),
						PropertyValuesHolder.ofKeyframe("rotation",
								Keyframe.ofFloat(0f, 0f),
								Keyframe.ofFloat(.9999f, 360f),
								Keyframe.ofFloat(1f, 0f))).setDuration(transition.getDuration(LayoutTransition.CHANGE_DISAPPEARING));

		expandAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				ObjectAnimator objectAnimator = (ObjectAnimator) animator;
				View v = (View) objectAnimator.getTarget();
				v.setRotation(0);
				scrollView.smoothScrollBy(0, v.getHeight());
			}
		});


		// CHANGING is disabled by default in LayoutTransition; enabling it with a 1000 ms duration
		// animates siblings whose bounds change when a panel opens or closes.
		transition.setAnimator(LayoutTransition.CHANGING, changingAnimator);
		transition.setDuration(LayoutTransition.CHANGING, 1000L);
		transition.enableTransitionType(LayoutTransition.CHANGING);


		// stats filling below:
		detailsViews.startTimeView = (TextView) findViewById(R.id.trackDate);
		detailsViews.durationView = (TextView) findViewById(R.id.trackLength);

		detailsViews.distanceView = (TextView) findViewById(R.id.track3DDistance);
		detailsViews.descriptionView = (TextView) findViewById(R.id.trackDescEditText);
		detailsViews.glideRatioView = (TextView) findViewById(R.id.glideRatio);


		ImageButton arrow1 = (ImageButton) findViewById(R.id.stats_exp_img1);
		if (arrow1 != null) {
			arrow1.setOnClickListener(new View.OnClickListener() {

				View inflated;
				// Initialised when the listener is created, while the stub is still in the layout;
				// once inflated, a ViewStub leaves its parent, so a null parent means the panel
				// already exists.
				ViewStub stub = (ViewStub) findViewById(R.id.stub1);

				@Override
				public void onClick(View v) {
					if (stub.getParent() != null) { // first time clicked
						inflated = stub.inflate();
						arrow1.setImageResource(R.drawable.ic_remove_circle_outline_white_36dp);

						// Tag true means open. A null tag falls through to the final branch below
						// and opens the panel.
						arrow1.setTag(true);
						detailsViews.altStartView = (TextView) findViewById(R.id.alt_cont_start);
						detailsViews.altEndView = (TextView) findViewById(R.id.alt_cont_end);
						detailsViews.minAltitudeView = (TextView) findViewById(R.id.alt_cont_min);
						detailsViews.maxAltitudeView = (TextView) findViewById(R.id.alt_cont_max);
						detailsViews.altitudeRangeView = (TextView) findViewById(R.id.alt_cont_max_min_diff);
						detailsViews.altitudeGainView = (TextView) findViewById(R.id.alt_cont_total_alt_gain);

						showAltitudeDetails(); // show it first time

					} else if (arrow1.getTag() != null && (Boolean) arrow1.getTag()) {
						arrow1.setImageResource(R.drawable.ic_add_circle_outline_white_36dp);
						arrow1.setTag(false);
						// This panel hides the inflated view directly; the other panels call
						// setVisibility on the stub, which an inflated ViewStub forwards to the
						// view that replaced it.
						inflated.setVisibility(View.GONE);
					} else {
						arrow1.setImageResource(R.drawable.ic_remove_circle_outline_white_36dp);
						arrow1.setTag(true);

						inflated.setVisibility(View.VISIBLE);
					}

				}
			});
		}


		ImageButton arrow2 = (ImageButton) findViewById(R.id.stats_exp_img2);
		if (arrow2 != null) {
			arrow2.setOnClickListener(new View.OnClickListener() {

				View inflated;
				ViewStub stub;

				{
					// Instance initialiser with the same effect as arrow1's field initialiser: the
					// stub is found once, when the listener is built.
					stub = (ViewStub) findViewById(R.id.stub2);
				}

				@Override
				public void onClick(View v) {
					if (stub.getParent() != null) { // first time clicked
						inflated = stub.inflate();
						arrow2.setImageResource(R.drawable.ic_remove_circle_outline_white_36dp);
						arrow2.setTag(true);

						// Distance panel views; showDistanceDetails needs all four of them.
						detailsViews.distStartEndView = (TextView) findViewById(R.id.dist_cont_start_end);
						detailsViews.distGroundView = (TextView) findViewById(R.id.dist_cont_gnd);
						detailsViews.distVerticalView = (TextView) findViewById(R.id.dist_cont_vert);
						detailsViews.dist3DView = (TextView) findViewById(R.id.dist_cont_3d);

						showDistanceDetails();

					} else if (arrow2.getTag() != null && (Boolean) arrow2.getTag()) {
						arrow2.setImageResource(R.drawable.ic_add_circle_outline_white_36dp);
						arrow2.setTag(false);
						stub.setVisibility(View.GONE);
					} else {
						arrow2.setImageResource(R.drawable.ic_remove_circle_outline_white_36dp);
						arrow2.setTag(true);
						stub.setVisibility(View.VISIBLE);
					}

				}
			});
		}

		ImageButton arrow3 = (ImageButton) findViewById(R.id.stats_exp_img3);
		if (arrow3 != null) {
			arrow3.setOnClickListener(new View.OnClickListener() {

				View inflated;
				ViewStub stub = (ViewStub) findViewById(R.id.stub3);

				@Override
				public void onClick(View v) {
					if (stub.getParent() != null) { // first time clicked
						inflated = stub.inflate();
						arrow3.setImageResource(R.drawable.ic_remove_circle_outline_white_36dp);
						arrow3.setTag(true);

						// Lift panel views. showLiftDetails fills them from the ascent figures
						// that ChartBuildTask.onPostExecute stores in dataHolder, so they stay
						// empty until that task ends.
						detailsViews.pointCountView = (TextView) findViewById(R.id.lifts_cont_number);
						detailsViews.totalDistanceView = (TextView) findViewById(R.id.lifts_cont_max_h);
						detailsViews.minTimeView = (TextView) findViewById(R.id.lifts_cont_max_dur);
						detailsViews.maxTimeView = (TextView) findViewById(R.id.lifts_cont_total_dur);
						detailsViews.altitudeSumView = (TextView) findViewById(R.id.lifts_cont_total_h);

						// The bar chart joins the panel at 250 dp, e.g. 500 px at density 2. Any
						// exception here is printed and swallowed, so showLiftDetails below still
						// runs.
						try {
							((LinearLayout) inflated).addView(sectionDurationChart, ViewGroup.LayoutParams.MATCH_PARENT, (int) (densityScale * 500 / 2));

							sectionDurationChart.animateY(3000, Easing.EasingOption.EaseOutBack);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						showLiftDetails();

					} else if (arrow3.getTag() != null && (Boolean) arrow3.getTag()) {
						arrow3.setImageResource(R.drawable.ic_add_circle_outline_white_36dp);
						arrow3.setTag(false);
						stub.setVisibility(View.GONE);
					} else {
						arrow3.setImageResource(R.drawable.ic_remove_circle_outline_white_36dp);
						arrow3.setTag(true);
						stub.setVisibility(View.VISIBLE);
						// Reopening the panel replays the bar chart's rise, when the chart exists.
						if (sectionDurationChart != null)
							sectionDurationChart.animateY(3000, Easing.EasingOption.EaseOutBack);
					}

				}
			});
		}

		ImageButton arrow4 = (ImageButton) findViewById(R.id.stats_exp_img4);
		// The unit label is visible only while the speed panel is open; INVISIBLE on close keeps
		// its space in the layout.
		speedUnits = (Units) findViewById(R.id.stats_exp_label4_unit);
		if (arrow4 != null) {
			arrow4.setOnClickListener(new View.OnClickListener() {

				View inflated;
				ViewStub stub = (ViewStub) findViewById(R.id.stub4);

				@Override
				public void onClick(View v) {
					if (stub.getParent() != null) { // first time clicked
						speedUnits.setVisibility(View.VISIBLE);
						inflated = stub.inflate();
						arrow4.setImageResource(R.drawable.ic_remove_circle_outline_white_36dp);
						arrow4.setTag(true);

						detailsViews.maxGroundSpeedView = (TextView) findViewById(R.id.speed_cont_max_gnd);
						detailsViews.maxUpSpeedView = (TextView) findViewById(R.id.speed_cont_max_up);
						detailsViews.maxDownSpeedView = (TextView) findViewById(R.id.speed_cont_max_down);
						detailsViews.max3DSpeedView = (TextView) findViewById(R.id.speed_cont_max_3d);
						detailsViews.avgGroundSpeedView = (TextView) findViewById(R.id.speed_cont_avg_gnd);
						detailsViews.avgDescentSpeedView = (TextView) findViewById(R.id.speed_cont_avg_down);
						detailsViews.avg3DSpeedView = (TextView) findViewById(R.id.speed_cont_avg_3d);
						// Speed values come from dataHolder; showSpeedDetails needs all seven
						// views bound just above, plus speedUnits.
						showSpeedDetails();

					} else if (arrow4.getTag() != null && (Boolean) arrow4.getTag()) {
						speedUnits.setVisibility(View.INVISIBLE);
						arrow4.setImageResource(R.drawable.ic_add_circle_outline_white_36dp);
						arrow4.setTag(false);
						stub.setVisibility(View.GONE);
					} else {
						speedUnits.setVisibility(View.VISIBLE);
						arrow4.setImageResource(R.drawable.ic_remove_circle_outline_white_36dp);
						arrow4.setTag(true);
						stub.setVisibility(View.VISIBLE);
					}

				}
			});

		}
	}

    // Called from DrawChartTask.onPostExecute once chartAltitudes is filled. The bar's range is 0
    // to size - 1, e.g. 0 to 119 for 120 samples, so progress is a valid chartAltitudes index.
    public void initGraphSeekBar() {
        graphSeekBar = findViewById(R.id.result_graph_seekBar);
        graphSeekBar.setMax(chartAltitudes.size() - 1);
        graphSeekBar.setProgress(graphIndex);
        graphSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress,
                                          boolean fromUser) {
                // Graph moves write mapIndex too but leave the map bar alone; selecting the map
                // tab later runs refreshMapSeekBar, whose setProgress fires the map listener and
                // moves the marker there.
                graphIndex = progress;
                mapIndex = graphIndex;
                float position = mapIndex;

                if (chart != null) {
                    // highlightValue takes the x position and the data set index; 0 is the
                    // altitude set, which DrawChartTask puts first and whose x values are sample
                    // indices.
                    chart.highlightValue(position, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Labels are refreshed only when the finger lifts, not on every progress step.
                refreshGraphPosition(ResultActivity.this);
            }
        });
    }

    public void initGraphLabels() {
        graphLabel1 = findViewById(R.id.result_graph_text1);
        graphLabel2 = findViewById(R.id.result_graph_text2);
    }

    // Called with initGraphSeekBar from DrawChartTask.onPostExecute. Its range is 0 to
    // latLngs.size() - 1, so progress indexes latLngs.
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
                graphIndex = mapIndex;
                // mapIndex and graphIndex hold the same value here, so this one check bounds both.
                // The upper limit comes from altitudes while the index is used on latLngs, so the
                // two lists must be the same length.
                if (graphIndex < altitudes.size() && mapIndex > -1) {
                    // The first move after the map is ready creates the marker at the chosen point
                    // and returns; later moves reposition it. Before the map exists nothing is
                    // drawn.
                    if (selectedMarker == null) {
                        GoogleMap map = ResultActivity.googleMap;
                        if (map != null) {
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(latLngs.get(mapIndex));
                            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
                            selectedMarker = map.addMarker(markerOptions);
                            return;
                        }
                    }
                    if (selectedMarker != null) selectedMarker.setPosition(latLngs.get(mapIndex));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Map labels are refreshed when the finger lifts.
                refreshMapPosition(ResultActivity.this);
            }
        });
    }


    /**
     * Draws the start and end markers and the flight track on the map once the map data is ready.
     */
    public void drawRoute() {
        // Draws only once per activity: skipped while isMapInitialised is set, and also until both
        // googleMap and mapSettings.hasBounds are present, so the caller has to call again after
        // whichever arrives last. routeOptions must already be non-null here.
        if (!isMapInitialised && googleMap != null && mapSettings.hasBounds) {
            // Clearing first removes any marker or line already on the map before the start
            // marker, route and end marker are added.
            googleMap.clear();
            MarkerOptions start = new MarkerOptions();
            MapTrack.Marker startData = mapSettings.startMarker;
            start.title(startData.title);
            start.snippet(startData.snippet);
            start.position(startData.position);
            start.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
            startMarker = googleMap.addMarker(start);
            // Only the start marker's info window is opened.
            startMarker.showInfoWindow();
            // The width and colour are set on routeOptions before googleMap.addPolyline(routeOptions) below,
            // so the options passed to the map already carry them. Keep this order if the steps
            // are moved.
            routeOptions.width(5.0F);
            routeOptions.color(Color.BLUE);
            MarkerOptions end = new MarkerOptions();
            MapTrack.Marker endData = mapSettings.endMarker;
            end.title(endData.title);
            end.snippet(endData.snippet);
            end.position(endData.position);
            end.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
            endMarker = googleMap.addMarker(end);

            routePolyline = googleMap.addPolyline(routeOptions);
            if (mapSettings.hasBounds) {
                try {
                    // Bounds are fitted with 80 px of padding. This overload needs the map view to
                    // have been laid out and throws otherwise; the exception is printed, and the
                    // route stays drawn without the camera move.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(mapSettings.getBounds(), 80));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Set only here, after a full draw, so a call that found the map or bounds missing can
            // be repeated later.
            isMapInitialised = true;
            return;
        }
    }

    /**
     * Only the height is kept, in the static screenHeight.
     */
    public void readScreenSize() {
        // getSize reports the display area available to the app, in pixels.
        final Display display = getWindowManager().getDefaultDisplay();
        final Point point   = new Point();
        display.getSize(point);
        // SectionFragment subtracts the tab, status bar and lower panel heights from this to size
        // the map and graph.
        screenHeight = point.y;
    }

    // Each show method checks its own views, so panels never opened are skipped, but
    // updateMapLabels indexes chartAltitudes, timestamps and latLngs at mapIndex, so the point
    // lists must be loaded before units are toggled.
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
     * On API 23 and later, writing without the runtime permission only sets saveAwaitingPermission, so the save reruns once it is granted, and
     * nothing is saved. On older versions the save always starts.
     */
    public final void checkStoragePermission() {
        PermissionChecker permissionChecker = new PermissionChecker(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionChecker.checkWriteStoragePermission()) {
            saveAwaitingPermission = true;
        } else {
            saveAwaitingPermission = false;
            // The save task reads dataHolder.pointCursor, which is set only once the loader 2
            // route branch has handled points.
            new SaveTrackToFileTask(this).execute(new ContentValues[0]);
        }
    }

    // Called from the details page's onActivityCreated. LoaderManager.initLoader reuses an
    // existing loader with the same id, so a repeat call starts no second query. Loader 1 leads on
    // to onTrackDataLoaded, and loader 6, when it finds a row, to onAltitudeUpdated.
    public void initLoaders() {
        getLoaderManager().initLoader(1, null, this);
        getLoaderManager().initLoader(6, null, this);
    }

    // Runs when the stats row arrives, when the altitude panel is first opened and on unit
    // changes; the null check makes it do nothing until the panel has first been opened.
    public final void showAltitudeDetails() {
        if (detailsViews.altStartView        != null
                    && detailsViews.altEndView        != null
                    && detailsViews.minAltitudeView   != null
                    && detailsViews.maxAltitudeView   != null
                    && detailsViews.altitudeRangeView != null) {
            // IntPair carries the two colours handed to Formatters.setAltitudeText: the panel's
            // accent colour, then gray.
            IntPair colors = new IntPair(
                    ContextCompat.getColor(appContext, R.color.details_altitude_blue),
                    ContextCompat.getColor(appContext, R.color.details_gray));

            Formatters.setAltitudeText(detailsViews.altStartView, colors, dataHolder.altStart, metricUnits);
            Formatters.setAltitudeText(detailsViews.altEndView, colors, dataHolder.altEnd, metricUnits);
            Formatters.setAltitudeText(detailsViews.minAltitudeView, colors, dataHolder.minAltitude, metricUnits);
            Formatters.setAltitudeText(detailsViews.maxAltitudeView, colors, dataHolder.maxAltitude, metricUnits);
            Formatters.setAltitudeText(detailsViews.altitudeRangeView, colors, dataHolder.altitudeRange, metricUnits);
            Formatters.setAltitudeText(detailsViews.altitudeGainView, colors, dataHolder.totalAltitudeGain, metricUnits);
        }
    }

    // Three cases: text that already holds a colon, or is exactly "NA", is shown as it is;
    // anything else gets ":1" appended, so "7" from the stats row becomes "7:1".
    public final void showGlideRatio() {
        if (detailsViews.glideRatioView != null) {
            if (dataHolder.glideRatioText.contains(":")) {
                detailsViews.glideRatioView.setText(String.valueOf(dataHolder.glideRatioText));
            } else if (dataHolder.glideRatioText.equals("NA")) {
                detailsViews.glideRatioView.setText(String.valueOf(dataHolder.glideRatioText));
            } else {
                detailsViews.glideRatioView.setText(dataHolder.glideRatioText + ":1");
            }
        }
    }

    // Distances go through setAltitudeText like altitudes, so they follow the same unit switch;
    // this runs when the distance panel first opens, on unit changes and from
    // onCalculationComplete.
    public final void showDistanceDetails() {
        if (detailsViews.dist3DView           != null
                    && detailsViews.distGroundView    != null
                    && detailsViews.distStartEndView  != null
                    && detailsViews.distVerticalView  != null) {
            IntPair colors = new IntPair(
                    ContextCompat.getColor(appContext, R.color.details_distance_yellow),
                    ContextCompat.getColor(appContext, R.color.details_gray));

            Formatters.setAltitudeText(detailsViews.distStartEndView, colors,
                    dataHolder.distStartEnd, metricUnits);
            Formatters.setAltitudeText(detailsViews.distVerticalView, colors,
                    dataHolder.distVertical, metricUnits);
            Formatters.setAltitudeText(detailsViews.distGroundView, colors,
                    dataHolder.distGround, metricUnits);
            Formatters.setAltitudeText(detailsViews.dist3DView, colors, dataHolder.dist3D,
                    metricUnits);
        }
    }

    // ChartBuildTask.onPostExecute fills the fields read here as follows: pointCount is the number
    // of ascent bars, minTime the longest ascent in seconds, maxTime the total ascent time in
    // seconds, totalDistance the largest single gain and altitudeSum the summed gain.
    public final void showLiftDetails() {
        if (detailsViews.pointCountView       != null
                    && detailsViews.totalDistanceView != null
                    && detailsViews.minTimeView       != null
                    && detailsViews.maxTimeView       != null
                    && detailsViews.altitudeSumView   != null) {
            detailsViews.pointCountView.setText(String.valueOf(dataHolder.pointCount));
            // Durations are stored in whole seconds, so they are turned back into milliseconds for
            // formatDuration, e.g. 95 becomes 95000.
            detailsViews.minTimeView.setText(Formatters.formatDuration(dataHolder.minTime * 1000L));
            detailsViews.maxTimeView.setText(Formatters.formatDuration(dataHolder.maxTime * 1000L));
            IntPair colors = new IntPair(
                    ContextCompat.getColor(appContext, R.color.details_lifts_green),
                    ContextCompat.getColor(appContext, R.color.details_gray));
            Formatters.setAltitudeText(detailsViews.totalDistanceView,
                    colors,
                    (float) dataHolder.totalDistance,
                    metricUnits);
            Formatters.setAltitudeText(detailsViews.altitudeSumView,
                    colors,
                    (float) dataHolder.altitudeSum,
                    metricUnits);
        }
    }

    // Needs all seven speed views from the speed panel; the values come from dataHolder and
    // formatSpeed converts them with the unit flag.
    public final void showSpeedDetails() {
        if (detailsViews.avgGroundSpeedView      != null
                    && detailsViews.maxGroundSpeedView  != null
                    && detailsViews.maxUpSpeedView      != null
                    && detailsViews.maxDownSpeedView    != null
                    && detailsViews.avgDescentSpeedView != null
                    && detailsViews.avg3DSpeedView      != null
                    && detailsViews.max3DSpeedView      != null) {
            detailsViews.maxGroundSpeedView.setText(Formatters.formatSpeed(dataHolder.maxGroundSpeed,
                    metricUnits));
            detailsViews.maxUpSpeedView.setText(Formatters.formatSpeed(dataHolder.maxUpSpeed,
                    metricUnits));
            detailsViews.maxDownSpeedView.setText(Formatters.formatSpeed(dataHolder.maxDownSpeed,
                    metricUnits));
            detailsViews.max3DSpeedView.setText(Formatters.formatSpeed(dataHolder.max3DSpeed,
                    metricUnits));
            detailsViews.avgGroundSpeedView.setText(Formatters.formatSpeed(dataHolder.avgGroundSpeed,
                    metricUnits));
            detailsViews.avgDescentSpeedView.setText(Formatters.formatSpeed(dataHolder.avgDescentSpeed,
                    metricUnits));
            detailsViews.avg3DSpeedView.setText(Formatters.formatSpeed(dataHolder.avg3DSpeed,
                    metricUnits));
            // The first label part follows the unit flag, m or ft, and the second stays s.
            if (metricUnits) {
                speedUnits.setLabels("m", "s");
            } else {
                speedUnits.setLabels("ft", "s");
            }
        }
    }

    // Fills the top of the details page: start date, duration and description from the track row
    // of loader 1, and the 3D distance from dataHolder.
    public final void showDateTime() {
        if (detailsViews.startTimeView        != null
                    && detailsViews.durationView      != null
                    && detailsViews.distanceView      != null
                    && detailsViews.descriptionView   != null) {
            detailsViews.startTimeView.setText(Formatters.formatDate(dataHolder.startTime));
            detailsViews.durationView.setText(Formatters.formatDuration(dataHolder.durationMs));
            detailsViews.distanceView.setText(Formatters.formatDistance(dataHolder.dist3D, metricUnits));
            detailsViews.descriptionView.setText(String.valueOf(dataHolder.description));
        }
    }

    // setProgress fires the seek listener only when the value changes, and that listener
    // highlights the chart; the labels are refreshed in either case.
    public void refreshGraphSeekBar() {
        if (graphSeekBar != null) {
            graphSeekBar.setProgress(graphIndex);
        }
        updateGraphLabels();
    }


    public final void updateGraphLabels() {
        // Only the emptiness of chartAltitudes and timestamps is checked. graphIndex must also lie
        // within chartTimestamps, latitudes and longitudes.
        if (chartAltitudes.size() > 0 && timestamps.size() > 0) {
            if (graphLabel1 == null) {
                graphLabel1 = findViewById(R.id.result_graph_text1);
            }
            // Elapsed time is taken from timestamps, while the clock time is taken from
            // chartTimestamps.
            graphLabel1.setText(new StringBuilder("Relative Altitude: ")
                                          .append(Formatters.formatAltitude(chartAltitudes.get(graphIndex).floatValue(), metricUnits))
                                          .append("\nElapsed Time: ")
                                          .append(Formatters.formatDuration(
                                                  timestamps.get(graphIndex).longValue()
                                                          - timestamps.get(0).longValue()))
                                          .append("\nTime: ")
                                          .append(DateFormat.getTimeInstance(DateFormat.MEDIUM)
                                                          .format(chartTimestamps.get(graphIndex)))
                                          .toString());

            if (graphLabel2 == null) {
                graphLabel2 = findViewById(R.id.result_graph_text2);
            }
            graphLabel2.setText(new StringBuilder("Latitude: ")
                                      .append(
                                            (double) Math.round(latitudes.get(graphIndex).doubleValue() * 1E06)
                                                    / 1E06)
                                      .append("\nLongitude: ")
                                      .append(
                                              (double) Math.round(longitudes.get(graphIndex).doubleValue() * 1E06)
                                                      / 1E06)
                                      .append("\nsample #: ")
                                      .append(graphIndex)
                                      .toString());
        }
    }

    // Used when the map tab is selected, when the map bar is released and after DrawChartTask.
    // setProgress moves the selection marker through the listener when the value changes; the
    // labels are skipped while the bar does not exist.
    public void refreshMapSeekBar() {
        if (mapSeekBar != null) {
            mapSeekBar.setProgress(mapIndex);
            updateMapLabels();
        }
    }

    /**
     * Unlike updateGraphLabels, this has no emptiness check. timestamps, chartAltitudes and latLngs
     * need an entry at mapIndex.
     */
    public final void updateMapLabels() {
        if (mapLabel1 == null) {
            mapLabel1 = findViewById(R.id.result_map_text1);
        }
        // Both the elapsed and the clock time come from timestamps here, whereas updateGraphLabels
        // takes the clock time from chartTimestamps.
        mapLabel1.setText(new StringBuilder("Relative Altitude: ")
                                  .append(Formatters.formatAltitude(chartAltitudes.get(mapIndex).floatValue(), metricUnits))
                                  .append("\nElapsed Time: ")
                                  .append(Formatters.formatDuration(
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

    // Builds the spot menu on the details page. Items are matched by their displayed text,
    // ignoring case, so the strings tested in the listener must stay equal to the adapter's item
    // texts.
    public void setupSpotSpinner(Long spotID) {
        String[] topRowItems = new String[]{"create new spot",
                "find the nearest spot"};
        String[] detachItems = {"detach this spot"};
        spotID.longValue();

        String[] menuItems = {"...", "Create new spot", "find the nearest"};
        for (int i = 0; i < menuItems.length; i++) {
            spotMenuItems.add(menuItems[i]);
        }

        spotMenuAdapter = new SpotMenuAdapter(
                getApplicationContext(),
                R.layout.spinner_line,
                topRowItems,
                detachItems, false);

        firstLineSpinner = findViewById(R.id.firstLineLeft);
        if (firstLineSpinner != null) {
            firstLineSpinner.setAdapter(spotMenuAdapter);
            // Returning false leaves touch handling to the spinner itself.
            firstLineSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v,
                                       MotionEvent event) {
                    return false;
                }
            });
            firstLineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView,
                                           View view,
                                           int position,
                                           long id) {
                    // A spinner reports its initial selection once when laid out, and picking the
                    // item already shown reports nothing, so each real change of choice arrives
                    // here once.
                    if (!spinnerInitialised) {
                        spinnerInitialised = true;
                    } else {
                        String selection = ResultActivity.firstLineSpinner.getSelectedItem().toString();
                        if (selection.equalsIgnoreCase("create new spot")) {
                            // The dialog's location is copied from firstPoint, so this choice
                            // needs the points result to have arrived.
                            spotDialog = new SpotDialog(appContext);
                            spotDialog.activity = ResultActivity.this;
                            spotDialog.location = new LatLng(firstPoint.latitude,
                                                                   firstPoint.longitude);
                            spotDialog.trackId = trackId;
                            spotDialog.listener = spotMenuAdapter;
                            spotDialog.showDialog();
                        } else if (selection.equalsIgnoreCase("find the nearest spot")) {
                            openNearestSpots();
                        } else if (selection.equalsIgnoreCase("detach this spot")) {
                            // Sets this track's spot_id to NULL in the background; on a single-row
                            // update the menu goes back to "..." and leaves detach mode.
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

    // Called by the loader 5 branch after it stores the spot name; nothing more happens here.
    @Override
    public void onTrackLoaded() {
    }

    @Override
    public void onHealingFinished() {
        // Uses the same loader ID 2 that onTrackDataLoaded starts.
        getLoaderManager().initLoader(
                2,
                null,
                this);
    }

    @Override
    public void onOptionSelected() {
        getSupportActionBar().openOptionsMenu();
    }

    // Called from the loader 1 branch after the track row is read. The spinner, expanders and
    // description editor find views on the details page, which exists because that page started
    // loader 1. The spot loader starts only for a positive spotId, and loader 2 then loads the
    // points.
    @Override
    public void onTrackDataLoaded() {
        setupSpotSpinner(Long.valueOf(dataHolder.spotId));
        setupStatsExpanders();
        setupDescriptionEditor();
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
    public void onGlideUpdated() {
        showGlideRatio();
    }

    // Called by the loader 6 branch once the stats row is stored in dataHolder.
    @Override
    public void onAltitudeUpdated() {
        showAltitudeDetails();
        showGlideRatio();
    }

    // Redraws the stats panels that are bound, then starts loader 7, whose rows become yellow
    // waypoint markers when the map is ready.
    @Override
    public void onCalculationComplete() {
        showAltitudeDetails();
        showDistanceDetails();
        showGlideRatio();
        showDateTime();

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
        // spotDialog must already exist, since it is created when "create new spot" is
        // chosen.
        if (requestCode == 222) {
            if (resultCode == Activity.RESULT_OK) {
                double latitude  = data.getDoubleExtra("latitude", 0.0);
                double longitude = data.getDoubleExtra("longitude", 0.0);
                spotDialog.setLocation(new LatLng(latitude, longitude));
            }
        } else if (requestCode == 333 && resultCode == Activity.RESULT_OK) {
            // Request 333 comes back from FindNearestSpots. The menu text changes at once, while
            // SpotUpdateTask writes only for positive ids, so a missing spotID extra (-1) changes
            // the label but not the row.
            String spotName = data.getStringExtra("spotName");
            long spotID = data.getLongExtra("spotID", -1L);
            spotMenuAdapter.defaultText = spotName;
            long rowId = trackId;
            ContentValues values = new ContentValues(2);
            values.put("spot_id", Long.valueOf(spotID));
            values.put("_id", Long.valueOf(rowId));
            new SpotUpdateTask().execute(new ContentValues[]{values});
        }
    }

    /**
     * formatter enclosed class for vertical bar chart formatting, returns the label of an x index
     */
    public class ArrayAxisFormatter implements IAxisValueFormatter {

        public String[] labels;

        public ArrayAxisFormatter(String[] labels) {
            this.labels = labels;
        }

        @Override
        public String getFormattedValue(float value, AxisBase uAxis) {
            // The axis value is truncated to an int and used directly as an index, so it must be
            // between 0 and labels.length - 1.
            // The axis value is truncated to an index, so 2.7 shows labels[2]. A value outside the
            // array throws.
            // The axis value is truncated to an index, so 2.7 selects labels[2]. Values outside
            // the array throw.
            return labels[(int) value];
        }

    }
    /**
     * formatter enclosed class for barchart formatting
     */
    public class DurationAxisFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase uAxis) {
            // Bar values are differences between two timestamps, so the axis value is read in the
            // same unit; the fraction is dropped.
            // The fractional part of the value is dropped before formatting.
            // Axis values arrive as float, so values above 16777216 are no longer exact integers
            // before the cast to long.
            // The cast drops the fraction, so 90.7f becomes 90.
            long time = (long) value;
            return Formatters.formatDuration(time);
        }

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_result);
        densityScale = getApplicationContext().getResources().getDisplayMetrics().density;
        // Screen size and status bar height are read first because SectionFragment's layout pass
        // on the map page uses them to size the map and graph.
        readScreenSize();
        statusBarHeight = getStatusBarHeight();
        getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // The saved unit choice replaces the field's true default.
        metricUnits = Prefs.isMetricUnitsSelected(getApplicationContext());
        appBar = findViewById(R.id.my_appbar);
        toolbar = findViewById(R.id.my_toolbar);
        Toolbar bar = toolbar;
        if (bar != null) {
            setSupportActionBar(bar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The pager creates its page fragments during a later layout pass, so the fields set
        // further down, such as trackId and dataHolder, exist before any page starts the loaders.
        pagerAdapter = new ResultPagerAdapter(getSupportFragmentManager(), this);
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps all three pages alive, so views on any page stay reachable through
        // the activity's findViewById, which the label, seek bar and chart code relies on.
        viewPager.setOffscreenPageLimit(2);
        appContext = getApplicationContext();
        TabLayout tabLayout = findViewById(R.id.tablayout);
        // Views report a height of 0 before their first layout, so this is normally 0 here;
        // SectionFragment overwrites it after the map page is laid out.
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
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Tab 0 replays the pie chart and unlocks the drawer; tabs 1 and 2 lock it closed, with
        // tab 1 refreshing the map position and tab 2 the graph position and replaying the line
        // chart.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                int position = tab.getPosition();
                if (position != 0) {
                    if (position != 1) {
                        if (position == 2) {
                            refreshGraphSeekBar();
                            Chart<?> graph = chart;
                            if (graph != null) {
                                graph.animateX(2000);
                            }
                            // lock the drawer closed
                            drawerHelper.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        }
                    } else {
                        refreshMapSeekBar();
                        drawerHelper.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    }
                } else {
                    Chart<?> graph = timePieChart;
                    if (graph != null) {
                        graph.animateY(3000, Easing.EasingOption.EaseOutBack);
                    }
                    // unlock the drawer
                    drawerHelper.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // On the details page the toolbar scrolls away with the content again and the app
                // bar gets a fresh scrolling behaviour; moving by minus the current translation
                // brings the app bar and pager back to translation 0.
                if (position == 0) {
                    AppBarLayout.LayoutParams toolbarParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
                    // scroll | enterAlways
                    toolbarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                    toolbar.setLayoutParams(toolbarParams);
                    CoordinatorLayout.LayoutParams appBarParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
                    appBarParams.setBehavior(new AppBarLayout.Behavior());
                    appBar.setLayoutParams(appBarParams);
                    appBar.animate().yBy(-appBar.getTranslationY())
                            .setInterpolator(new AccelerateInterpolator(2.0F));
                    viewPager.animate().yBy(-appBar.getTranslationY())
                            .setInterpolator(new AccelerateInterpolator(2.0F));
                } else {
                    // On the map and graph pages both views slide up by the app bar's top plus the
                    // toolbar height, and the toolbar's scroll flags are cleared so it no longer
                    // scrolls.
                    appBar.animate()
                            .yBy(-appBar.getY() - toolbar.getHeight())
                            .setInterpolator(new AccelerateInterpolator(2.0F));
                    viewPager.animate()
                            .yBy(-appBar.getY() - toolbar.getHeight())
                            .setInterpolator(new AccelerateInterpolator(2.0F));
                    // The pager's current height is read before the flag change and then pinned in
                    // its layout params, so it keeps that height rather than being resized by the
                    // app bar change.
                    int height = viewPager.getHeight();
                    AppBarLayout.LayoutParams toolbarParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
                    toolbarParams.setScrollFlags(0);
                    toolbar.setLayoutParams(toolbarParams);
                    ViewGroup.LayoutParams pagerParams = viewPager.getLayoutParams();
                    if (pagerParams.height != height) {
                        pagerParams.height = height;
                        viewPager.requestLayout();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {}
        });
        initGraphLabels();
        // getIntExtra returns the 0 default when rowID is missing or was stored as a long, and
        // every per-track loader then queries id 0.
        trackId = getIntent().getIntExtra("rowID", 0);
        dataHolder = new TrackDetails(this);
        detailsViews = new TrackViews();
        getActionBar();
        drawerHelper = new NavDrawer(this);
        drawerHelper.setUp();
        NavDrawer drawer = drawerHelper;
        // Marks drawer item 2 as the current screen.
        drawer.checkedPosition = 2;
        drawer.checkItem(2);
    }

    // Loader ids select the query: 0 all tracks, 1 this track's row, 2 its points, 4 all spots, 5
    // the linked spot, 6 the track's stats, 7 its waypoints. Per-track queries append trackId to
    // the URI, while loader 5 appends dataHolder.spotId, so it must start after the track row was
    // read. Unknown ids return null.
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        if (id == 0) {
            return new CursorLoader(this, Provider.Contract.TRACK_URI, trackColumns, null, null, null);
        }
        if (id == 6) {
            Uri uri = ContentUris.withAppendedId(Provider.Contract.DETAILS_URI, trackId);
            return new CursorLoader(this, uri, statsColumns, "track_id=?", null, null);
        }
        if (id == 1) {
            Uri uri = ContentUris.withAppendedId(Provider.Contract.TRACK_URI, trackId);
            return new CursorLoader(this, uri, trackColumns, "_id=?", null, null);
        }
        if (id == 2) {
            Uri uri = ContentUris.withAppendedId(Provider.Contract.POINTS_URI, trackId);
            return new CursorLoader(this, uri, pointColumns, "track_id=?", null, null);
        }
        if (id == 3) {
            Uri uri = ContentUris.withAppendedId(Provider.Contract.POINTS_URI, 44L);
            return new CursorLoader(this, uri, pointColumns, "_id=?", null, null);
        }
        if (id == 4) {
            return new CursorLoader(this, Provider.Contract.SPOTS_URI, spotColumns, null, null, null);
        }
        if (id == 5) {
            Uri uri = ContentUris.withAppendedId(Provider.Contract.SPOTS_URI, dataHolder.spotId);
            return new CursorLoader(this, uri, spotColumns, "_id=?", null, null);
        }
        if (id == 7) {
            Uri uri = ContentUris.withAppendedId(Provider.Contract.WAYPOINTS_URI, trackId);
            return new CursorLoader(this, uri, trackLocationProjection, "track_id=?", null, null);
        }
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
        // googleMap and the static views are cleared here so that they do not keep this
        // activity's map and views alive.
        googleMap = null;
        headerTitleView = null;
        firstLineSpinner = null;
        descriptionEdit = null;
        // but the full-screen button is dropped too: the map tab takes a button only while none is set
        fullScreenButton = null;
        isGraphShown = false;
    }

    // Requesting focus also runs the description focus listener, which shows the cursor; the caret
    // goes to the end of the text before the keyboard opens.
    public void onEditDescClicked(View view) {
        descriptionEdit.requestFocus();
        // set cursor on text end
        descriptionEdit.setSelection(descriptionEdit.getText().length());
        showSoftKeyboard(descriptionEdit);
    }

    // Toggles between the map above the lower panel and an enlarged map covering both. For an 800
    // px map over a 400 px panel, enlarging sets the map to 1200 px and hides the panel; restoring
    // sets the panel to 1200 - 800 = 400 px and the map back to 800 px.
    public void onFullScreenMapButtonClick(View view) {
        RelativeLayout.LayoutParams chartLP;
        RelativeLayout.LayoutParams mapLP;

        chartContainer = findViewById(R.id.result_layout_belMap);
        mapContainer = findViewById(R.id.result_layout_withMap);

        chartLP = (RelativeLayout.LayoutParams) chartContainer.getLayoutParams();
        mapLP = (RelativeLayout.LayoutParams) mapContainer.getLayoutParams();

        // The map's measured height is cached on the first click and reused as the normal size
        // afterwards; this needs mapFragment to be set.
        if (mapHeight == 0)
            mapHeight = mapFragment.getView().getMeasuredHeight();

        if (chartContainer.getVisibility() == View.GONE) {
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

    // When the map already spans the whole constraint layout height, its bottom is tied to the top
    // of the first label so the labels show again; otherwise it is tied to the layout's bottom so
    // the map fills the layout.
    public void onFullScreenMapButtonNewClick(View view) {

        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.result_map);
        ConstraintLayout mapConstrainLayout = findViewById(R.id.result_map_tab_const_layout);

        if (mapConstrainLayout.getHeight() == (mapFragment.getView().getHeight())) {
            // full screen: attach map bottom to the top of text1
            ConstraintSet set = new ConstraintSet();
            set.clone(mapConstrainLayout);
            // bottom (4) to top (3)
            set.connect(R.id.result_map, ConstraintSet.BOTTOM, R.id.result_map_text1, ConstraintSet.TOP, 0);
            set.applyTo(mapConstrainLayout);

            fullScreenButton.setImageResource(R.drawable.ic_full_screen_black);

        } else {

            ConstraintSet set = new ConstraintSet();
            set.clone(mapConstrainLayout);
            // bottom (4) to parent bottom (4)
            set.connect(R.id.result_map, ConstraintSet.BOTTOM, R.id.result_map_tab_const_layout, ConstraintSet.BOTTOM, 0);
            set.applyTo(mapConstrainLayout);

            fullScreenButton.setImageResource(R.drawable.ic_full_screen_reverse_black);

        }
    }

    // Smooths one-sample spikes in chartAltitudes. An interior sample changes when it differs from
    // both neighbours by more than 2 and both neighbours lie on the same side of it: 100, 110, 101
    // turns 110 into 100.5 and records 110 in badPoints. Samples are changed in place, so the next
    // step compares against the smoothed value. dataSets and chart must exist, so DrawChartTask
    // has to have run.
    public void onGraphButton2Click(View view) {

        int i = 1;

        while (i < chartAltitudes.size() - 1) {

            double altIm1 = chartAltitudes.get(i - 1);
            double altI = chartAltitudes.get(i);
            double altIp1 = chartAltitudes.get(i + 1);

            // i - (i-1)
            if (Math.abs(altI - altIm1) > 2) {
                // i - (i+1)
                if (Math.abs(altI - altIp1) > 2) {
                    // determine if small/big sample is in the middle
                    if (altIm1 < altI && altIp1 < altI) {
                        badPoints.add(new Entry(i, (float) altI));
                        double newValue = (altIm1 + altIp1) / 2.0;
                        chartAltitudes.set(i, newValue);

                    } else {
                        if (altIm1 > altI && altIp1 > altI) {
                            badPoints.add(new Entry(i, (float) altI));
                            double newValue = (altIm1 + altIp1) / 2.0;
                            chartAltitudes.set(i, newValue);

                        }
                    }
                }
            }
            i++;
        }
        LineDataSet set = new LineDataSet(badPoints, "Bad points");
        set.setDrawValues(false);
        set.setColor(Color.RED);
        set.setCircleColor(Color.RED);
        set.setCircleHoleColor(Color.RED);
        set.enableDashedLine(0f, 5f, 0f);
        // A new red dashed set is appended on every click.
        dataSets.add(set);

        chart.invalidate();
    }

    // Reruns the section analysis: sectionBorders is rebuilt, another border set is appended to
    // dataSets, and a new pie chart and bar chart are created.
    public void onGraphButton3Click(View v) {
        new ChartBuildTask().execute(new ContentValues[0]);
    }

    public void onGraphButtonClick(View view) {

        AppBarLayout.LayoutParams params;

        // scrollFlagsCleared only records which scroll-flag state was applied last. Each click flips
        // between 0 and scroll | enterAlways (5).
        if (!scrollFlagsCleared) {
            params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(0);

            AppBarLayout.LayoutParams toolbarParams = (AppBarLayout.LayoutParams) (((Toolbar) findViewById(R.id.my_toolbar)).getLayoutParams());
            toolbarParams.setScrollFlags(0);

            scrollFlagsCleared = true;

        } else {
            params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            // scroll | enterAlways
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);

            scrollFlagsCleared = false;
        }
    }

    // Example: 250 samples give a step of 12, so index 245 moves to 257 and is clamped to 249.
    public void onGraphButtonFFClick(View view) {
        // jump forward by a twentieth of the samples, at least one
        int step = chartAltitudes.size() / 20;
        int jump = step < 1 ? 1 : step;
        graphIndex += jump;
        if (graphIndex >= chartAltitudes.size()) {
            graphIndex = chartAltitudes.size() - 1;
        }
        // With no samples, graphIndex ends at -1. The seek bar update is skipped, but updateChart
        // still receives -1.
        if (graphSeekBar != null && chartAltitudes.size() > 0) {
            graphSeekBar.setProgress(graphIndex);
            updateGraphLabels();
        }
        updateChart(graphIndex, 0);
    }

    // Steps one sample forward, clamped to the last sample; the chart highlight follows even while
    // the seek bar does not exist.
    public void onGraphButtonNextClick(View view) {
        graphIndex++;
        if (graphIndex >= chartAltitudes.size()) {
            graphIndex = chartAltitudes.size() - 1;
        }
        if (graphSeekBar != null && chartAltitudes.size() > 0) {
            graphSeekBar.setProgress(graphIndex);
            updateGraphLabels();
        }
        updateChart(graphIndex, 0);
    }

    // Steps one sample back, clamped at 0.
    public void onGraphButtonPrevClick(View view) {
        graphIndex--;
        if (graphIndex < 0) {
            graphIndex = 0;
        }
        if (graphSeekBar != null && chartAltitudes.size() > 0) {
            graphSeekBar.setProgress(graphIndex);
            updateGraphLabels();
        }
        updateChart(graphIndex, 0);
    }

	// Mirror of onGraphButtonFFClick: with 250 samples, index 7 moves back by 12 to -5 and is
	// clamped to 0.
	public void onGraphButtonRevClick(View view) {
		int stepSize;
		stepSize = chartAltitudes.size() / 20;
		if (stepSize < 1)
			stepSize = 1;
		graphIndex -= stepSize;
		if (graphIndex < 0)
			graphIndex = 0;
		if (graphSeekBar != null && chartAltitudes.size() > 0) {
			graphSeekBar.setProgress(graphIndex);
			updateGraphLabels();
		}
		updateChart(graphIndex, 0);
	}

	// Map fast-forward; setProgress fires the map listener, which moves the selection marker. With
	// no points mapIndex becomes -1 and only the seek bar update is skipped.
	public void onMapButtonFFClick(View view) {
		int stepSize;
		stepSize = latLngs.size() / 20;
		if (stepSize < 1)
			stepSize = 1;
		mapIndex += stepSize;
		if (mapIndex > latLngs.size() - 1)
			mapIndex = latLngs.size() - 1;

		if (mapSeekBar != null && latLngs.size() > 0) {
			mapSeekBar.setProgress(mapIndex);
			updateMapLabels();
		}
	}

	// Advances only while a later point exists, so the index stays on the last point at most.
	public void onMapButtonNextClick(View view) {
		if (mapIndex < latLngs.size() - 1)
			mapIndex++;

		if (mapSeekBar != null && latLngs.size() > 0) {
			mapSeekBar.setProgress(mapIndex);
			updateMapLabels();
		}
	}

	// Steps back only while above 0.
	public void onMapButtonPrevClick(View view) {
		if (mapIndex > 0)
			mapIndex--;
		if (mapSeekBar != null && latLngs.size() > 0) {
			mapSeekBar.setProgress(mapIndex);
			updateMapLabels();
		}
	}

	// Also asks the toolbar and pager to lay out again, then steps back by a twentieth of the
	// points, at least one.
	public void onMapButtonRevClick(View view) {
		toolbar.requestLayout();
		viewPager.requestLayout();
		int stepSize;
		stepSize = latLngs.size() / 20;
		if (stepSize < 1)
			stepSize = 1;
		mapIndex -= stepSize;
		if (mapIndex < 0)
			mapIndex = 0;
		if (mapSeekBar != null && latLngs.size() > 0) {
			mapSeekBar.setProgress(mapIndex);
			updateMapLabels();
		}
	}

	// Debug: makes the rewind button visible
	public void onMapButtonTest2Click(View view) {
		ImageButton rewindButton = (ImageButton) findViewById(R.id.result_map_buttonRev);
		rewindButton.setVisibility(View.VISIBLE);
	}

	// Debug: each click re-lays out a different view
	public void onMapButtonTest3Click(View view) {
		// test3ClickCount counts clicks here. The first three each re-lay out one view, and later
		// clicks do nothing.
		if (test3ClickCount == 0) {
			toolbar.requestLayout();
			test3ClickCount += 1;
		} else if (test3ClickCount == 1) {
			appBar.requestLayout();
			test3ClickCount += 1;
		} else if (test3ClickCount == 2) {
			viewPager.requestLayout();
			test3ClickCount += 1;
		}
	}

	// Debug: each click runs the next layout experiment
	public void onMapButtonTestClick(View view) {
		chartContainer = (RelativeLayout) findViewById(R.id.result_layout_belMap);
		// testClickStep starts at -2 and advances once per click, so clicks run the
		// branches in order. From 9 on no branch matches, but the counter still grows.
		if (testClickStep == -2) {
			appBar.animate().yBy(-appBar.getY() - toolbar.getHeight())
					.setInterpolator(new AccelerateInterpolator(2));
			viewPager.animate().yBy(-appBar.getY() - toolbar.getHeight())
					.setInterpolator(new AccelerateInterpolator(2));
		} else if (testClickStep == -1) {
			savedPagerHeight = viewPager.getHeight();
			AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) toolbar
					.getLayoutParams();
			lp.setScrollFlags(0);
			toolbar.setLayoutParams(lp);

		} else if (testClickStep == 0) {
			ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
			if (lp.height != savedPagerHeight) {
				lp.height = savedPagerHeight;
				viewPager.requestLayout();
			}
		} else if (testClickStep == 1) {
		} else if (testClickStep == 2) {
			ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
			lp.height = 1134;
			viewPager.requestLayout();
		} else if (testClickStep == 3) {
			chartContainer.requestLayout();
			ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			viewPager.requestLayout();
		} else if (testClickStep == 4) {
			toolbar.setVisibility(View.GONE);
		} else if (testClickStep == 5) {
			toolbar.setVisibility(View.VISIBLE);
		} else if (testClickStep == 6) {
			toolbar.setVisibility(View.GONE);
		} else if (testClickStep == 7) {
			toolbar.setVisibility(View.VISIBLE);
		} else if (testClickStep == 8) {
			toolbar.setVisibility(View.VISIBLE);
		}
		testClickStep++;
	}

	public void onOpenMapClicked(View view) {

		/*
		 * Launch the GetLocationFromMap() activity.
		 */

		Intent intent = new Intent(this, GetLocationFromMap.class);
		// Both fields must hold parseable numbers. Otherwise the input is rejected and the map is
		// not opened.
		try {
			// The parsed numbers go out as double extras named latitude and longitude, with
			// request code 1.
			intent.putExtra("latitude", Double.parseDouble(latitudeInput.getText()
					.toString()));
			intent.putExtra("longitude", Double.parseDouble(longitudeInput.getText()
					.toString()));
		} catch (NumberFormatException e) {
			return;
		}
		startActivityForResult(intent, 1);

	}

	// Home returns false so the event is not consumed here; the other handled items open the units
	// or map dialogs or start a save.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			return false;
		case R.id.settings_units:
			final CharSequence[] units = { "Metric (m, km)", "Imperial (ft, mi)" };

			// The saved unit choice decides which row is preselected: 0 for metric, 1 for
			// imperial.
			final boolean metric = Prefs.isMetricUnitsSelected(this);
			new AlertDialog.Builder(this)
					.setTitle("Units")
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// this code cancels changes
									dialog.dismiss();
								}
							})
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									ListView lw = ((AlertDialog) dialog)
											.getListView();
									Object checkedItem = lw.getAdapter()
											.getItem(
													lw.getCheckedItemPosition());

									// Units change only when the checked row differs from the
									// saved one: with metric saved and the imperial row checked,
									// false is saved and toggleUnits redraws. The preselection
									// means a row is always checked.
									if ((checkedItem.toString()
											.equals(units[0]) && !metric)
											|| ((checkedItem.toString()
													.equals(units[1]) && metric))) {

										// modify changed setting
										Prefs.setMetricUnitsSelected(
												!metric,
												getApplicationContext());
										toggleUnits();
									}
								}
							})
					.setSingleChoiceItems(units, metric ? 0 : 1,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int item) {

								}
							}).create().show();

			return true;
		case R.id.settings_map: {
			// The dialog is preset from this saved map type; on OK the checked radio is mapped to
			// a map type, MAP_TYPE_NORMAL when none matches, which is saved and applied only if it
			// differs. Applying uses googleMap, so the map page must already have its map.
			final int currentType = Prefs.getMapTypeResult(this);
			View dialogView = getLayoutInflater().inflate(
					R.layout.settings_map,
					(ViewGroup) findViewById(R.id.settings_map_root_element));

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Spots - Map Options")

			.setView(dialogView)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										final int which) {
									RadioGroup rg = (RadioGroup) dialogView
											.findViewById(R.id.radio_group_map_type);
									int id = -1;
									if (rg != null) {
										id = rg.getCheckedRadioButtonId();
									}
									int newType = GoogleMap.MAP_TYPE_NORMAL;
									if (id == R.id.radio_basic) {
										newType = GoogleMap.MAP_TYPE_NORMAL;
									} else if (id == R.id.radio_satellite) {

										newType = GoogleMap.MAP_TYPE_SATELLITE;
									} else if (id == R.id.radio_terrain) {

										newType = GoogleMap.MAP_TYPE_TERRAIN;
									} else if (id == R.id.radio_hybrid) {

										newType = GoogleMap.MAP_TYPE_HYBRID;
									}
									if (currentType != newType) {
										// if user has changed MapType
										Prefs.setMapTypeResult(newType,
												getApplicationContext());
										googleMap.setMapType(newType);
									}
								}
							});

			AlertDialog alertDialog = builder.show();
			// Radio buttons are checked after the dialog is shown, from the saved type; a type
			// outside the four cases leaves none checked.
			switch (currentType) {
			case GoogleMap.MAP_TYPE_NORMAL: {
				RadioButton currentBut = (RadioButton) dialogView
						.findViewById(R.id.radio_basic);
				currentBut.setChecked(true);
			}
				break;
			case GoogleMap.MAP_TYPE_SATELLITE: {
				RadioButton currentBut = (RadioButton) dialogView
						.findViewById(R.id.radio_satellite);
				currentBut.setChecked(true);
			}
				break;
			case GoogleMap.MAP_TYPE_TERRAIN: {
				RadioButton currentBut = (RadioButton) dialogView
						.findViewById(R.id.radio_terrain);
				currentBut.setChecked(true);
			}
				break;
			case GoogleMap.MAP_TYPE_HYBRID: {
				RadioButton currentBut = (RadioButton) dialogView
						.findViewById(R.id.radio_hybrid);
				currentBut.setChecked(true);
			}
				break;
			}

			return true;
		}
		case R.id.result_action_save:
			// Starts the GPX save, or records that it waits for the write permission.
			checkStoragePermission();

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		switch (requestCode) {
		case 602:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// On grant the check reruns only if saveAwaitingPermission is set; a denial clears it.
				if (saveAwaitingPermission) {
					checkStoragePermission();
				}
			} else {
				saveAwaitingPermission = false;
			}
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * Shows a soft keyboard to let the user type in values for latitude and
	 * longitude.
	 * 
	 * @param view
	 */
	public void showSoftKeyboard(View view) {
		// The keyboard is requested only if the view actually took focus; SHOW_IMPLICIT marks the
		// request as not made explicitly by the user.
		if (view.requestFocus()) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

    // Highlights x position pos in data set setChartPosType; does nothing while the line chart
    // does not exist, as with ten or fewer points.
    public final void updateChart(float pos, int setChartPosType) {
        Chart<?> value = this.chart;
        if (value != null) {
            value.highlightValue(pos, setChartPosType);
        }
    }

    // Packs the id and text for UpdateDescriptionTask, which writes only for positive ids; with
    // trackId 0 nothing changes in the database.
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
        if (cursor == null) {
            return;
        }
        // Loader 1 reads row values without checking the count. It relies on the cursor
        // holding at least one row after this move.
        cursor.moveToFirst();
        // Duration is first taken as endTime - startTime when both are positive, clamped at 0, and
        // then replaced by the stored length column when that is positive after truncation: a
        // length of 5400000.7 gives 5400000 ms.
        if (loader.getId() == 1) {
            TrackDetails details = this.dataHolder;
            details.trackCursor = cursor;
            Cursor trackCursor = details.trackCursor;
            if (trackCursor != null) {
                details.startTime = trackCursor.getLong(trackCursor.getColumnIndexOrThrow("date"));
                long endDate = details.endTime;
                if (endDate > 0L) {
                    long trackDate = details.startTime;
                    if (trackDate > 0L) {
                        details.durationMs = endDate - trackDate;
                        if (details.durationMs < 0L) {
                            details.durationMs = 0L;
                        }
                    }
                }
                Cursor lengthCursor = details.trackCursor;
                long length = (long) lengthCursor.getDouble(lengthCursor.getColumnIndexOrThrow("length"));
                if (length > 0L) {
                    details.durationMs = length;
                }
                Cursor descriptionCursor = details.trackCursor;
                details.description = descriptionCursor.getString(descriptionCursor.getColumnIndexOrThrow("description"));
                Cursor spotCursor = details.trackCursor;
                // details.activity is this activity, so the callback that follows lands in
                // onTrackDataLoaded.
                details.spotId = spotCursor.getInt(spotCursor.getColumnIndexOrThrow("spot_id"));
                ((TrackCallback) details.activity).onTrackDataLoaded();
            }
        } else if (loader.getId() == 2) {
            // Empty points results are ignored. The first non-empty one goes to the healer; later
            // ones, such as after onHealingFinished calls initLoader for id 2 again, go through
            // the else branch.
            if (cursor.getCount() != 0) {
                if (this.healingPending) {
                    this.healingPending = false;
                    PointsHealer pointHealer = new PointsHealer(this);
                    pointHealer.cursor = cursor;
                    pointHealer.startTime = System.currentTimeMillis();

                    // Healing needs at least 4 rows. Shorter tracks skip the task and go straight
                    // to onProcessingFinished.
                    if (pointHealer.cursor.getCount() >= 4) {
                        PointsHealer.HealTask healTask = pointHealer.new HealTask();
                        healTask.execute(new ContentValues[0]);
                    } else {
                        // With fewer than 4 rows the healer's finish step runs at once on this
                        // thread.
                        pointHealer.onProcessingFinished();
                    }
                } else {
                    // Six columns is the pointColumns projection, so other cursor shapes skip the
                    // route block.
                    if (cursor.getCount() >= 1 && cursor.getColumnCount() == 6) {
                        cursor.moveToFirst();
                        double maxLat = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
                        double maxLng = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
                        this.firstPoint = new LatLng(maxLat, maxLng);

                        // Reverse geocoding of the first point runs in the background, and
                        // StartMarkerListener receives its result.
                        new GeocodeTask(appContext, new StartMarkerListener(this), maxLat, maxLng)
                                .execute(new ContentValues[0]);

                        MapTrack startTrack = this.mapSettings;
                        // The title is "Start: " plus the first row's time in the locale's short
                        // format, and the snippet is emptied.
                        String startText = "Start: " + DateFormat.getTimeInstance(DateFormat.SHORT)
                                .format(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("date"))));
                        LatLng startPoint = this.firstPoint;
                        startTrack.startMarker.setTitle(startText);
                        MapTrack.Marker startMarker = startTrack.startMarker;
                        startMarker.snippet = "";
                        startMarker.setPosition(startPoint);

                        // Bounds use a sample of rows: the first, the last and each row more than
                        // sampleStep past the last sampled one. With 400 rows the step is 20, so
                        // rows 0, 21, 42 and so on are sampled; rows in between still join the
                        // route but not the bounds.
                        int lastSampledPosition = cursor.getPosition();
                        // sample about 20 points of the track for the bounds
                        int sampleStep = cursor.getCount() / 20 >= 1 ? cursor.getCount() / 20 : 1;
                        long defaultDateTime = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
                        this.startTime = defaultDateTime;
                        double minLng = maxLng;
                        double minLat = maxLat;
                        // Every row, sampled or not, is appended to the route line, latLngs,
                        // timestamps and altitudes, keeping those lists index-aligned.
                        while (!cursor.isAfterLast()) {
                            double latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
                            double longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
                            PolylineOptions polylineOptions = this.routeOptions;
                            LatLng latLng = new LatLng(latitude, longitude);
                            polylineOptions.add(latLng);
                            this.latLngs.add(new LatLng(latitude, longitude));
                            this.timestamps.add(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("date"))));
                            this.altitudes.add(Double.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow("altitude"))));

                            if (cursor.getPosition() == 0 || cursor.getPosition() == cursor.getCount() - 1
                                    || cursor.getPosition() > (lastSampledPosition + sampleStep)) {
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
                                lastSampledPosition = cursor.getPosition();
                            }
                            cursor.moveToNext();
                        }
                        // The loop leaves the cursor past the end, so it is moved back to the last
                        // row for the end marker.
                        cursor.moveToLast();
                        double latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
                        double longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));

                        new GeocodeTask(appContext, new EndMarkerListener(this), latitude, longitude)
                                .execute(new ContentValues[0]);

                        MapTrack endTrack = this.mapSettings;
                        String endText = "End: " + DateFormat.getTimeInstance(DateFormat.SHORT)
                                .format(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("date"))));
                        LatLng endPoint = new LatLng(latitude, longitude);
                        endTrack.endMarker.setTitle(endText);
                        MapTrack.Marker endMarker = endTrack.endMarker;
                        endMarker.snippet = "";
                        endMarker.setPosition(endPoint);

                        MapTrack boundsTrack = this.mapSettings;
                        LatLng min = new LatLng(minLat, minLng);
                        LatLng max = new LatLng(maxLat, maxLng);
                        boundsTrack.southWest = min;
                        boundsTrack.northEast = max;
                        boundsTrack.boundsBuilder.include(min);
                        boundsTrack.boundsBuilder.include(max);
                        // hasBounds is set before drawRoute, so the route is drawn now if the map
                        // is ready; otherwise onMapReady's drawRoute call draws it later.
                        this.mapSettings.hasBounds = true;
                        drawRoute();
                        // DrawChartTask runs above 5 rows, but its constructor builds a chart only
                        // above 10, so 6 to 10 rows get toasts and seek bars but no chart.
                        if (cursor.getCount() > 5) {
                            new DrawChartTask(cursor).execute(new Void[0]);
                        }
                    }
                    // The cursor is stored and the speed work started for every non-first points
                    // result, including one the route block skipped.
                    TrackDetails details = this.dataHolder;
                    details.pointCursor = cursor;
                    if (details.pointCursor != null) {
                        details.new SpeedCalculator().execute(new ContentValues[0]);
                    }
                }
            }
        } else if (loader.getId() == 5) {
            // The linked spot's name replaces the menu text and switches the menu to detach mode;
            // an empty name changes nothing.
            if (cursor.getCount() >= 1) {
                String spotName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                if (spotName.length() > 0) {
                    TrackDetails details = this.dataHolder;
                    details.trackName = spotName;
                    ((TrackCallback) details.activity).onTrackLoaded();
                    SpotMenuAdapter adapter = this.spotMenuAdapter;
                    adapter.defaultText = spotName;
                    adapter.setDetachMode(true);
                }
            }
        } else if (loader.getId() == 6) {
            // Stats row: the altitudes go through setters and the gain and glide ratio straight
            // into dataHolder, then onAltitudeUpdated redraws. The glide ratio is read as an int,
            // so its text holds no colon and showGlideRatio appends ":1".
            if (cursor.getCount() >= 1) {
                TrackDetails details = this.dataHolder;
                details.detailsCursor = cursor;
                if (details.detailsCursor != null) {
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
                    int glideRatioInt = glideCursor.getInt(glideCursor.getColumnIndexOrThrow("glideRatio"));
                    details.glideRatioText = String.valueOf(glideRatioInt);
                    ((TrackCallback) details.activity).onAltitudeUpdated();
                }
            }
        } else if (loader.getId() == 7 && cursor.getCount() >= 1) {
            // Waypoint markers are yellow and numbered from 1 by cursor position; if the map is
            // not ready yet, this delivery adds none.
            if (cursor.getCount() >= 1 && cursor.getColumnCount() == 4) {
                cursor.moveToFirst();
                if (googleMap != null) {
                    while (!cursor.isAfterLast()) {
                        double latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
                        double longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
                        GoogleMap map = googleMap;
                        MarkerOptions waypointOptions = new MarkerOptions();
                        waypointOptions.title("Waypoint " + (cursor.getPosition() + 1));
                        waypointOptions.position(new LatLng(latitude, longitude));
                        waypointOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
                        map.addMarker(waypointOptions);
                        cursor.moveToNext();
                    }
                }
            }
        }
    }

    /**
     * Background pass over chartAltitudes and chartTimestamps, which are read as parallel lists indexed by
     * sample. It fills ascentPoints with windowed means, sectionPoints and sectionBorders with section
     * borders, and upTime, downTime and staticTime with summed border-to-border durations.
     */
    public class ChartBuildTask extends AsyncTask<ContentValues, Void, Integer> {

        // DATA variables
        public ArrayList<Entry> ascentPoints = new ArrayList<>();
        /**
         * Border entries at the chart x of the raw extreme near each border, plus 0 and the last
         * sample; kept one-to-one with sectionBorders.
         */
        public ArrayList<Entry> sectionPoints = new ArrayList<>();
        /**
         * Summed milliseconds of border-to-border intervals classed as up, down or static;
         * onPostExecute turns them into pie slices.
         */
        public long upTime = 0, downTime = 0, staticTime = 0;

        /**
         * Linear search over ascentPoints, matching x against getX() truncated to int. Returns 0 when
         * no point sits at x, which a caller cannot tell apart from a real altitude of 0.
         */
        public float altitudeAt(int x) {
            for(int i=0;i<ascentPoints.size();i++){
                if ((int) ascentPoints.get(i).getX() == x) {
                    return ascentPoints.get(i).getY();
                }
            }
            return 0;
        }

        /**
         * Returns the first index of the lowest chartAltitudes value in [x1, x2), x2 excluded;
         * with 5, 3, 3, 7 from 0 to 4 it returns 1. If x2 <= x1 + 1 it returns x1.
         */
        public int minIndexBetween(int x1, int x2) {
            double minValue = chartAltitudes.get(x1);
            int minIndex = x1;
            for (int i = x1 + 1; i < x2; i++) {
                if (chartAltitudes.get(i) < minValue) {
                    minValue = chartAltitudes.get(i);
                    minIndex = i;
                }
            }
            return minIndex;
        }

        /**
         * Altitude change per minute between two mean points, looked up by chart x through
         * altitudeAt, over their chartTimestamps gap: 12 m in 60000 ms gives 12. Equal timestamps
         * give an infinite or NaN value, and NaN fails both the up and down tests, so it counts as
         * static.
         */
        public double speedBetween(int i, int iPlus1) {
            double estimatedSpeed;
            double altDelta = altitudeAt(iPlus1) - altitudeAt(i);
            float timeDelta = chartTimestamps.get(iPlus1) - chartTimestamps.get(i);

            // altitude change per minute
            estimatedSpeed = 1000 * 60 * altDelta / timeDelta;

            return estimatedSpeed;
        }

        /**
         * @param indexLeft  x index on chart of the left point
         * @param indexRight x index on chart of the right point
         * @return index of the max altitude found
         */
        public int indexOfMaxAltitude(int indexLeft, int indexRight) {
            // Same scan as minIndexBetween, for the first highest value in [indexLeft,
            // indexRight).
            double maxDouble = chartAltitudes.get(indexLeft);
            int maxIndex = indexLeft;
            for (int i = indexLeft + 1; i < indexRight; i++) {
                if (chartAltitudes.get(i) > maxDouble) {
                    maxDouble =  chartAltitudes.get(i);;
                    maxIndex = i;
                }
            }
            return maxIndex;
        }

        @Override
        public Integer doInBackground(ContentValues... params) {

            // First pass builds window means. The running sum is rounded to two decimals at every
            // step, and a window closes once more than 20 s have passed since the last one: with a
            // sample every 5 s, the first mean sits at x 5 and covers samples 1 to 5, the next at
            // x 10. Sample 0 and the last sample are summed into no window.
            int i = 0, k = 0;
            double meanValue = 0;
            Long timeLastSection = chartTimestamps.get(0);
            //initial point
            ascentPoints.add(new Entry(0, chartAltitudes.get(0).floatValue()));

            int t;
            for (t = 1; t < chartAltitudes.size() - 1; t++) {
                i++;
                meanValue = ((double) Math.round((chartAltitudes.get(t) + meanValue) * 100)) / 100;
                Long timeCurrent = chartTimestamps.get(t);
                if (timeCurrent - timeLastSection > (20 * 1000)) {
                    // time to add a new meanValue
                    ascentPoints.add(new Entry(t, (float) (meanValue/i)));
                    meanValue = 0;
                    timeLastSection = chartTimestamps.get(t);
                    i = 0;
                }
            }

            //working with a last entry in the array list
            if (i > 0) {
                // After the loop t is size - 1, so the closing mean point sits on the last sample;
                // it takes the unfinished window's mean, or the raw last altitude when that window
                // is empty.
                ascentPoints.add(new Entry(t, (float) (meanValue/i)));
            } else {
                ascentPoints.add(new Entry(t, chartAltitudes.get(t).floatValue()));
            }

            LineDataSet set1 = new LineDataSet(ascentPoints, "Mean vals");
            set1.setDrawValues(false);
            set1.setHighlightEnabled(false);

            set1.setColor(0xFF15ED23);
            set1.setCircleColor(0xFF15ED23);

            set1.setCircleHoleColor(0xFF15ED23);

            set1.enableDashedLine(1f, 5f, 0f);

            LineData lineData = new LineData(set1);

            // The first border is chart x 0, added to both lists so their positions line up.
            sectionPoints.add(new Entry(0, 0f));
            // sectionBorders is the activity's, sectionPoints this task's: a rerun starts both empty
            sectionBorders.clear();
            sectionBorders.add(0);
            // Margins in altitude units: 0.5 for a significant change, and 0.5 / 1.5, about 0.33,
            // for how far the next two means may go past the candidate.
            double error = 0.5, errorLoc = 0.5 / 1.5;

            // Five-mean sliding window around index i; the two older slots both start at mean
            // point 0, and reading points 1 and 2 here needs at least three mean points.
            double meanValueIminus2 = ((double) Math.round(ascentPoints.get(0).getY() * 100)) / 100;
            double meanValueIminus1 = ((double) Math.round(ascentPoints.get(0).getY() * 100)) / 100;
            double meanValueI = ((double) Math.round(ascentPoints.get(1).getY() * 100)) / 100;
            double meanValueIplus1 = ((double) Math.round(ascentPoints.get(2).getY() * 100)) / 100;
            double meanValueIplus2;
            double localPreviousHeight = 0;

            // Each interior mean point is tested three ways: a peak, above both earlier means and
            // over 0.5 above one of them, with neither later mean more than about 0.33 higher and
            // the peak over 0.5 above the last border height; the mirrored trough; or a flat point
            // within 0.5 of that height whose next two means both climb or both fall with one
            // leaving the band. A match records the nearby raw extreme in sectionPoints, the mean
            // point's x in sectionBorders and its height as the new reference.
            for (i = 1; i < ascentPoints.size() - 2; i++) {

                meanValueIplus2 = ((double) Math.round(ascentPoints.get(i + 2).getY() * 100)) / 100;
                if ((meanValueIminus2 < meanValueI) && (meanValueIminus1 < meanValueI)
                        && (((meanValueIminus2 + error) < meanValueI) || ((meanValueIminus1 + error) < meanValueI))) {
                    // local maximum
                    if (meanValueIplus1 <= (meanValueI + errorLoc) && meanValueIplus2 <= (meanValueI + errorLoc)) {
                        // detection of long termed trend UP
                        if (meanValueI > (localPreviousHeight + error)) {
                            // The raw extreme is searched between the neighbouring mean points'
                            // positions. sectionBorders instead records the mean point's own position.
                            int extremeIndex = indexOfMaxAltitude((int) ascentPoints.get(i - 1).getX(), (int) ascentPoints.get(i + 1).getX());
                            sectionPoints.add(new Entry(extremeIndex, chartAltitudes.get(extremeIndex).floatValue()));
                            sectionBorders.add((int) ascentPoints.get(i).getX());
                            localPreviousHeight = ((double) Math.round(ascentPoints.get(i).getY() * 100)) / 100;
                        }
                    }
                } else if ((meanValueIminus2 > meanValueI) && (meanValueIminus1 > meanValueI)
                        && (((meanValueIminus2 - error) > meanValueI) || ((meanValueIminus1 - error) > meanValueI))) {
                    // local minimum
                    if ((meanValueIplus1 >= (meanValueI - errorLoc)) && ((meanValueIplus2 >= (meanValueI - errorLoc))
                            && (meanValueI < localPreviousHeight - error))) {
                        // detection of long termed trend Down
                        int extremeIndex = minIndexBetween((int) ascentPoints.get(i - 1).getX(), (int) ascentPoints.get(i + 1).getX());
                        sectionPoints.add(new Entry(extremeIndex, chartAltitudes.get(extremeIndex).floatValue()));
                        sectionBorders.add((int) ascentPoints.get(i).getX());
                        localPreviousHeight = ((double) Math.round(ascentPoints.get(i).getY() * 100)) / 100;
                    }
                } else if (((meanValueIminus2 < (localPreviousHeight + error)) && (meanValueIminus1 < (localPreviousHeight + error))) &&
                        ((meanValueI < (localPreviousHeight + error)) && meanValueIminus2 > (localPreviousHeight - error) && (meanValueIminus1 > (localPreviousHeight - error))
                                && (meanValueI > (localPreviousHeight - error)))) {
                    // still near the last border height: look for the start of a new trend
                    if (((meanValueIplus1 > meanValueI) && (meanValueIplus2 > meanValueI)) && ((meanValueIplus1 > (localPreviousHeight + error))
                            || (meanValueIplus2 > (localPreviousHeight + error)))) {
                        // start UP+, i-1 is root min...
                        if (sectionBorders.get(sectionBorders.size() - 1) != ascentPoints.get(i - 1).getX()) {
                            int extremeIndex;
                            extremeIndex = minIndexBetween((int) ascentPoints.get(i - 1).getX(), (int) ascentPoints.get(i + 1).getX());
                            sectionPoints.add(new Entry(extremeIndex, chartAltitudes.get(extremeIndex).floatValue()));
                            sectionBorders.add((int) ascentPoints.get(i).getX());
                            localPreviousHeight = ((double) Math.round(ascentPoints.get(i).getY() * 100)) / 100;
                        }
                    } else if (((meanValueIplus1 < meanValueI) && (meanValueIplus2 < meanValueI)) && ((meanValueIplus1 < (localPreviousHeight - error))
                            || (meanValueIplus2 < (localPreviousHeight - error)))) {
                        // start DOWN, i-1 is root max
                        if (sectionBorders.get(sectionBorders.size() - 1) != ascentPoints.get(i - 1).getX()) {
                            int extremeIndex;
                            extremeIndex = indexOfMaxAltitude((int) ascentPoints.get(i - 1).getX(), (int) ascentPoints.get(i + 1).getX());
                            sectionPoints.add(new Entry(extremeIndex, chartAltitudes.get(extremeIndex).floatValue()));
                            sectionBorders.add((int) ascentPoints.get(i).getX());
                            localPreviousHeight = ((double) Math.round(ascentPoints.get(i).getY() * 100)) / 100;
                        }
                    }
                }
                // Shifts the window one mean point to the right.
                meanValueIminus2 = meanValueIminus1;
                meanValueIminus1 = meanValueI;
                meanValueI = meanValueIplus1;
                meanValueIplus1 = meanValueIplus2;
            }


            // Each border adds one entry to both sectionPoints and sectionBorders, from the first at 0
            // to this last one. This keeps position k in both lists referring to the same border.
            sectionPoints.add(new Entry(chartAltitudes.size() - 1, chartAltitudes.get(chartAltitudes.size() - 1).floatValue()));
            sectionBorders.add((int) ascentPoints.get(ascentPoints.size() - 1).getX());

            LineDataSet set3 = new LineDataSet(sectionPoints, "Border Points");
            set3.setDrawValues(false);
            set3.setColor(0xFFDCE0EA);
            set3.setCircleColor(0xFFED4B15);
            set3.setCircleHoleColor(0xFFED4B15);

            set3.enableDashedLine(5f, 5f, 0f);

            // The border set is appended to the shared dataSets, so onPostExecute draws it over
            // the altitude line.
            dataSets.add(set3);

            LineData lineData3 = new LineData(set3);


            ArrayList<Entry> sectionDesciptors = new ArrayList<>();
            for (int s = 0; s < sectionBorders.size(); s++) {
                int index = sectionBorders.get(s);
                double altitude = chartAltitudes.get(index);
                sectionDesciptors.add(new Entry(index,
                        (float) altitude));
            }

            LineDataSet set2 = new LineDataSet(sectionDesciptors, "Sections");
            set2.setDrawCircles(true);
            set2.setDrawValues(false);
            set2.setLineWidth(1f);
            set2.enableDashedLine(2f, 5f, 0f);
            set2.setColor(0xFF848484);
            set2.setCircleColor(0xFF484848);
            set2.setCircleHoleColor(Color.LTGRAY);

            int tmpX, tmpXplus1;
            long dateI, dateIplus1, intervalMS;

            // Speed uses the mean values at sectionBorders positions, while duration uses the
            // timestamps of the raw extremes in sectionPoints at the same k.
            for (k = 0; k < sectionBorders.size() - 1; k++) {
                tmpX = sectionBorders.get(k);
                tmpXplus1 = sectionBorders.get(k + 1);
                dateI = chartTimestamps.get((int) sectionPoints.get(k).getX());
                dateIplus1 = chartTimestamps.get((int) sectionPoints.get(k + 1).getX());
                double meanDeltaAltPerMin = speedBetween(tmpX, tmpXplus1);
                intervalMS = dateIplus1 - dateI;
                // Per-minute thresholds: above 1 counts as up, below -2 as down, and anything from
                // -2 to 1 as static, so -1.5 m per minute is static.
                if (meanDeltaAltPerMin > 1) {
                    upTime = upTime + intervalMS;
                } else if (meanDeltaAltPerMin < -2) {
                    downTime = downTime + intervalMS;
                } else {
                    staticTime = staticTime + intervalMS;
                }
            }


            return null;
        }

        @Override
        public void onPostExecute(Integer data) {
            // Runs on the UI thread, and the line chart gets every set gathered in dataSets. The
            // chart must exist, which DrawChartTask ensures by starting this task only above 10
            // points.
            LineData lineData = new LineData(dataSets);
            chart.setData(lineData);
            chart.invalidate();

            /**
             * Create PIE CHART
             */
            timePieChart = new PieChart(getApplicationContext());
            timePieChart.setUsePercentValues(true);
            timePieChart.setExtraOffsets(0f, 5f, 15f, 0f);
            timePieChart.setDragDecelerationFrictionCoef(0.95f);
            timePieChart.setRotationAngle(-90);
            timePieChart.setRotationEnabled(true);
            timePieChart.setHighlightPerTapEnabled(true);
            timePieChart.setDrawCenterText(true);
            timePieChart.setDrawHoleEnabled(true);
            timePieChart.setHoleColor(Color.TRANSPARENT);
            timePieChart.setTransparentCircleColor(Color.TRANSPARENT);
            timePieChart.setTransparentCircleAlpha(110);
            timePieChart.setHoleRadius(50f);
            timePieChart.setTransparentCircleRadius(61f);
            timePieChart.setCenterText("Altitude Changes Time Distribution");
            timePieChart.setCenterTextColor(0xffeae8e8);
            timePieChart.setCenterTextSize(15);
            List<PieEntry> sliceEntries = new ArrayList<>();
            List<Integer> sliceColors = new ArrayList<>();

            // Each slice is that category's share of the summed time, e.g. up 30, static 10, down
            // 60 give 0.3, 0.1 and 0.6. Zero categories get no slice, and sliceColors is filled in the
            // same order as the entries.
            if (upTime > 0) {
                // The shares sum to 1 whenever any category is positive; with all three at zero
                // the pie has no slices.
                sliceEntries.add(new PieEntry((float) upTime / (float) (upTime + downTime + staticTime), "Up"));
                sliceColors.add(0xffc0ff8d);
            }
            if (staticTime > 0) {
                sliceEntries.add(new PieEntry((float) staticTime / (float) (upTime + downTime + staticTime), "Static"));
                sliceColors.add(0xff8deaff);
            }
            // totalTime collects the durations of ascent sections in the bar loop below.
            long totalTime = 0;
            if (downTime > 0) {
                sliceEntries.add(new PieEntry((float) downTime / (float) (upTime + downTime + staticTime), "Down"));
                sliceColors.add(0xffff8d9e);
            }

            PieDataSet pieDataSet = new PieDataSet(sliceEntries, "Time distribution");

            pieDataSet.setSliceSpace(5f);
            pieDataSet.setColors(sliceColors);

            PieData pieData = new PieData(pieDataSet);
            PercentFormatter percentFormatter = new PercentFormatter();

            for (IPieDataSet set : pieData.getDataSets()) {
                set.setValueFormatter(percentFormatter);
            }
            for (IPieDataSet set : pieData.getDataSets()) {
                set.setValueTextSize(14f);
            }

            for (IPieDataSet set : pieData.getDataSets()) {
                set.setValueTextColor(0xff0a3241);
            }

            timePieChart.setData(pieData);

            // Entry label styling
            timePieChart.setEntryLabelColor(0xff0a3241);

            timePieChart.setContentDescription("");

            timePieChart.getDescription().setEnabled(false);

            FrameLayout layout = (FrameLayout) findViewById(R.id.pie_chart_frame_layout);

            try {

                // The width is MATCH_PARENT; the height is 300 density units, e.g. 600 pixels at
                // densityScale 2.
                layout.addView(timePieChart, ViewGroup.LayoutParams.MATCH_PARENT, (int) ((densityScale * 600.0f) / 2f));

                timePieChart.animateY(3000, Easing.EasingOption.EaseOutBack);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Legend styling
            Legend legend = timePieChart.getLegend();
            legend.setTextColor(0xffdddddd);
            legend.setOrientation(Legend.LegendOrientation.VERTICAL);
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            legend.setXEntrySpace(20f);
            legend.setYEntrySpace(0f);
            legend.setYOffset(0f);

            // END PIE CHART ===========================================================================
            // animated SECTION DURATION CHART -------------------------------------------------------------------------------

            sectionDurationChart = new BarChart(getApplicationContext());
            sectionDurationChart.setExtraOffsets(20f, 20f, 20f, 20f);

            ArrayList<Integer> colors = new ArrayList<>();
            ArrayList<BarEntry> yVals = new ArrayList<>();
            // PREPARE CHART DATA
            // One label per section between two consecutive points; merges only reduce the bar
            // count, so labels never go past the end.
            String xArray[] = new String[sectionPoints.size() - 1];
            // Ascent statistics gathered while building bars: count, summed gain, largest single
            // gain and longest duration, all taken from up sections.
            int pointsOfAscent = 0;
            double totalDiff = 0;
            int state = -11; // 1 going up; 0 going static; -1 going down
            double maxAltitudeGain = 0;
            long maxDuration = 0;

            // The loop reads sectionPoints at i + 1, so sectionPoints must have an entry for every
            // index in sectionBorders; merges remove from both lists together.
            for (int i = 0; i < sectionBorders.size() - 1; i++) {
                int x1 = sectionBorders.get(i);
                int x2 = sectionBorders.get(i + 1);

                // Durations use the timestamps of the raw extremes in sectionPoints, while the
                // section's type comes from the mean heights at the border positions.
                long time1 = chartTimestamps.get((int) (sectionPoints.get(i).getX()));
                long time2 = chartTimestamps.get((int) (sectionPoints.get(i + 1).getX()));

                // find type of section
                double speed = speedBetween(x1, x2);
                int previousState = state;
                if (speed > 1) { // GOING UP
                    // Gain is measured between the raw extremes: 820 at the end and 700 at the
                    // start give 120.
                    double altitudeGain = chartAltitudes.get((int) sectionPoints.get(i + 1).getX()) - chartAltitudes.get((int) sectionPoints.get(i).getX());
                    if (altitudeGain > maxAltitudeGain) maxAltitudeGain = altitudeGain;
                    long sectionDuration = time2 - time1;
                    if (sectionDuration > maxDuration) maxDuration = sectionDuration;
                    totalTime += sectionDuration;
                    totalDiff += altitudeGain;
                    pointsOfAscent++;
                    if (state != 1) {
                        state = 1;
                    }

                } else if (speed < -2) { // GOING DOWN
                    if (state != -1) {
                        state = -1;
                    }

                } else { // GOING STRAIGHT
                    if (state != 0) {
                        state = 0;

                    }

                }

                // same type as the previous section: merge this section into the previous bar
                if (state == previousState) {
                    // Merging drops border i, the one shared with the previous section, from both
                    // lists, so the previous bar now runs from border i - 1 to what was border i +
                    // 1. After i-- the loop resumes at that merged end, and previousState carries
                    // this type forward, so a further section of the same type merges too.
                    sectionBorders.remove(i);
                    sectionPoints.remove(i);
                    // combine the last bar's duration with this section's duration
                    int secondsDuration = (int) (yVals.get(yVals.size() - 1).getY() + (time2 - time1));

                    if (state == 1) {
                        // After the removal, positions i - 1 and i are the merged section's ends,
                        // so the gain covers the whole merged climb; pointsOfAscent-- undoes the
                        // count added for this part, so a merged ascent counts once.
                        double altitudeGain = chartAltitudes.get((int) sectionPoints.get(i).getX()) - chartAltitudes.get((int) sectionPoints.get(i - 1).getX());
                        if (altitudeGain > maxAltitudeGain) maxAltitudeGain = altitudeGain;
                        long sectionDuration = secondsDuration;
                        if (sectionDuration > maxDuration) maxDuration = sectionDuration;
                        pointsOfAscent--;
                    }

                    i--;
                    yVals.remove(yVals.size() - 1);
                    // The replacement keeps the removed bar's x, since yVals.size() after the
                    // removal equals it.
                    yVals.add(new BarEntry(yVals.size(), secondsDuration));
                } else {
                    if (state == 1) {
                        colors.add(0xffc0ff8d);
                        // Labels go at yVals.size(), the x the new bar receives, so
                        // ArrayAxisFormatter finds each bar's label at its own x.
                        xArray[yVals.size()] = "UP";
                    } else if (state == -1) {
                        colors.add(0xffff8d9e);
                        xArray[yVals.size()] = "DOWN";
                    } else {
                        colors.add(0xff8deaff);
                        xArray[yVals.size()] = "STATIC";
                    }

                    // A new bar's height is the section length in milliseconds, e.g. 45000 for 45
                    // s.
                    yVals.add(new BarEntry(yVals.size(), (int) (time2 - time1)));
                }
            }

            // Stored in whole seconds by integer division: a longest ascent of 125900 ms becomes
            // 125.
            dataHolder.minTime = maxDuration / 1000;
            dataHolder.totalDistance = maxAltitudeGain;
            dataHolder.maxTime = totalTime / 1000;
            dataHolder.altitudeSum = totalDiff;
            dataHolder.pointCount = pointsOfAscent;
            showLiftDetails();

            XAxis xAxis = sectionDurationChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setTextColor(0xffdddddd);
            // The axis shows UP, DOWN or STATIC under each bar, read from xArray by bar x;
            // granularity 1 keeps one label per bar.
            xAxis.setValueFormatter(new ArrayAxisFormatter(xArray));
            xAxis.setGranularity(1f);

            sectionDurationChart.getLegend().setEnabled(true);
            sectionDurationChart.getLegend().setTextColor(0xffdddddd);
            sectionDurationChart.getDescription().setEnabled(false);
            sectionDurationChart.setDrawValueAboveBar(true);
            sectionDurationChart.setClickable(false);
            sectionDurationChart.setHighlightPerTapEnabled(false);
            sectionDurationChart.getAxisLeft().setTextColor(0xffdddddd);
            sectionDurationChart.getAxisRight().setTextColor(0xffdddddd);
            sectionDurationChart.getAxisRight().setValueFormatter(new DurationAxisFormatter());
            // Bar values are milliseconds, so a granularity of 1000 keeps left-axis steps to whole
            // seconds.
            sectionDurationChart.getAxisLeft().setGranularity(1000f);
            sectionDurationChart.getAxisLeft().setValueFormatter(new DurationAxisFormatter());

            BarDataSet set1 = new BarDataSet(yVals, "Section Duration");
            // Colours were appended in bar order alongside the labels, so each bar takes its own
            // type's colour.
            set1.setColors(colors);
            set1.setDrawValues(false);
            set1.setHighLightColor(Color.WHITE);
            set1.setHighlightEnabled(false);

            // create a data object with the data sets
            ArrayList<IBarDataSet> barDataSets = new ArrayList<>();
            barDataSets.add(set1);
            BarData barData = new BarData(barDataSets);
            for (IBarDataSet set : barData.getDataSets()) {
                set.setHighlightEnabled(false);
            }

            // set data
            sectionDurationChart.setData(barData);
            // Clears any highlight; together with tap highlighting turned off, the bars are
            // display only.
            sectionDurationChart.highlightValue((Highlight) null);
            sectionDurationChart.setHighlightPerTapEnabled(false);
            sectionDurationChart.setHighlightFullBarEnabled(false);

        }

    }

    /**
     * AsyncTask updating the description of a track in Db
     */
    public class UpdateDescriptionTask extends AsyncTask<ContentValues, String, Integer> {
        @Override
        public Integer doInBackground(ContentValues... dataArray) {
            // The update runs inside a non-exclusive transaction that is committed even when the
            // id is not positive and nothing is written; endTransaction in finally rolls it back
            // if the update throws. The result is the number of changed rows.
            Integer rowsUpdated = 0;

            SQLiteDatabase db = VarioDatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase();
            db.beginTransactionNonExclusive();
            try {

                long trackToUpdate = dataArray[0].getAsLong("_id");
                String descText = dataArray[0].getAsString("description");
                if (trackToUpdate > 0) {
                    ContentValues values = new ContentValues(1);
                    values.put("description", descText);
                    rowsUpdated = VarioDatabaseHelper.getInstance(appContext).getWritableDatabase().update("track", values, "_id = " + trackToUpdate, null);
                }
                VarioDatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase().setTransactionSuccessful();
            } finally {
                VarioDatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase().endTransaction();
            }
            return rowsUpdated;
        }

        @Override
        public void onPostExecute(Integer result) {
        }

    }

    /**
     * AsyncTask adding a spot id to a track in Db
     */
    public class SpotUpdateTask extends AsyncTask<ContentValues, String, Integer> {
        @Override
        public Integer doInBackground(ContentValues... dataArray) {
            // Writes spot_id for the track only when both ids are positive, using the same
            // transaction pattern as UpdateDescriptionTask.
            Integer rowsUpdated = 0;

            SQLiteDatabase db = VarioDatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase();
            db.beginTransactionNonExclusive();
            try {

                long spotId = dataArray[0].getAsLong("spot_id");
                long trackId = dataArray[0].getAsLong("_id");
                if (spotId > 0 && trackId > 0) {
                    ContentValues values = new ContentValues(1);
                    values.put("spot_id", spotId);
                    rowsUpdated = VarioDatabaseHelper.getInstance(appContext).getWritableDatabase().update("track", values, "_id = " + trackId, null);
                }
                VarioDatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase().setTransactionSuccessful();
            } finally {
                VarioDatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase().endTransaction();
            }
            return rowsUpdated;
        }

        @Override
        public void onPostExecute(Integer result) {
            // Exactly one changed row switches the spot menu to detach mode.
            if (result == 1) {
                spotMenuAdapter.setDetachMode(true);
            }

        }

    }

    // Collects the loaded points on a background thread and hands them to GpxExporter when there
    // are at least two.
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
            // Reads dataHolder.pointCursor, so the points must have been loaded; the shared cursor
            // is moved from this background thread.
            cursor = dataHolder.pointCursor;
            cursor.moveToFirst();
            // startTime is the first row's date. A track of one row is not walked, so points stays
            // empty and nothing is exported.
            startTime =  cursor.getLong(cursor.getColumnIndexOrThrow("date"));
            if (cursor.getCount() > 1) {
                while (!cursor.isAfterLast()) {
                    try {
                        double lat = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
                        double lon = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
                        double alt = cursor.getDouble(cursor.getColumnIndexOrThrow("altitude"));
                        long date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
                        // Altitude is truncated to a whole number, 123.9 becoming 123, and each
                        // date is shifted to UTC from the device's default time zone by
                        // Formatters.shiftToUtc. A missing column makes getColumnIndexOrThrow
                        // throw IllegalArgumentException, and that row is skipped.
                        points.add(new TrackPoint(lat, lon, (long) alt, Formatters.shiftToUtc(date, TimeZone.getDefault())));
                    } catch (IllegalArgumentException e) {
                    }
                    cursor.moveToNext();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // The exporter is created only with at least two points, with the activity as its
            // context.
            if (points.size() > 1) {
                GpxExporter saveTask = new GpxExporter((Activity) context, points, startTime);

            }
        }
    }

    public class DetachSpotTask extends AsyncTask {

        public DetachSpotTask() {
        }

        @Override
        public Object doInBackground(Object[] params) {
            // The single parameter is the track id in a Long array, as passed from the spinner.
            Long[] ids = (Long[]) params;

            VarioDatabaseHelper.getInstance(getApplicationContext()).getWritableDatabase().beginTransactionNonExclusive();

            long trackId = ids[0];
            int rows = 0;
            try {
                ContentValues values = new ContentValues(1);
                // Writing NULL to spot_id unlinks the spot. An exception is printed and leaves
                // rows at 0, and with setTransactionSuccessful skipped the transaction rolls back.
                values.putNull("spot_id");
                rows = VarioDatabaseHelper.getInstance(appContext).getWritableDatabase().update("track", values, "_id = " + trackId, null);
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


            // rows comes back as a boxed Integer; only exactly one changed row resets the menu.
            if ((int) result == 1) {
                spotMenuAdapter.defaultText = "...";
                spotMenuAdapter.setDetachMode(false);
            }
        }
    }

    // Turns the points cursor into the chart lists and the altitude data set, then sets up the
    // line chart, both seek bars and, above 10 points, ChartBuildTask.
    public class DrawChartTask extends AsyncTask {

        public Cursor pointsCursor;

        public DrawChartTask(Cursor points) {
            this.pointsCursor = points;
            // The constructor runs on the calling thread, here the loader callback on the UI
            // thread, so the chart view is created there; ten or fewer rows leave chart unchanged
            // and show a toast.
            if (this.pointsCursor.getCount() > 10) {
                chart = new LineChart(getApplicationContext());
                chart.setHardwareAccelerationEnabled(true);
                chart.setBackgroundResource(R.color.transparent);
                chart.getDescription().setEnabled(false);
                chart.getXAxis().setTextColor(-2499618);
                chart.getAxisLeft().setTextColor(-2499618);
                chart.getAxisRight().setEnabled(false);

            } else {
                Toast.makeText(ResultActivity.this, "Not enough track points to draw a chart", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Rows go into latitudes, longitudes, chartTimestamps and chartAltitudes in the same
            // order, one entry per row, so a single index addresses all four.
            pointsCursor.moveToFirst();
            while (!pointsCursor.isAfterLast()) {
                latitudes.add(pointsCursor.getDouble(pointsCursor.getColumnIndexOrThrow("latitude")));
                longitudes.add(pointsCursor.getDouble(pointsCursor.getColumnIndexOrThrow("longitude")));
                chartTimestamps.add(pointsCursor.getLong(pointsCursor.getColumnIndexOrThrow("date")));
                chartAltitudes.add(pointsCursor.getDouble(pointsCursor.getColumnIndexOrThrow("altitude")));
                pointsCursor.moveToNext();
            }
            int pointCount = pointsCursor.getCount();
            labelList = new ArrayList<>();
            for (int i = 0; i < pointCount; i++) {
                // Each label is the time since the first row, e.g. 90000 ms for a row 90 s in.
                labelList.add(Formatters.formatDuration(chartTimestamps.get(i) - chartTimestamps.get(0)));
            }

            // ======================== TRACK ALTITUDE
            ArrayList<Entry> altitudeEntries = new ArrayList<>();
            for (int i = 0; i < chartAltitudes.size(); i++) {
                // X is the row position, not a timestamp, so the axis formatter can map it back
                // into chartTimestamps.
                altitudeEntries.add(new Entry(i, chartAltitudes.get(i).floatValue()));
            }
            // ====================== settings for TRACK graph
            LineDataSet altitudeDataSet = new LineDataSet(altitudeEntries, "Relative Altitude");
            altitudeDataSet.setDrawCircles(false);
            altitudeDataSet.setDrawValues(false);
            altitudeDataSet.setColor(-15230217);
            altitudeDataSet.setLineWidth(2f);
            altitudeDataSet.setHighLightColor(-1424316);
            // A new list holding only the altitude set replaces dataSets, so ChartBuildTask
            // appends to a fresh list.
            dataSets = new ArrayList<>();
            dataSets.add(altitudeDataSet); // add the data set
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            if (chart != null) {
                chart.getXAxis().setValueFormatter(new ElapsedTimeAxisFormatter());
                chart.getXAxis().setGranularity(1f);
                chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTH_SIDED);
                chart.getAxisLeft().setGranularity(0.1f);
                chart.getAxisLeft().setValueFormatter(new AltitudeAxisFormatter()); //Y axis
                Legend mLegend = chart.getLegend();
                mLegend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
                mLegend.setTextColor(-2499618);
                LinearLayout graphLayout = findViewById(R.id.result_graph1);
                TextView noGraphInfo = findViewById(R.id.no_graph_info);
                if (noGraphInfo != null) {
                    noGraphInfo.setVisibility(View.INVISIBLE);
                }
                if (graphLayout != null) {
                    // The chart view's height is graphHeight minus 50 px, e.g. 850 px for 900;
                    // graphHeight must have been computed by the map page's layout pass by then.
                    graphLayout.addView(chart, LinearLayout.LayoutParams.MATCH_PARENT, ResultActivity.graphHeight - 50);
                }
                updateGraphLabels();
                chart.setOnChartValueSelectedListener(new ChartSelectionListener(ResultActivity.this));
            }
            // Seek bars are set up even when no chart was built, so the map position still works
            // for short tracks.
            initGraphSeekBar();
            initMapSeekBar();
            ResultActivity.refreshMapPosition(ResultActivity.this);
            if (pointsCursor.getCount() > 10) {
                (new ChartBuildTask()).execute(new ContentValues[0]);
            } else {
                Toast.makeText(getApplicationContext(), "Not enough track points to perform calculations", Toast.LENGTH_LONG).show();
            }


        }

    }

    // Fragment for one pager page, chosen by the section_number argument 1 to 3. It binds the
    // shared static views and starts the loaders from the details page, and on the map page it
    // requests the map and sizes the map and graph containers once the lower panel is laid out.
    public static class SectionFragment extends Fragment implements OnMapReadyCallback
    {
        
        public RelativeLayout belowMapLayout;
        
        @Override
        public void onMapReady(GoogleMap map)
        {
            
            // Only the first map instance is kept in the static field, and the saved map type is
            // applied only then; onDestroy clears the field for the next activity.
            if (googleMap == null) {
                googleMap = map;
                int mapType = Prefs.getMapTypeResult(appContext);
                
                googleMap.setMapType(mapType);
            }
            
            // The drawRoute call that follows draws the route now if the loader already supplied
            // the bounds; otherwise the loader's own call draws it later.
            googleMap.getUiSettings().setZoomControlsEnabled(true);

            ((ResultActivity)this.getActivity()).drawRoute();

            // The my-location layer is turned on only before API 23 or when either location
            // permission has been granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
            }            
            
            // The three test buttons are hidden once the map is ready; all three must be present
            // in the activity's layout.
            final Button testButton = (Button) getActivity()
                    .findViewById(R.id.result_map_test_button);
            testButton.setVisibility(View.INVISIBLE);
            final Button testButton2 = (Button) getActivity()
                    .findViewById(R.id.result_map_test2_button);
            testButton2.setVisibility(View.INVISIBLE);
            final Button testButton3 = (Button) getActivity()
                    .findViewById(R.id.result_map_test3_button);
            testButton3.setVisibility(View.INVISIBLE);
        }
        
        
        /**
         * Looks up the graph layout through the activity, so the graph page must be inflated; the
         * pager's offscreen limit keeps it so.
         */
        public void setGraphContainerHeight(final int graphHeight) {
            if (graphHeight > 0) {
                
                final LinearLayout graphLayout = (LinearLayout) getActivity()
                        .findViewById(R.id.result_graph1);
                final ViewGroup.LayoutParams params = graphLayout.getLayoutParams();
                params.height = graphHeight;
                graphLayout.requestLayout();
            }
        }
        
        
        /**
         * Same for the map page's container; both setters receive the same graphHeight.
         */
        public void setMapContainerHeight(final int mapHeight) {
            if (mapHeight > 0) {
                
                final RelativeLayout relativeLayoutWithMap = (RelativeLayout) getActivity()
                        .findViewById(R.id.result_layout_withMap);
                
                final ViewGroup.LayoutParams params = relativeLayoutWithMap.getLayoutParams();
                params.height = mapHeight;
                relativeLayoutWithMap.requestLayout();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState)
        {
            View rootView;
            // Picks the page layout from section_number: 1 details, 2 map, 3 graph; any other
            // number shows a placeholder carrying that number.
            if (getArguments().getInt("section_number") == 1) {
                rootView = inflater.inflate(R.layout.result_stats_tab, container, false);
            }
            else if (getArguments().getInt("section_number") == 2) {
                rootView = inflater.inflate(R.layout.result_map_tab_new, container, false);            
            }
            else if (getArguments().getInt("section_number") == 3) {
                rootView = inflater.inflate(R.layout.result_graph_tab, container, false);
            }
            else {
                rootView = inflater.inflate(R.layout.result_fragment_dummy, container, false);
                final TextView textView = (TextView) rootView.findViewById(R.id.section_label);
                textView.setText(Integer.toString(getArguments().getInt("section_number")));
            } 
            return rootView;
        }
        
        
        @Override
        public void onActivityCreated(Bundle savedInstanceState)
        {
            super.onActivityCreated(savedInstanceState);
            
            // The arguments are read without a null check, so a null bundle throws.
            if (getArguments().getInt("section_number") == 1) {
    
                // Binds the static views the activity uses, lets the description wrap onto any
                // number of lines, then starts loaders 1 and 6 now that the details page exists.
                headerTitleView = (TextView) getActivity().findViewById(R.id.trackDate);
                descriptionEdit = (EditText) getActivity().findViewById(R.id.trackDescEditText);
                
                descriptionEdit.setHorizontallyScrolling(false);
                descriptionEdit.setMaxLines(Integer.MAX_VALUE);
                
                firstLineSpinner = (NoDefaultSpinner) getActivity().findViewById(R.id.firstLineLeft);
                
                ((ResultActivity)getActivity()).initLoaders();
    					
            }   

            /**
             * GOOGLE MAP
             */
            else if (getArguments().getInt("section_number") == 2) {
                
                // Found in the child manager, the map is requested directly; otherwise the
                // activity's manager is tried, and a fragment found there is stored in the
                // activity and requested. If neither manager has it, no map is requested.
                MapFragment mapFragment = (MapFragment) (Object) getChildFragmentManager().findFragmentById(R.id.result_map);
                
                if (mapFragment != null) {
                    mapFragment.getMapAsync(this);
                } else {
                    
                    mapFragment = (MapFragment) (Object) getChildFragmentManager().findFragmentById(R.id.result_map);
                    if(mapFragment == null)
                    {
                        mapFragment = (MapFragment)(getActivity().getFragmentManager().findFragmentById(R.id.result_map));
                        
                    }
                    
                    if (mapFragment == null) {
                        mapFragment = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.result_map);
                        
                    } else {
                        
                        ((ResultActivity)getActivity()).mapFragment = mapFragment;
                        mapFragment.getMapAsync(this);        /**
                                                     * Requests the map; if it was ready already,
                                                     * the map-ready callback is called at once.
                                                     */
                    }
                }
                
                /**
                 * AGAIN WE TRY TO GET HEIGHT
                 */
                belowMapLayout = (RelativeLayout) getActivity().findViewById(R.id.result_layout_belMap);

                if (belowMapLayout != null) {
                    // The listener removes itself on its first call, so the sizes are computed
                    // once, after the lower panel has its real size.
                    ViewTreeObserver viewTO = belowMapLayout.getViewTreeObserver();
                    
                    viewTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {    
                         @Override
                        public void onGlobalLayout() {      
                        	belowMapLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        	
                            final TabLayout tabLayout = (TabLayout) getActivity().findViewById(R.id.tablayout);

                            // Overwritten with the tab layout height here, before the height
                            // calculation below uses it.
                            tabLayoutHeight = tabLayout.getHeight();
                            
                            ImageButton graphButtonRev = (ImageButton)getActivity().findViewById(R.id.result_graph_buttonRev);
                            ImageButton graphButtonPrev = (ImageButton)getActivity().findViewById(R.id.result_graph_buttonPrev);
                            ImageButton graphButtonNext = (ImageButton)getActivity().findViewById(R.id.result_graph_buttonNext);
                            ImageButton graphButtonFF = (ImageButton)getActivity().findViewById(R.id.result_graph_buttonFF);

                            // spread the four graph buttons evenly over the screen width
                            int padding = (belowMapLayout.getWidth() - graphButtonRev.getWidth()*4)/8;

                            /**
                             * SET PADDINGS TO BUTTONS
                             */
                            graphButtonRev.setPadding(graphButtonRev.getPaddingLeft() + padding,
                                                  graphButtonRev.getPaddingTop(),
                                                  graphButtonRev.getPaddingRight() + padding,
                                                  graphButtonRev.getPaddingBottom());
                            graphButtonPrev.setPadding(graphButtonPrev.getPaddingLeft() + padding,
                                    graphButtonPrev.getPaddingTop(),
                                    graphButtonPrev.getPaddingRight() + padding,
                                    graphButtonPrev.getPaddingBottom());
                            graphButtonNext.setPadding(graphButtonNext.getPaddingLeft() + padding,
                                    graphButtonNext.getPaddingTop(),
                                    graphButtonNext.getPaddingRight() + padding,
                                    graphButtonNext.getPaddingBottom());
                            graphButtonFF.setPadding(graphButtonFF.getPaddingLeft() + padding,
                                    graphButtonFF.getPaddingTop(),
                                    graphButtonFF.getPaddingRight() + padding,
                                    graphButtonFF.getPaddingBottom());
                            
                            // All heights are pixels: a 1920 screen, 144 tabs, 72 status bar and a
                            // 600 lower panel leave 1104 for the map and graph containers.
                            graphHeight = screenHeight - tabLayoutHeight - statusBarHeight - belowMapLayout.getHeight();
                            setMapContainerHeight(graphHeight);
                            setGraphContainerHeight(graphHeight);
                        }    
                        } );
                }

                if (fullScreenButton == null) {
                    fullScreenButton = (ImageButton) getActivity().findViewById(R.id.fullScreenMapButton);
                }
            }
        }
        
        @Override
        public void onAttach(Context context)
        {
            super.onAttach(context);
            Activity activity = (Activity) context;
        }
    }
    
    // Supplies the three pages as SectionFragments numbered position + 1 and titles them from
    // string resources in upper case.
    public class ResultPagerAdapter extends FragmentPagerAdapter
    {
        public ResultPagerAdapter(final FragmentManager fm, final Context c)
        {
            super(fm);
        }
        
        @Override
        public Fragment getItem(final int position)
        {
            // A new fragment is created whenever the pager asks; section_number is the position
            // plus 1, so positions 0 to 2 become pages 1 to 3.
            final Fragment f = new SectionFragment();
            final Bundle args = new Bundle();
            args.putInt("section_number", position + 1);
            f.setArguments(args);
            return f;
        }
        
        @Override
        public int getCount()
        {
            return 3;
        }
        
        @Override
        public CharSequence getPageTitle(final int position)
        {
            // Titles are upper-cased in the default locale; positions outside 0 to 2 get null.
            switch (position)
            {
                case 0:
                    return getString(R.string.results_tab_details).toUpperCase(Locale.getDefault());
                    
                case 1:
                    return getString(R.string.results_tab_map).toUpperCase(Locale.getDefault());
                    
                case 2:
                    return getString(R.string.results_tab_graph).toUpperCase(Locale.getDefault());
            }
            return null;
        }

        /**
         * Left empty, so a page the pager drops is not detached or destroyed; with the offscreen
         * limit of 2 and three pages, no page is dropped anyway.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }        
        
    }

}
