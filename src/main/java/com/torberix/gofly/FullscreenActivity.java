/*
 * Runs the flight screen: a map with the track polyline and waypoint markers, a gauge panel that
 * slides in from the top, and navigation drawers, all turned into metric or imperial text from
 * location, distance and altitude callbacks sent by a shared TrackRecorder. onCreate checks Play
 * services and the location permission and asks for the map asynchronously; onMapReady then
 * installs the polyline and the map listeners, and onStart starts the sensors. When the screen
 * stops while recording, the recording is handed to SensorService with a STOP receiver registered,
 * and onResume takes it back through restoreTrack, deferred with restorePending until a map
 * exists. Settings dialogs write into the "VarioPref" preferences and ask the recorder to re-read
 * them. While trackingRunning is true, a background timer thread posts to timerHandler about once
 * a second to recompute the glide ratio.
 */
package com.torberix.gofly;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torberix.MainApplication;
import com.torberix.archive.ArchiveActivity;
import com.torberix.gallery.GalleryActivity;
import com.torberix.gofly.beta.R;
import com.torberix.spots.SpotsActivity;
import com.torberix.tutorial.TutorialActivity;
import com.torberix.units.Units;
import com.torberix.utils.LocaleWrapper;
import com.torberix.utils.Formatters;

import app.animation.ConfirmResetListener;
import app.animation.DialogDismissListener;
import app.animation.DrawerExpandableAdapter;
import app.animation.DrawerStateListener;
import app.animation.ElevationChartView;
import app.animation.ExitDialogListener;
import app.animation.ExpandableChildClickListener;
import app.animation.ExpandableGroupClickListener;
import app.animation.FabClickListener;
import app.animation.FullscreenHideRunnable;
import app.animation.FullscreenTouchListener;
import app.animation.GaugeLayoutListener;
import app.animation.ListItemLogListener;
import app.animation.NavItemClickListener;
import app.animation.SecondaryItemClickListener;
import app.animation.TrackRecorder;
import app.animation.TtsInitListener;
import app.animation.VarioGaugeView;
import app.animation.Waypoint;
import app.device.LayoutSpec;
import app.device.LocationCallback;
import app.device.Prefs;
import app.device.RestrictionChecker;
import app.device.VibratorHelper;
import app.drawer.DrawerAdapter;
import app.drawer.DrawerItem;
import app.gps.FusedLocationProvider;
import app.gps.GpsTracker;
import app.location.PolylineCallback;
import app.location.ScaleBarView;
import app.location.TrackPointLoader;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Main flight screen: map, gauges, waypoints and track recording. onMapReady() receives the map once it is
 * ready. LocationCallback brings fixes and sensor values. PolylineCallback brings track points
 * loaded back from storage.
 */
public class FullscreenActivity extends Activity implements OnMapReadyCallback, LocationCallback, PolylineCallback {

  static {
    new LatLng(43.57, 7.085);
    new LatLng(44.127639, 7.295103);
    new LatLng(42.805, 9.34);
    new LatLng(43.56775, 7.08);
    new LatLng(43.5693, 7.083);
    new LatLng(43.57, 7.085);
    new LatLng(43.5703, 7.088);
    new LatLng(43.565, 7.092);
    new LatLng(51.510278, -0.130278);
    new LatLng(51.51197, -0.1228);
    new LatLng(51.51, -0.134444);
    new LatLng(51.507, -0.122);
    new LatLng(51.5073, -0.12755);
  }

  /**
   * Constant names serve as preference keys through toString(); in this activity
   * metricUnitsSelected and soundEnabled are read that way from prefs.
   */
  public enum PrefKey {
    mapType,
    soundEnabled,
    vibrationEnabled,
    curVolume,
    metricUnitsSelected,
    lastLocationLatitude,
    lastLocationLongitude,
    bigCurrentPositionMarker
  }

  /**
   * Transitions made in this class: onCreate sets ZERO, then REQ_OK when Play services and the
   * permission are both present; onMapReady sets WAITING_FOR_GPS; onRecordingStarted sets
   * RECORDING; stopTracking sets FINISHED; onMainButtonClick steps MAP_READY to WAITING_FOR_GPS,
   * THREE to RECORDING, and RECORDING through FINISHED back to MAP_READY.
   */
  public enum TrackState {
    ZERO,
    REQ_OK,
    MAP_READY,
    WAITING_FOR_GPS,
    THREE,
    GPS_FIXED,
    RECORDING,
    FINISHED
  }

  /**
   * Static, so the value outlives a single activity instance, but onCreate resets it to ZERO;
   * onBackPressed treats RECORDING as a running track.
   */
  public static TrackState trackState;
  public boolean isTransitioning;
  public ArrayList<DrawerItem> drawerItems;
  public ArrayList<DrawerItem> drawerItemsThird;
  /**
   * Comes from TrackRecorder.getInstance in initSensors and is set back to null in onDestroy, so
   * many callers check it for null first.
   */
  public TrackRecorder trackRecorder;
  public DrawerAdapter drawerAdapter;
  public DrawerAdapter drawerAdapterThird;
  public DrawerLayout mDrawerLayout;
  public TextToSpeech tts;
  public ListView drawerList1;
  public ExpandableListView drawerExpList2;
  /**
   * Wall-clock milliseconds at the start of recording; restoreTrack uses it to put the chronometer
   * back at the elapsed flight time.
   */
  public long startTimestamp;
  public ListView drawerList4;
  public DrawerExpandableAdapter expListAdapter;
  public LinearLayout leftDrawer;
  public RestrictionChecker restrictionChecker;
  /**
   * Created once in onMapReady and stays null before that; onPolylineReady checks it, while
   * onRecordingStarted, onLocationReceived and onStart use it directly and so need the map to be
   * ready.
   */
  public Polyline polylineRef;
  public AudioManager audioManager;
  public ElevationChartView verticalGraph;
  public VarioGaugeView gaugeView;
  /**
   * First holds the 100 dp gauge placement in onCreate, then is replaced with the elevation
   * chart's placement when recording starts.
   */
  public RelativeLayout.LayoutParams graphLayoutParams;
  /**
   * Created in each onStart; pollRunnable reposts itself through it and onStop removes that
   * callback.
   */
  public Handler uiHandler;
  public Toast toast;
  public TextView elevView;
  public TextView speedView;
  public TextView groundSpeedView;
  public Chronometer chronometer;
  public TextView distanceView;
  public TextView bearingView;
  public TextView waypointLabel;
  public TextView distToWaypointView;
  public TextView glideRatioView;
  public SharedPreferences prefs;
  public Button startButton;
  public ImageView arrowImage;
  public SharedPreferences.Editor prefsEditor;
  public TextView elevUnitView;
  public TextView distanceUnitView;
  public TextView distToWaypointUnitView;
  public String[] navTitles;
  public TypedArray navIcons;
  public boolean showMenuLabels = true;
  public String logTag = "FlyActivity";
  public int animDuration = 500;
  public int fabAnimDuration = 500;
  /**
   * Set once labelRunnable has been scheduled or has run, so showWaypointHint does not queue it
   * again.
   */
  public boolean labelShown = false;
  public float totalAltGain = 0;
  /**
   * Starts true, so the shared value view begins with total altitude gain; labelRunnable sets it
   * false and showWaypointHint sets it back to true.
   */
  public boolean showDistToWaypoint = true;
  public FloatingActionButton fab = null;
  public RelativeLayout topLayout = null;
  public ScaleBarView scaleBar = null;
  public int testOffsetX = 0;
  public int testOffsetY = 0;
  /**
   * Takes the raw altitude, not the relative one, at the end of every onAltitudeChanged call.
   */
  public float prevAltitude = 0;
  public int expectedAltitude = 400; //[m]
  /**
   * Starting at -1 lets the first onDistanceUpdate pass the 5-second gap test for any real
   * timestamp.
   */
  public long lastDistanceTime = -1;
  /**
   * Horizontal distance and relative altitude of the last accepted distance sample, truncated to
   * int; onDistanceUpdate takes its deltas from these.
   */
  public int lastPixelX = 0;
  public int lastPixelY = 0;
  public GoogleMap googleMap = null;
  /**
   * Points of the drawn track, handed whole to polylineRef.setPoints; onPolylineReady can replace
   * the list object itself with a loaded one.
   */
  public List<LatLng> pathPoints = new ArrayList<LatLng>();
  public List<Long> pathTimes = new ArrayList<Long>();
  public List<Float> pathSpeeds = new ArrayList<Float>();
  public ImageButton scaleButton = null;
  public ImageButton fullScreenMapButton = null;
  public ImageButton gpsFixedIcon = null;
  public boolean bigMarker = false;
  public boolean rotateMap = false;
  /**
   * Latest position received, or null before the first one; pollRunnable, waypoint distance,
   * marker snippets and stopTracking all read it.
   */
  public Location lastLocation = null;
  /**
   * When the previous position did not come from the fused provider, onLocationReceived replaces
   * the last path point instead of appending after it.
   */
  public boolean lastUseFused = false;
  /**
   * Restored in loadPreferences from strings that onDestroy writes, with "5.0" as the default, and
   * used as the first camera position in onMapReady.
   */
  public double lastLatitude = 0;
  public double lastLongitude = 0;
  /**
   * loadPreferences overwrites this default and uses TERRAIN when no map type is stored.
   */
  public int mapType = GoogleMap.MAP_TYPE_NORMAL;
  public Marker startMarker = null;
  public Marker endMarker = null;
  public Marker latestMarker = null;
  public Marker waypointMarker = null;
  public float verticalSpeed = 0;
  public float relativeAltitude = 0;          //[meters]
  public double distanceTravelled = 0;
  public double horizontalDistance = 0;
  public float bearing = 0;
  public float glideRatio = 0;
  public boolean hasLocationPermission = false;
  /**
   * Arms recording on the next position: onLocationReceived appends points while it is set (once a
   * previous position exists), onStop keeps the sensors going through SensorService, and
   * onRecordingStarted or onStart clears it.
   */
  public boolean startOnFix = false;
  // set when a recording returns from SensorService before the map is ready
  public boolean restorePending = false;
  /**
   * Set true by initSensors after the recorder is attached.
   */
  public boolean initialized = false;
  /**
   * pollRunnable blanks the ground speed once the last position is older than this many
   * milliseconds.
   */
  public int gpsTimeoutMs = 2000;
  public boolean forceGpsAltitude = false;
  public TextView testTotalAltGainView = null;
  public TextView testAccelerationView = null;
  public String prefName = "VarioPref";
  /**
   * Index 0 holds the GPS group and index 1 the waypoint group; initExpandableData and
   * handleWaypointAction reach them by these positions.
   */
  public ArrayList<String> groupNames = new ArrayList<String>();
  public HashMap<String, List<String>> groupChildren = new HashMap<String, List<String>>();
  /**
   * Keyed by group name: null for GPS and the current waypoint count for the waypoint group,
   * updated each time a waypoint is added or removed.
   */
  public HashMap<String, Object> groupCounters = new HashMap<String, Object>();

  {
    new ArrayList<>();
  }

  /**
   * Armed by the first waypoint drawer item and consumed by the next map click, which then places
   * one waypoint.
   */
  public boolean addingWaypoint = false;
  /**
   * Ordered as placed; currentWaypointIndex selects the target, and an index equal to the size
   * means no target remains.
   */
  public List<Waypoint> waypoints = new ArrayList<>();
  public Location targetLocation = null;
  public int currentWaypointIndex = 0;
  public int counterValue = 0;
  /**
   * Metres; a position closer than this to the target counts as reaching it.
   */
  public float waypointRadius = 50;
  public boolean soundEnabled = false;
  public boolean vibrationEnabled = true;
  public int volume = 0;
  public boolean metricUnits = true;
  public boolean groundSpeedPerHour = true;
  /**
   * Pixel sizes of the elevation chart; chartWidth is replaced at recording start by the screen
   * width left beside the gauge.
   */
  public int chartHeight = 200;
  public int chartWidth = 500;
  /**
   * Defaults only; loadPreferences overwrites both sample counts from the stored settings.
   */
  public int bigArrowSamples = 120;
  public int smallArrowSamples = 24;
  public Bitmap graphBitmap;

  {
    new Path();
    // Instance initializers run in textual order, so this block sees chartWidth = 500 and chartHeight
    // = 200. Moved above those fields, it would see 0 for both, and Bitmap.createBitmap throws on
    // a zero size.
    graphBitmap = Bitmap.createBitmap(chartWidth, chartHeight, Bitmap.Config.ARGB_8888);
    new Canvas(graphBitmap);
    new Paint(Paint.ANTI_ALIAS_FLAG);
  }

  /**
   * Handler() binds to the looper of the thread that builds the activity, the main thread.
   * Messages sent from the timer thread are therefore handled on the UI thread, where views may be
   * touched. It also runs hideUiRunnable, which onDestroy removes from it.
   */
  public Handler timerHandler = new Handler() {
    // The message carries nothing; each one, about once a second from the timer thread, just
    // triggers a glide ratio update on the UI thread.
    @Override
    public void handleMessage(Message msg) {

      updateGlideRatio();
    }
  };

  /**
   * Loop condition of the timer thread; startTimerThread sets it before starting the thread, and
   * stopTracking or the main button clears it.
   */
  public AtomicBoolean trackingRunning = new AtomicBoolean(false);
  /**
   * onMapReady sets width 5 and blue on these options before adding the single polyline.
   */
  public PolylineOptions polylineOptions = new PolylineOptions();

  /**
   * The navigation bar is hidden only on devices without a permanent menu key or a back key. The
   * runnable then reschedules itself every 4 s until onDestroy.
   */
  public Runnable hideUiRunnable = new Runnable() {
    @Override
    public void run() {
      // A device counts as having navigation keys if it reports a permanent menu key or a back
      // key.
      boolean hasNavKeys = ViewConfiguration.get(getApplicationContext()).hasPermanentMenuKey()
      || KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
      if (!hasNavKeys) {
        getWindow().getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
      }
      // Reposting from inside run keeps the loop going; onDestroy removes the pending post from
      // timerHandler.
      postUiHideDelayed();
    }
  };

  /**
   * When tracking is stopped through this receiver, fab is grown back if it was shrunk.
   * onStop registers it for the "STOP" broadcast while the recording goes on in SensorService.
   */
  public BroadcastReceiver stopReceiver = new BroadcastReceiver () {
    @Override
    public void onReceive(Context context, Intent intent) {
      stopTracking();
      if (fab.getScaleX() < 1.0f) {
        toggleFlyButtonAnim();
      }

    }
  };

  /**
   * Checks every 2 s whether the last position is stale. Example: a position timed 2500 ms ago
   * exceeds the 2000 ms limit, so ground speed shows "--".
   */
  public Runnable pollRunnable = new Runnable() {
    @Override
    public void run() {
      if (lastLocation != null) {
        // Both Location.getTime and currentTimeMillis are wall-clock milliseconds, so the
        // difference is the age of the position.
        long elapsed = System.currentTimeMillis() - lastLocation.getTime();
        if (elapsed > gpsTimeoutMs ) {
          clearGroundSpeed();
        }
      }
      // Reposts on uiHandler; onStop removes it, and onStart starts it again with a direct run
      // call.
      uiHandler.postDelayed(pollRunnable, 2000);
    }
  };

  /**
   * Alternates the shared value view: with the flag true it swaps in the waypoint-distance label,
   * queues itself 2 s later and clears the flag so updateWaypointDistance writes there; with the
   * flag false it hands back to showWaypointHint.
   */
  public Runnable labelRunnable = new Runnable() {
    public void run() {
      if (showDistToWaypoint) {
        waypointLabel.setText(R.string.label_dist_to_waypoint);
        labelShown = true;
        // Queued on the label view itself, so it runs on the UI thread.
        waypointLabel.postDelayed(labelRunnable, 2000);
        showDistToWaypoint = false;
        updateWaypointDistance();
      } else {
        showWaypointHint();
      }
    }
  };

  /**
   * Static bridges let helper listener classes, which receive the activity, reach these instance
   * methods.
   */
  public static void showHowToUse(FullscreenActivity activity) {
    activity.showHowToUse();
  }

  public static void postUiHideDelayed(FullscreenActivity activity) {
    activity.postUiHideDelayed();
  }

  /**
   * Goes through callSuperOnBackPressed to reach Activity.onBackPressed directly, skipping this
   * class's override and its exit dialog.
   */
  public static void superOnBackPressed(FullscreenActivity activity) {
    activity.callSuperOnBackPressed();
  }

  /**
   * Order matters here: views and drawers are built first, then preferences (which need
   * audioManager), and only then the vibrator check and unit labels that depend on the loaded
   * values.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // FLAG_KEEP_SCREEN_ON keeps the display awake for as long as this window is visible.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    if (savedInstanceState != null) {
      savedInstanceState.getBoolean("FromNotification", false);
    }
    checkIntent();

    setContentView(R.layout.activity_fullscreen);

    // Resets the static state left by any earlier instance.
    trackState = TrackState.ZERO;
    // Sets hasLocationPermission at once only when it is already granted or the platform is older
    // than API 23; otherwise the answer arrives later in onRequestPermissionsResult.
    checkLocationPermission();
    boolean googlePlayServicesAvailable;
    // Each failing status code gets its own toast, and any failure blocks the map request below.
    int googlePlayAvailabilityStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
    if (googlePlayAvailabilityStatus != ConnectionResult.SUCCESS) {
      if (googlePlayAvailabilityStatus == ConnectionResult.INTERNAL_ERROR) {
        Toast.makeText(getApplicationContext(),
          "Google play services - INTERNAL_ERROR", Toast.LENGTH_SHORT).show();
      } else if (googlePlayAvailabilityStatus == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
        Toast.makeText(getApplicationContext(),
          "Google play services - SERVICE_VERSION_UPDATE_REQUIRED", Toast.LENGTH_SHORT).show();
      } else if (googlePlayAvailabilityStatus == ConnectionResult.SERVICE_DISABLED) {
        Toast.makeText(getApplicationContext(),
          "Google play services - service disabled", Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(getApplicationContext(),
          "Google play service ERROR", Toast.LENGTH_SHORT).show();
      }
      googlePlayServicesAvailable = false;
    } else {
      googlePlayServicesAvailable = true;
    }

    // Without permission at this point, onRequestPermissionsResult requests the map later once
    // access is granted.
    if (googlePlayServicesAvailable && hasLocationPermission) {
      trackState = TrackState.REQ_OK;

      ( (MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    // topLayout is null only on an instance's first pass, so the gauge view is added once.
    if (topLayout==null) {
      topLayout = (RelativeLayout) findViewById(R.id.topLayout);
      gaugeView = new VarioGaugeView(this, 200, 200, smallArrowSamples,bigArrowSamples);
      // 100 dp in pixels. Example: density 2.0 gives 200 px.
      int graphSize = (int) (getResources().getDisplayMetrics().density * 100); // 100dp
      graphLayoutParams = new RelativeLayout.LayoutParams(graphSize, graphSize);
      graphLayoutParams.addRule(RelativeLayout.BELOW, R.id.topLayoutGauges);
      graphLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
      topLayout.addView(gaugeView, graphLayoutParams);

      // Offsets the panel up by its current height and hides it; showTopLayout and hideTopLayout
      // choose their direction from the sign of getY().
      topLayout.setY(topLayout.getY() - topLayout.getHeight());
      topLayout.setVisibility(View.INVISIBLE);

      topLayout.bringToFront();
      topLayout.requestLayout();
      topLayout.invalidate();

      topLayout.getViewTreeObserver().addOnGlobalLayoutListener(new GaugeLayoutListener(this));
    }

    fab = (FloatingActionButton) findViewById(R.id.fab);

    // A one-element array is passed by reference, so any change FabClickListener makes to
    // clicks[0] stays visible to every holder of the array.
    int[] clicks = {0};
    fab.setOnTouchListener(new FullscreenTouchListener(this));
    fab.setOnClickListener(new FabClickListener(this, clicks));

    // Starts each new activity with empty path lists.
    clearPath();

    // initGroups must run first: initExpandableData reads groupNames.get(0) and get(1), which
    // throw IndexOutOfBoundsException on an empty list.
    initGroups();
    initExpandableData();

    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    drawerList1 = (ListView) findViewById(R.id.drawerList1);
    drawerExpList2 = (ExpandableListView) findViewById(R.id.drawerExpList2);
    drawerList4 = (ListView) findViewById(R.id.drawerList4);

    // load slide menu items
    navTitles = getResources().getStringArray(R.array.nav_drawer_menu1_items);
    navIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

    // Title and icon are paired by index 0 to 3, so both resource arrays need at least four
    // entries; getResourceId returns -1 when an icon is missing.
    drawerItems = new ArrayList<DrawerItem>();
    drawerItems.add(new DrawerItem(navTitles[0], navIcons.getResourceId(0, -1)));
    drawerItems.add(new DrawerItem(navTitles[1], navIcons.getResourceId(1, -1)));
    drawerItems.add(new DrawerItem(navTitles[2], navIcons.getResourceId(2, -1)));
    drawerItems.add(new DrawerItem(navTitles[3], navIcons.getResourceId(3, -1)));

    drawerAdapter = new DrawerAdapter(getApplicationContext(), drawerItems);
    drawerList1.setAdapter(drawerAdapter);
    // Position 3 stands for this screen; onDrawerItemClick re-checks it whenever another entry is
    // refused.
    drawerList1.setItemChecked(3,true);

    // The adapter receives counterValue and the groupCounters map, which later waypoint changes
    // update.
    expListAdapter = new DrawerExpandableAdapter(this,groupNames,groupChildren,counterValue,groupCounters);
    drawerExpList2.setAdapter(expListAdapter);
    DisplayMetrics displaymetrics = new DisplayMetrics();
    this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

    // The relative indicator-bounds call exists from API 18; older devices take absolute bounds.
    // Example: density 2.0 puts the indicator from 24 to 72 px.
    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2) {
      drawerExpList2.setIndicatorBounds(dipsToPixels(12), dipsToPixels(36));
    } else {
      drawerExpList2.setIndicatorBoundsRelative(dipsToPixels(12), dipsToPixels(36));
    }

    // The same two fields are reused for the third drawer's titles and icons.
    navTitles = getResources().getStringArray(R.array.nav_drawer_menu3_items);
    navIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons_third);

    drawerItemsThird = new ArrayList<DrawerItem>();
    drawerItemsThird.add(new DrawerItem(navTitles[0], navIcons.getResourceId(0, -1)));
    drawerItemsThird.add(new DrawerItem(navTitles[1], navIcons.getResourceId(1, -1)));
    drawerItemsThird.add(new DrawerItem(navTitles[2], navIcons.getResourceId(2, -1)));

    // Recycle only after the last getResourceId, because a TypedArray must not be read after
    // recycle.
    navIcons.recycle();

    drawerAdapterThird = new DrawerAdapter(getApplicationContext(), drawerItemsThird);
    drawerList4.setAdapter(drawerAdapterThird);

    drawerList1.setOnItemClickListener(new NavItemClickListener(this));
    drawerExpList2.setOnGroupClickListener(new ExpandableGroupClickListener(this));
    drawerExpList2.setOnItemClickListener(new ListItemLogListener(this));
    drawerExpList2.setOnChildClickListener(new ExpandableChildClickListener(this));

    drawerList4.setOnItemClickListener(new SecondaryItemClickListener(this));

    mDrawerLayout.addDrawerListener(new DrawerStateListener(this));

    leftDrawer = (LinearLayout) findViewById(R.id.left_drawer);

    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    // prefsEditor is opened once here and committed later from the volume seek bar.
    prefs = this.getSharedPreferences(prefName, Context.MODE_PRIVATE);

    prefsEditor = prefs.edit();

    // Must follow the audioManager lookup, because loadPreferences sets the music stream volume
    // through it.
    loadPreferences();
    // The gauge was built with the field defaults; it takes the stored sample counts here.
    gaugeView.layoutSpec = new LayoutSpec(smallArrowSamples, bigArrowSamples);

    // Runs after loadPreferences so a device without a vibrator overrides the stored vibration
    // setting.
    Vibrator vibrator = VibratorHelper.Companion.getInstance(this).vibrator;
    boolean hasVibrator = vibrator != null && vibrator.hasVibrator();
    if (!hasVibrator) {
      vibrationEnabled = false;
    }

    elevUnitView = (TextView) findViewById(R.id.ElevViewUnit);
    distanceUnitView = (TextView) findViewById(R.id.distanceViewUnit);
    distToWaypointUnitView = (TextView) findViewById(R.id.totalAscOrDistToWaypointViewUnit);

    arrowImage = (ImageView) findViewById(R.id.imageView);
    elevView = (TextView) findViewById(R.id.ElevView);
    glideRatioView = (TextView) findViewById(R.id.GlideRatioView);
    speedView = (TextView) findViewById(R.id.SpeedView);
    groundSpeedView = (TextView) findViewById(R.id.GroundSpeedView);
    distanceView = (TextView) findViewById(R.id.distanceView);

    bearingView = (TextView) findViewById(R.id.bearingView);
    distToWaypointView = (TextView) findViewById(R.id.distToWaypointView);

    chronometer = (Chronometer) findViewById(R.id.chronometer);
    startButton = (Button) findViewById(R.id.startButton);
    waypointLabel = (TextView) findViewById(R.id.label2_4);
    // Needs the three unit TextViews found just above; called earlier, it would dereference null
    // views.
    updateUnitLabels();
    // Hardware volume keys then adjust the music stream, the same stream whose volume
    // loadPreferences applies.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    // TextToSpeech is created per activity and shut down in onDestroy; speak depends on it.
    tts = new TextToSpeech(this, new TtsInitListener(this));

    testTotalAltGainView = (TextView) findViewById(R.id.testTotalAltGain);
    testAccelerationView = (TextView) findViewById(R.id.testAcceleration);

    Prefs.prefs = getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
    // Schedules the hint only if the drawer was never opened, the stored display date is not -1
    // (the "don't show again" value), and more than 8 days have passed. Example: last shown 9 days
    // ago gives 9 > 8, so it is posted 5 s later.
    if (!Prefs.prefs.getBoolean(Prefs.SettingKey.userOpenedNavDrawer.toString(), false)
      && Prefs.getDisplayDateNavDrawer(this) > -1
      && System.currentTimeMillis() - Prefs.getDisplayDateNavDrawer(this) > TimeUnit.DAYS.toMillis(8)) {
      new Handler().postDelayed(new FullscreenHideRunnable(this), 5000);
    }
    // Starts the navigation-bar hiding loop (hideUiRunnable).
    postUiHideDelayed();
  }

  /**
   * Whole degrees only. Example: 123.6 shows "124".
   */
  public void updateBearingView() {

      String bearingStr = String.format("%.0f", bearing);
      bearingView.setText(bearingStr);
  }

  /**
   * Shows the distance to the current waypoint and advances the target once the position comes
   * within waypointRadius.
   */
  public void updateWaypointDistance() {

    // Needs a waypoint, a target location and an index still inside the list; a position must also
    // exist below.
    if (waypoints.size() > 0 && targetLocation != null
      && currentWaypointIndex < waypoints.size()) {
      Location curGPS = this.lastLocation;

      if (curGPS != null) {
        float distance = targetLocation.distanceTo(curGPS);

        // distToWaypointView is shared. While showDistToWaypoint is false it shows this distance.
        // While it is true, updateTotalAltGainView writes totalAltGain there instead.
        if (!showDistToWaypoint) {
          // Metric shows whole metres and keeps the unit label set elsewhere.
          if (metricUnits) {
            String distStr = String.format("%.0f", distance);
            distToWaypointView.setText(distStr);
          } else {
            // Imperial switches at 1609 m. Example: 800 m gives 800 × 3.28 = 2624 ft; 3000 m gives
            // 3000 / 1609.344 ≈ 1.9 mi.
            if (distance < 1609) {

              distToWaypointUnitView.setText(R.string.unitFeet);
              String distStr = String.format("%.0f", distance * 3.28);
              distToWaypointView.setText(distStr);
            } else {
              distToWaypointUnitView.setText(R.string.unitMiles);
              String distStr = String.format("%.1f", distance / 1609.344);
              distToWaypointView.setText(distStr);
            }
          }
        }
        // Reaching a waypoint triggers a toast, a spoken message, the marker blink, then advances
        // the target.
        if (distance < waypointRadius) {
          Toast.makeText(getApplicationContext(), "Waypoint reached",
            Toast.LENGTH_SHORT).show();
          ((MainApplication) getApplicationContext()).speak(getResources().getText(R.string.voice_waypoint_reached).toString());
          // Must run before the index moves on, because animateWaypointReached reads the marker at
          // currentWaypointIndex.
          animateWaypointReached();

          // After the last waypoint the index equals the list size, so updateWaypointTarget falls
          // through to showWaypointHint.
          if (currentWaypointIndex < waypoints.size()) {
            currentWaypointIndex++;
            updateWaypointTarget();
          } else {
            showWaypointHint();
          }
        }
      }
    }
  }

  /**
   * Metric shows whole metres of distanceTravelled, which onDistanceUpdate sets from the 3D
   * distance.
   */
  public void updateDistanceView() {

    if (metricUnits) {
      String distStr = String.format("%.0f", distanceTravelled);
      distanceView.setText(distStr);
    } else {
      // Example: 1200 m shows 3936 ft; 5000 m shows 3.1 mi.
      if (distanceTravelled<1609) {

        distanceUnitView.setText(R.string.unitFeet);
        String distStr = String.format("%.0f",distanceTravelled * 3.28 );
        distanceView.setText(distStr);
      }
      else {
        distanceUnitView.setText(R.string.unitMiles);
        String distStr = String.format("%.1f",distanceTravelled / 1609.344);
        distanceView.setText(distStr);
      }
    }
  }

  /**
   * horizontalDistance holds the horizontal distance from onDistanceUpdate, and relativeAltitude is
   * negative when descending, so the ratio comes out positive in a glide. Example: 1200 m over
   * −100 m gives 12.0:1.
   */
  public void updateGlideRatio() {

    // Under 2 m of height change the ratio is not meaningful. Example: relativeAltitude −1.5 shows
    // "NA".
    if (Math.abs(relativeAltitude) < 2) {
      glideRatioView.setText("NA");
    } else if (Math.abs(relativeAltitude) < 10) {
      // Between 2 and 10 m only a lower bound is shown. The sign of glideRatio is kept. Example:
      // 600 m over −5 m gives "> 100:1". When horizontalDistance is at most 10 × |relativeAltitude|, the
      // previous text stays.
      glideRatio = (float) (-1 * horizontalDistance) / relativeAltitude;
      if (horizontalDistance > Math.abs(relativeAltitude) * 100) {
        glideRatioView.setText("> " + String.valueOf(String.format("%.0f", (100 * (glideRatio / Math.abs(glideRatio))))) + ":1");
      } else if (horizontalDistance > Math.abs(relativeAltitude) * 10) {
        glideRatioView.setText("> " + String.valueOf(String.format("%.0f", (10 * (glideRatio / Math.abs(glideRatio))))) + ":1");
      }
    } else {
      // Example: 1500 m over −120 m gives 12.5, shown "12.5:1"; 3000 m over −20 m gives 150.
      glideRatio = (float) (-1 * horizontalDistance) / relativeAltitude;
      // Above 100 the decimal is dropped, so 150 shows "150:1".
      if (Math.abs(glideRatio) > 100) {
        glideRatioView.setText(String.format("%.0f", glideRatio) + ":1");
      } else {
        glideRatioView.setText(String.format("%.1f", glideRatio) + ":1");
      }
    }
  }

  /**
   * Uses the speed in m/s carried by the last position, or "--" when there is none.
   */
  public final void updateGroundSpeed() {
    if (lastLocation != null && lastLocation.hasSpeed()) {
      updateGroundSpeedDisplay(lastLocation.getSpeed());
    } else {
      clearGroundSpeed();
    }
  }

  public void clearGroundSpeed() {
    groundSpeedView.setText("--");
  }

  /**
   * Writes relativeAltitude into elevView, switching unit labels only in imperial mode.
   */
  public void updateElevationView() {

    if (metricUnits) {
      // One decimal below 99 m, whole metres above; negative values take the one-decimal branch.
      // Example: 45.27 shows "45.3", 250 shows "250".
      if (relativeAltitude < 99) {
        String alstr = String.format("%.1f", relativeAltitude);
        elevView.setText(String.valueOf(alstr));
      } else {
        String alstr = String.format("%.0f", relativeAltitude);
        elevView.setText(String.valueOf(alstr));
      }
    } else {
      // Example: 300 m shows 984 ft; 2000 m shows 1.2 mi.
      if (relativeAltitude < 1609) {
        elevUnitView.setText(R.string.unitFeet);
        String alstr = String.format("%.0f", relativeAltitude * 3.28);
        elevView.setText(String.valueOf(alstr));

      } else {
        elevUnitView.setText(R.string.unitMiles);
        String alstr = String.format("%.1f", relativeAltitude / 1609.344);
        elevView.setText(String.valueOf(alstr));

      }
    }

  }

  /**
   * Writes only while showDistToWaypoint is true, because the value view is shared with the
   * waypoint distance. Example: 1000 m imperial shows 3280 ft.
   */
  public void updateTotalAltGainView() {

    if (showDistToWaypoint) {
      if (metricUnits) {
        String altgain = String.format("%.0f", totalAltGain);
        distToWaypointView.setText(altgain);
      } else {
        if (totalAltGain < 1609) {
          distToWaypointUnitView.setText(R.string.unitFeet);
          String dist = String.format("%.0f", totalAltGain * 3.28);
          distToWaypointView.setText(dist);
        } else {
          distToWaypointUnitView.setText(R.string.unitMiles);
          String dist = String.format("%.1f", totalAltGain / 1609.344);
          distToWaypointView.setText(dist);
        }
      }
    }
  }
  /**
   * Vertical speed is always labelled per second; ground speed is per hour when groundSpeedPerHour
   * is set and per second otherwise.
   */
  public void updateUnitLabels() {

    Units speedUnit = (Units) findViewById(R.id.SpeedViewUnit);
    Units groundSpeedUnit = (Units) findViewById(R.id.GroundSpeedViewUnit);
    if (metricUnits) {
      speedUnit.setLabelResources(R.string.unitMeters, R.string.unitSecond);
       if (groundSpeedPerHour) {
         groundSpeedUnit.setLabelResources(R.string.unitKilometers, R.string.unitHour);
       } else {
         groundSpeedUnit.setLabelResources(R.string.unitMeters, R.string.unitSecond);
       }

      elevUnitView.setText(R.string.unitMeters);
      distanceUnitView.setText(R.string.unitMeters);
      distToWaypointUnitView.setText(R.string.unitMeters);

      // verticalGraph exists only after recording has started, hence the null checks.
      if (verticalGraph != null)
        verticalGraph.setUnit(getResources().getText(R.string.unitMeters).toString());
    } else {
      speedUnit.setLabelResources(R.string.unitFeet, R.string.unitSecond);
      if (groundSpeedPerHour) {
        groundSpeedUnit.setLabelResources(R.string.unitMiles, R.string.unitHour);
      } else {
        groundSpeedUnit.setLabelResources(R.string.unitFeet, R.string.unitSecond);
      }
      elevUnitView.setText(R.string.unitFeet);
      distanceUnitView.setText(R.string.unitFeet);
      distToWaypointUnitView.setText(R.string.unitFeet);

      if (verticalGraph != null)
        verticalGraph.setUnit(getResources().getText(R.string.unitFeet).toString());
    }
  }

  /**
   * False whenever no recorder is attached.
   */
  public final boolean isRecording() {
    return trackRecorder != null && trackRecorder.isRecording;
  }

  /**
   * The 99 threshold applies to the converted value. Example: 2.5 m/s in imperial gives 8.2 ft/s,
   * one decimal.
   */
  public void updateSpeedView() {

    if (metricUnits) {
      if (verticalSpeed < 99) {
        String spd = String.format("%.1f", verticalSpeed);
        speedView.setText(spd);
      } else {
        String spd = String.format("%.0f", verticalSpeed);
        speedView.setText(spd);
      }
    } else {

      // 3.28 converts metres to feet, giving ft/s.
      if (verticalSpeed * 3.28 < 99) {
        String spd = String.format("%.1f", verticalSpeed * 3.28);
        speedView.setText(spd);
      } else {
        String spd = String.format("%.0f", verticalSpeed * 3.28);
        speedView.setText(spd);
      }
    }
  }

  /**
   * Builds a fresh target Location from the position of the current waypoint's marker and
   * refreshes the distance.
   */
  public void updateWaypointTarget() {

    if (currentWaypointIndex < waypoints.size()) {
      // The empty provider string only labels the Location; distanceTo uses the coordinates alone.
      targetLocation = new Location("");
      try {
        LatLng waypointPos = waypoints.get(currentWaypointIndex).marker.getPosition();

        targetLocation.setLatitude(waypointPos.latitude);
        targetLocation.setLongitude(waypointPos.longitude);

        updateWaypointDistance();
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // With no waypoint left, the shared view goes back to total ascent.
      showWaypointHint();
    }
  }

  /**
   * attachBaseContext runs before onCreate, so every resource lookup of this activity goes through
   * the context returned by LocaleWrapper.wrap.
   */
  @Override
  public void attachBaseContext(Context baseContext) {
    super.attachBaseContext(LocaleWrapper.wrap(baseContext));
  }

  /**
   * Converts the m/s ground speed for the chosen units. Example: 10 m/s shows 36.0 km/h; 30 m/s
   * gives 108 km/h, shown "108".
   */
  public void updateGroundSpeedDisplay(float groundSpeed) {

    if (metricUnits) {
      if (groundSpeedPerHour) {
        float Kmph = groundSpeed * 3.6f; //1 m/s = 3.6 km/h

        if (Kmph < 100) {
          String spd = String.format("%.1f", Kmph);
          groundSpeedView.setText(spd);
        } else {
          String spd = String.format("%.0f", Kmph);
          groundSpeedView.setText(spd);
        }
      } else {

        if (groundSpeed < 99) {
          String spd = String.format("%.1f", groundSpeed);
          groundSpeedView.setText(spd);
        } else {
          String spd = String.format("%.0f", groundSpeed);
          groundSpeedView.setText(spd);
        }
      }

    } else {
      if (groundSpeedPerHour) {
        //1 m/s = 2.237 mph
        float MPh = groundSpeed * 2.2369363f;
        if (MPh < 100) {
          String spd = String.format("%.1f", MPh);
          groundSpeedView.setText(spd);
        } else {
          String spd = String.format("%.0f", MPh);
          groundSpeedView.setText(spd);
        }
      } else {
        // Per-second imperial mode shows ft/s. Example: 10 m/s gives 32.8.
        if (groundSpeed * 3.28 < 99) {
          String spd = String.format("%.1f", groundSpeed * 3.28);
          groundSpeedView.setText(spd);
        } else {
          String spd = String.format("%.0f", groundSpeed * 3.28);
          groundSpeedView.setText(spd);
        }
      }
    }
  }

  /**
   * Does nothing until onMapReady has found gpsFixedIcon, so no toast appears before the map is
   * ready.
   */
  public final void showWaitingForGps() {
    if (gpsFixedIcon != null) {
      gpsFixedIcon.setVisibility(View.VISIBLE);
      gpsFixedIcon.setAlpha(1.0f);
      Toast.makeText(this, R.string.waitingForGPS, Toast.LENGTH_SHORT).show();
      AlphaAnimation aAnimation = new AlphaAnimation(0, 1);
      aAnimation.setDuration(1000);
      aAnimation.setInterpolator(new DecelerateInterpolator());
      // The icon keeps fading in again each second after a 2 s offset until onGpsFixed or the
      // first camera move clears its animation.
      aAnimation.setRepeatCount(Animation.INFINITE);
      aAnimation.setStartOffset(2000);
      aAnimation.setRepeatMode(Animation.RESTART);
      aAnimation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          gpsFixedIcon.setAlpha(0.0f);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
      });
      gpsFixedIcon.startAnimation(aAnimation);
    }
  }

  /**
   * The fab's tag records its mode: "fly" switches to "stop", shrinks the button and asks for a
   * map tap; "stop" switches back without animation. The tag must already be set, since equals is
   * called on it.
   */
  public final void toggleFlyButton(){
    if(fab != null) {
      if (fab.getTag().equals("fly")) {
        fab.setImageResource(R.drawable.ic_stop_white_36dp);
        fab.setTag("stop");

        toggleFlyButtonAnim();
        Toast.makeText(this,getString(R.string.tap_the_map),Toast.LENGTH_LONG).show();
      } else {
        fab.setImageResource(R.drawable.ic_send_white_36dp);
        fab.setTag("fly");
      }
    }
  }
  public final void checkIntent() {
    Intent intent = getIntent();
    if (intent != null) {
      if (intent.getAction() != null) {
        intent.getAction().equals("STOP");
      }
      intent.getBooleanExtra("FromNotification", false);
    }
  }

  /**
   * Request code 1 matches the case handled in onRequestPermissionsResult. On API 23+ without a
   * grant, hasLocationPermission keeps its previous value.
   */
  public final void checkLocationPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        // When the platform says a rationale is due, a dialog explains first and its OK button
        // sends the same request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.ACCESS_FINE_LOCATION))
        {
          new AlertDialog.Builder(this)
            .setTitle("GPS required")
            .setMessage("Please activate location service to continue")
            .setNegativeButton(android.R.string.no, null)
            .setPositiveButton(R.string.cast_tracks_chooser_dialog_ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(FullscreenActivity.this,
                  new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                  1);
              }
            }).create().show();
        }
        else
        {
          ActivityCompat.requestPermissions(this,
            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
            1);
        }
      } else {
        hasLocationPermission = true;
      }
    } else {
      hasLocationPermission = true;
    }
  }

  /**
   * Posts on timerHandler, which exists from construction, so the loop works before onStart
   * creates uiHandler.
   */
  public final void postUiHideDelayed() {
    timerHandler.postDelayed(hideUiRunnable, 4000);
  }

  /**
   * Slides the panel off the top and hands its space to the map; it needs googleMap and the three
   * map buttons that onMapReady sets.
   */
  public final void hideTopLayout() {
    if (topLayout != null && topLayout.getY() >= 0) {
      // Animates from 0 up to minus the panel height. Example: height 300 px mid-way gives −150,
      // so the map padding becomes 150 and the buttons sit 150 px higher.
      ValueAnimator an = ValueAnimator.ofFloat(0, -1 * topLayout.getHeight());

      an.setDuration(animDuration);
      an.setInterpolator(new AccelerateDecelerateInterpolator());
      final float scaleButtonY = scaleButton.getY();
      final float fullScreenY = fullScreenMapButton.getY();
      an.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator ani) {
          topLayout.setY((Float) ani.getAnimatedValue());

          // Padding follows the panel's visible part, so map controls stay clear of it on every
          // frame.
          googleMap.setPadding(0, topLayout.getHeight() + Math.round((Float) ani.getAnimatedValue()), 0, 0);
          scaleButton.setY(scaleButtonY + Math.round((Float) ani.getAnimatedValue()));
          fullScreenMapButton.setY(fullScreenY + Math.round((Float) ani.getAnimatedValue()));
          gpsFixedIcon.setY(fullScreenY + Math.round((Float) ani.getAnimatedValue()));
        }
      });

      an.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
          // The "transition" tag set here makes onFullScreenMapButtonClick ignore clicks until the
          // animation ends.
          isTransitioning = true;
          if (scaleBar != null && scaleBar.getVisibility() == View.VISIBLE) {
            scaleBar.setVisibility(View.INVISIBLE);
          }
          // gpsFixedIcon is moved by the full-screen button's starting y, so both end at the same
          // height.
          fullScreenMapButton.setTag("transition");
          googleMap.animateCamera(
            CameraUpdateFactory.scrollBy(0.0f, topLayout.getHeight()));
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          fullScreenMapButton.setImageResource(R.drawable.ic_full_screen_reverse_black);
          fullScreenMapButton.setTag("reverse");

          isTransitioning = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
      });
      an.start();
    }
  }

  /**
   * The recorder is a shared instance; pointing its listener and context at this activity routes
   * its callbacks here, and its sensors start only once.
   */
  public final void initSensors() {
    trackRecorder = TrackRecorder.getInstance(this);

    // onStop sets the listener back to null when handing the recording to SensorService.
    trackRecorder.listener = this;
    trackRecorder.updateActivityContext(this);
    if (!trackRecorder.sensorsInitialized) {
      trackRecorder.initSensors();
    }
    initialized = true;
  }

  /**
   * The record button's first branch: asks for the location permission and, once it is held,
   * starts the sensors (as onStart does).
   */
  public final void initialize() {
    checkLocationPermission();
    if (hasLocationPermission) {
      initSensors();
    }
  }

  /**
   * Refreshes every value and label after flipping units; the preference itself is written by the
   * caller.
   */
  public void toggleUnits() {

    metricUnits = !metricUnits;
    updateDistanceView();
    updateWaypointDistance();
    updateElevationView();
    updateSpeedView();
    updateGroundSpeed();
    updateUnitLabels();

  }

  /**
   * Each marker has remove() called before its reference is cleared, so the next track creates fresh
   * markers.
   */
  public final void resetTrack() {
    if (pathPoints != null)
      pathPoints.clear();
    if (pathTimes != null)
      pathTimes.clear();
    if(pathSpeeds != null)
      pathSpeeds.clear();
    distanceTravelled =0;
    updateDistanceView();
    relativeAltitude = 0;
    updateElevationView();
    if (startMarker!= null) {
      startMarker.remove();
      startMarker = null;
    }
    if (endMarker != null ) {
      endMarker.remove();
      endMarker = null;
    }
    // A base of now makes the chronometer read 00:00.
    chronometer.setBase(SystemClock.elapsedRealtime());
  }

  public void onLeft(View v) {
      mDrawerLayout.openDrawer(leftDrawer);
  }

  /**
   * The first click creates a 200 dp scale bar; later clicks re-centre it and toggle its
   * visibility.
   */
  public void onScaleButtonClick(View v) {
    if (googleMap == null) {

        Toast.makeText(this, "Map not initialized...", Toast.LENGTH_LONG).show();
        return;
      }
    RelativeLayout container = (RelativeLayout) findViewById(R.id.mapLayout);
    // Example for the first click: container 1600 px and panel bottom at 400 give a y of (1600 +
    // 400 − 100) / 2 = 950.
    if (scaleBar == null) {
      int size = (int) (getResources().getDisplayMetrics().density * 200f);
      RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(size, size);
      params.addRule(RelativeLayout.CENTER_HORIZONTAL);
      scaleBar =
        new ScaleBarView(FullscreenActivity.this,googleMap);
      scaleBar.setLayoutParams(params);

      float topLayoutBottom =
        topLayout.getY() + topLayout.getHeight();

      scaleBar.setY((container.getHeight() + topLayoutBottom - 100f)/2f);

      container.addView(scaleBar);
    } else {
      float topLayoutBottom =
        topLayout.getY() + topLayout.getHeight();
      // After creation the real height is used. Example: height 400 gives (1600 + 400 − 400) / 2 =
      // 800.
      scaleBar.setY((container.getHeight() + topLayoutBottom - scaleBar.getHeight())/2f);

      scaleBar.toggleVisibility();
    }
  }
  /**
   * Clicks are ignored before onMapReady sets the tag and while a panel animation runs.
   */
  public void onFullScreenMapButtonClick(View v) {
    if (topLayout == null || fullScreenMapButton == null || fullScreenMapButton.getTag() == null)
        return;

      // A y of 0 or more means the panel is on screen, so it gets hidden; otherwise it is shown.
      if (!fullScreenMapButton.getTag().equals("transition")) {
        if (topLayout.getY() >= 0)
          hideTopLayout();
        else
          showTopLayout();
      }
    }

  /**
   * Reads stored settings into fields; it needs audioManager, and the gauge takes the sample
   * counts only afterwards.
   */
  public void loadPreferences() {
    prefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);

    Prefs.getLanguage(this);
    // prefs and Prefs.prefs both open "VarioPref". prefName must keep that value, or
    // the two readers see different files.
    Prefs.prefs = getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
    // TERRAIN is used when no map type has been stored.
    mapType = Prefs.prefs.getInt(Prefs.SettingKey.mapTypeFly.toString(), GoogleMap.MAP_TYPE_TERRAIN);
    Prefs.prefs = getApplicationContext().getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
    bigMarker = Prefs.prefs.getBoolean(Prefs.SettingKey.bigCurrentLocationMarker.toString(), false);
    rotateMap = Prefs.isRotateMap(getApplicationContext());
    // Units come from prefs under PrefKey.metricUnitsSelected, defaulting to metric.
    metricUnits = prefs.getBoolean(PrefKey.metricUnitsSelected.toString(), true);
    Prefs.prefs = getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
    groundSpeedPerHour = Prefs.prefs.getBoolean(Prefs.SettingKey.groundSpeedPerHourSelected.toString(), true);
    volume = Prefs.getCurVolume(this);
    // The stored volume is applied to the music stream at once, with no UI flags.
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
      0);
    soundEnabled = prefs.getBoolean(PrefKey.soundEnabled.toString(), false);
    vibrationEnabled = Prefs.isVibrationEnabled(getApplicationContext());
    Prefs.prefs = getApplicationContext().getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
    // Coordinates are stored as strings, and parseDouble throws NumberFormatException on text that
    // is not a number.
    lastLatitude = Double.parseDouble(Prefs.prefs.getString(Prefs.SettingKey.lastLocationLatitude.toString(), "5.0"));
    Prefs.prefs = getApplicationContext().getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
    lastLongitude = Double.parseDouble(Prefs.prefs.getString(Prefs.SettingKey.lastLocationLongitude.toString(), "5.0"));
    // Read after the gauge view was built, which is why onCreate passes them to it afterwards.
    bigArrowSamples = Prefs.getBigArrowSamples(getApplicationContext());
    smallArrowSamples = Prefs.getSmallArrowSamples(getApplicationContext());
  }

  /**
   * While a track runs, back opens a three-button dialog instead of leaving; otherwise sensors
   * stop before the normal back handling.
   */
  @Override
  public void onBackPressed() {
    // Either the static state or the recorder's own flag counts as recording.
    if (trackState == TrackState.RECORDING || isRecording()) {
      AlertDialog dialog = new AlertDialog.Builder(this).setView(
        getLayoutInflater().inflate(R.layout.dialog_exit, null)).show();

      Button buttonOne = (Button) dialog.findViewById(R.id.dialog_exit_button_one);
      Button buttonTwo = (Button) dialog.findViewById(R.id.dialog_exit_button_two);
      Button buttonThree = (Button) dialog.findViewById(R.id.dialog_exit_button_three);

      buttonOne.setOnClickListener(new DialogDismissListener(this,dialog));
      buttonTwo.setOnClickListener(new ConfirmResetListener(this,dialog));
      buttonThree.setOnClickListener(new ExitDialogListener(this, dialog));
    }
    else {
      if (trackRecorder != null) {
        trackRecorder.stopSensors();
      }
      super.onBackPressed();
    }
  }

  @Override
  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
  }

  /**
   * The empty body drops any title set through this method.
   */
  @Override
  public void setTitle(CharSequence title) {
  }

  /**
   * Item ids map to the cases in onOptionsItemSelected: 9 glide gauge, 2 GPS, 1 map, 4 sound and
   * vibration, 8 units.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    menu.add(Menu.NONE, 9, Menu.NONE, R.string.glide_ratio_gauge);
    menu.add(Menu.NONE, 2, Menu.NONE, R.string.gps);
    menu.add(Menu.NONE, 1, Menu.NONE, R.string.map);
    menu.add(Menu.NONE, 4, Menu.NONE, R.string.sound_and_vibration);
    menu.add(Menu.NONE, 8, Menu.NONE, R.string.units);

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Steps the start button through TrackState; presses while WAITING_FOR_GPS do nothing.
   */
  public void onMainButtonClick(View view) {
    // From MAP_READY the path lists are emptied and the button waits for a position.
    if (trackState == TrackState.MAP_READY) {
      if (pathPoints != null)
        pathPoints.clear();
      if (pathTimes != null)
        pathTimes.clear();
      if (pathSpeeds != null)
        pathSpeeds.clear();
      SystemClock.uptimeMillis();
      startButton.setText("acquiring GPS position... please wait");
      trackState = TrackState.WAITING_FOR_GPS;
    } else if (trackState != TrackState.WAITING_FOR_GPS) {
      // Starting: timer thread, then a chart as wide as the screen left beside the gauge. Example:
      // 1080 px screen and 200 px gauge give an 880 px chart.
      if (trackState == TrackState.THREE) {
        startTimestamp = System.currentTimeMillis();
        startTimerThread();
        // The gauge must be laid out by now, since getScreenWidthLeft subtracts its width.
        chartWidth = getScreenWidthLeft(gaugeView);
        verticalGraph = new ElevationChartView(this, chartWidth, chartHeight);
        graphLayoutParams = new RelativeLayout.LayoutParams(chartWidth, chartHeight);
        graphLayoutParams.addRule(RelativeLayout.ABOVE, R.id.mapLayout);
        ((RelativeLayout) findViewById(R.id.relativeLayout1)).addView(verticalGraph, graphLayoutParams);
        if (metricUnits) {
          verticalGraph.setUnit(getResources().getText(R.string.unitMeters).toString());
        } else {
          verticalGraph.setUnit(getResources().getText(R.string.unitFeet).toString());
        }
        startButton.setText("STOP tracking");
        if (startMarker != null) {
          startMarker.setTitle("Start position");
          startMarker.setSnippet("Time: " + DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date()));
        }
        trackState = TrackState.RECORDING;
      } else if (trackState == TrackState.RECORDING) {
        trackState = TrackState.FINISHED;
        trackingRunning.set(false);
        startButton.setText("Click to START");
        // FINISHED is passed through and replaced at once, leaving the button ready for another
        // start.
        trackState = TrackState.MAP_READY;
      }
    }
  }

  /**
   * Each case builds and shows its own dialog; the default defers to the platform.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean retValue = true;

    switch (item.getItemId()) {

      // Vibrates with a fixed pattern only while vibration is enabled.
      case 7:
        if (vibrationEnabled) {
          VibratorHelper.Companion.getInstance(this).vibrate(new long[] { 50,50, 200, 50 });
        }
        break;

      // Flips both the menu check mark and the visibility of the two labels.
      case 3://Menu labels: show/hide
        if(item.isChecked()) {
          item.setChecked(false);
        } else {
          item.setChecked(true);
        }

        showMenuLabels = !showMenuLabels;
        TextView label_1_1 = (TextView) findViewById(R.id.label1_1);
        TextView label_1_2 = (TextView) findViewById(R.id.label1_2);

        if (!showMenuLabels) {
          label_1_1.setVisibility(View.INVISIBLE);
          label_1_2.setVisibility(View.INVISIBLE);
        } else {
          label_1_1.setVisibility(View.VISIBLE);
          label_1_2.setVisibility(View.VISIBLE);
        }
        break;

      // Sound dialog: checkboxes mirror current values, pickers and the volume bar start from
      // stored settings.
      case 4://Sound and vibrations
        LayoutInflater inflater = (LayoutInflater) this
          .getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.sound_menu,
          (ViewGroup) findViewById(R.id.dialog_root_element));
        AlertDialog.Builder customBuilder = new AlertDialog.Builder(this)
        .setTitle(R.string.options_volume_title).setView(layout);

        boolean voiceNotifications = Prefs.isVoiceNotifications(this);

        final CheckBox cb0 = (CheckBox) layout.findViewById(R.id.checkbox0);
        final CheckBox cb1 = (CheckBox) layout.findViewById(R.id.checkbox1);
        final CheckBox cb2 = (CheckBox) layout.findViewById(R.id.checkbox2);
        // Checked states are set before listeners attach, so filling the dialog writes nothing
        // back.
        if (voiceNotifications) {
          cb0.setChecked(true);
        } else {
          cb0.setChecked(false);
        }

        if (soundEnabled) {
          cb1.setChecked(true);
        } else {
          cb1.setChecked(false);
        }

        if (vibrationEnabled) {
          cb2.setChecked(true);
        } else {
          cb2.setChecked(false);
        }

        // Each checkbox saves its value, then makes the recorder re-read preferences so the change
        // applies to a running track.
        cb0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

          @Override
          public void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
            Prefs.prefs = getApplicationContext().getSharedPreferences("VarioPref",
              Context.MODE_PRIVATE);
            Prefs.editor = Prefs.prefs.edit();
            Prefs.editor.putBoolean(Prefs.SettingKey.voiceNotifications.toString(), isChecked);
            Prefs.editor.apply();

            // The recorder is absent until the location permission has started the sensors.
            if (trackRecorder != null)
              trackRecorder.readPreferences();

            MainApplication m = (MainApplication) getApplicationContext();
            m.loadPreferences();

            // Turning voice on speaks a greeting as immediate feedback.
            if (isChecked) {
              m.speakResource(R.string.voice_hello);
            }
          }

        });

        cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

          @Override
          public void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {

            // Updates the field first so the value written matches what this activity uses.
            if (isChecked) {
              soundEnabled = true;
            } else {
              soundEnabled = false;
            }

            boolean val = soundEnabled;
            Prefs.prefs = getApplicationContext().getSharedPreferences("VarioPref",
              Context.MODE_PRIVATE);
            Prefs.editor = Prefs.prefs.edit();
            Prefs.editor.putBoolean(Prefs.SettingKey.soundEnabled.toString(), val);
            Prefs.editor.apply();

            if (trackRecorder != null)
              trackRecorder.readPreferences();
          }

        });

        cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

          @Override
          public void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {

            if (isChecked) {
              vibrationEnabled = true;
            } else {
              vibrationEnabled = false;
            }

            boolean val = vibrationEnabled;
            Prefs.prefs = getApplicationContext().getSharedPreferences("VarioPref",
              Context.MODE_PRIVATE);
            Prefs.editor = Prefs.prefs.edit();
            Prefs.editor.putBoolean(Prefs.SettingKey.vibrationEnabled.toString(), val);
            Prefs.editor.apply();

            if (trackRecorder != null)
              trackRecorder.readPreferences();
          }

        });

        // The up threshold ranges 2 to 20 and the down one 2 to 40, without wrapping; both are
        // saved only on Ok.
        final NumberPicker upNp = (NumberPicker) layout
          .findViewById(R.id.settings_sound_up_numberPicker);

        upNp.setMaxValue(20);
        upNp.setMinValue(2);
        upNp.setValue(Prefs.getSoundUpDistChange(getApplicationContext()));
        upNp.setWrapSelectorWheel(false);

        final NumberPicker downNp = (NumberPicker) layout
          .findViewById(R.id.settings_sound_down_numberPicker);
        downNp.setMaxValue(40);
        downNp.setMinValue(2);
        downNp.setValue(Prefs.getSoundDownDistChange(getApplicationContext()));
        downNp.setWrapSelectorWheel(false);

        // The device's maximum music volume is stored each time the dialog opens.
        int maxVolume = audioManager
          .getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        Prefs.prefs = getSharedPreferences("VarioPref", Context.MODE_PRIVATE);

        Prefs.editor = Prefs.prefs.edit();
        Prefs.editor.putInt(Prefs.SettingKey.maxVolume.toString(), maxVolume);
        Prefs.editor.apply();

        final int currentVolume = audioManager
          .getStreamVolume(AudioManager.STREAM_MUSIC);

        // The bar runs from 0 to that maximum and starts at the current stream volume.
        SeekBar volumeBar = (SeekBar) layout.findViewById(R.id.seekBar1);
        volumeBar.setMax(maxVolume);
        volumeBar.setProgress(currentVolume);
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

          public void onProgressChanged(SeekBar seekbar, int progress,
            boolean fromUser) {
          }

          public void onStartTrackingTouch(SeekBar seekbar) {
          }

          // Acts only when the finger lifts, so dragging does not change the volume on every step.
          public void onStopTrackingTouch(SeekBar seekbar) {

            soundEnabled = true;
            // Checking cb1 fires its listener, which also stores soundEnabled as true.
            cb1.setChecked(true);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
              seekbar.getProgress(), 0);

            int val = seekbar.getProgress();
            Prefs.prefs = getApplicationContext().getSharedPreferences("VarioPref",
              Context.MODE_PRIVATE);
            Prefs.editor = Prefs.prefs.edit();
            Prefs.editor.putInt(Prefs.SettingKey.curVolume.toString(), val);
            Prefs.editor.apply();

            prefsEditor.commit();

            if (trackRecorder != null) {
              trackRecorder.readPreferences();
              // The high tone previews the new volume.
              trackRecorder.playHighTone();
            }
          }

        });

        // Ok stores both picker values, then lets the recorder pick them up.
        customBuilder.setPositiveButton("Ok",
          new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

              int val = upNp.getValue();
              Prefs.prefs = getApplicationContext().getSharedPreferences("VarioPref",
                Context.MODE_PRIVATE);
              Prefs.editor = Prefs.prefs.edit();
              Prefs.editor.putInt(Prefs.SettingKey.soundUpDistChange.toString(), val);
              Prefs.editor.apply();

              int vald = downNp.getValue();

              Prefs.prefs = getApplicationContext().getSharedPreferences("VarioPref",
                Context.MODE_PRIVATE);
              Prefs.editor = Prefs.prefs.edit();
              Prefs.editor.putInt(Prefs.SettingKey.soundDownDistChange.toString(), vald);
              Prefs.editor.apply();
              if (trackRecorder != null)
                trackRecorder.readPreferences();
            }

          });

        AlertDialog dialog = customBuilder.create();
        dialog.show();

        break;

      // Map type list: positions 0 to 4 (none, basic, satellite, terrain, hybrid) match the Maps
      // type constants 0 to 4, so getMapType() preselects the current entry; googleMap must exist.
      case 6://Map type
        final CharSequence[] mapTypes = { getString(R.string.none), getString(R.string.basic),
          getString(R.string.satellite),
          getString(R.string.terrain),
          getString(R.string.hybrid) };

        AlertDialog.Builder mapTypeChoiceDlg = new AlertDialog.Builder(this);
        mapTypeChoiceDlg.setTitle(R.string.map_type);
        mapTypeChoiceDlg.setPositiveButton(
          "ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,
              int which) {

            }

          });
        mapTypeChoiceDlg
        .setSingleChoiceItems(mapTypes, googleMap.getMapType(),
          (mapTypeDialog, which) -> {
            View mapHolder = findViewById(R.id.map);
            // Matching is on the displayed text against English literals, so a selection changes
            // the map only when the resource string equals one of them.
            if ("None".equals(mapTypes[which])) {
              googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
              mapHolder.setVisibility(View.GONE);
            } else {
              mapHolder.setVisibility(View.VISIBLE);
              if ("Basic".equals(mapTypes[which])) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
              } else if ("Satellite".equals(mapTypes[which])) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
              } else if ("Terrain".equals(mapTypes[which])) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
              } else if ("Hybrid".equals(mapTypes[which])) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
              }
            }

            // Stores whatever type the map reports after the change.
            Prefs.setMapTypeFly(googleMap.getMapType(),getApplicationContext());
          });

        mapTypeChoiceDlg.show();
        break;

      // Map options: the rotate checkbox stores its state immediately, and the radio button of the
      // current map type starts checked.
      case 1://Map option: rotate
        View mapLayout = getLayoutInflater().inflate(R.layout.settings_map,
          (ViewGroup) findViewById(R.id.settings_map_root_element));

        final AlertDialog.Builder mapBuilder = new AlertDialog.Builder(this);
        mapBuilder.setTitle(R.string.map_options).setView(mapLayout).setPositiveButton(
          android.R.string.ok, null);

        // The inflated views exist before show, so filling them afterwards still affects the
        // visible dialog.
        mapBuilder.show();

        final CheckBox rotateMapCB = (CheckBox) mapLayout.findViewById(R.id.checkboxRotateMap);
        rotateMapCB.setVisibility(View.VISIBLE);
        rotateMapCB.setChecked(Prefs.isRotateMap(this));
        rotateMapCB.setOnCheckedChangeListener(
          (buttonView, isChecked) -> {
            rotateMap = isChecked;
            if (buttonView.isChecked()) {
              Prefs.setRotateMap(true, FullscreenActivity.this);
            } else {
              Prefs.setRotateMap(false, FullscreenActivity.this);
            }
          });

        // MAP_TYPE_NONE has no radio button, so nothing starts checked in that case.
        switch (googleMap.getMapType()) {
          case GoogleMap.MAP_TYPE_NORMAL:
            RadioButton rb0 = (RadioButton) mapLayout
              .findViewById(R.id.radio_basic);
            rb0.setChecked(true);
            break;
          case GoogleMap.MAP_TYPE_SATELLITE:
            RadioButton rb1 = (RadioButton) mapLayout
              .findViewById(R.id.radio_satellite);
            rb1.setChecked(true);
            break;
          case GoogleMap.MAP_TYPE_TERRAIN:
            RadioButton rb2 = (RadioButton) mapLayout
              .findViewById(R.id.radio_terrain);
            rb2.setChecked(true);
            break;
          case GoogleMap.MAP_TYPE_HYBRID:
            RadioButton rb3 = (RadioButton) mapLayout
              .findViewById(R.id.radio_hybrid);
            rb3.setChecked(true);
            break;
        }
        break;
      // GPS options: Ok compares each control with the current setting and acts only on what
      // changed.
      case 2: //Settings: GPS

        View gpsLayout = getLayoutInflater().inflate(R.layout.settings_gps,
          (ViewGroup) findViewById(R.id.settings_gps_root_element));

        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.gps_options)
        .setView(gpsLayout)
        .setNeutralButton(android.R.string.cancel, null)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {

            // The stored choice, not the recorder's field, decides whether the provider must
            // change.
            boolean curFuseState = Prefs.isUseFuseLocation(getApplicationContext());
            RadioButton radioButtonFused = (RadioButton)
              ((AlertDialog) dialog)
                .findViewById(R.id.radio_fused_location)
              ;
            // On a change the new choice is stored, the running provider is stopped and cleared,
            // and the recorder starts GPS again.
            if(curFuseState != radioButtonFused.isChecked()) {
              boolean useFused = radioButtonFused.isChecked();
              Prefs.prefs = getApplicationContext().getSharedPreferences("VarioPref",
                Context.MODE_PRIVATE);
              Prefs.editor = Prefs.prefs.edit();
              Prefs.editor.putBoolean(Prefs.SettingKey.useFuseLocation.toString(), useFused);
              Prefs.editor.apply();

              // stop the current location provider before switching
              TrackRecorder recorder = trackRecorder;
              // Without location permission there is no recorder yet; it reads the choice when it starts.
              if (recorder != null) {
                FusedLocationProvider fusedProvider;
                // useFusedLocation still holds the old value here because readPreferences runs
                // later, so this branch stops the provider actually running.
                if (recorder.useFusedLocation && (fusedProvider = recorder.fusedProvider) != null) {
                  if (fusedProvider.apiClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(fusedProvider.apiClient, fusedProvider.locationCallback);
                  }
                  recorder.fusedProvider = null;
                } else {
                  GpsTracker gpsProvider = recorder.locationManagerProvider;
                  if (gpsProvider != null) {
                    gpsProvider.stopGpsCheck();
                    gpsProvider.locationManager.removeUpdates(gpsProvider);
                    recorder.locationManagerProvider = null;
                  }
                }
                // readPreferences must precede initGps so the new provider is built from the
                // stored choice.
                recorder.readPreferences();

                recorder.initGps();
              }
            }

             // The big-marker choice updates the marker already on the map as well as the
             // preference.
             CheckBox cb = (CheckBox) ((AlertDialog) dialog).findViewById(R.id.checkboxBigMarker);
             if (cb.isChecked() != bigMarker) {
               Prefs.setBigCurrentLocationMarker( cb.isChecked(),getApplicationContext());
               bigMarker = cb.isChecked();
               if (latestMarker != null) latestMarker.setVisible(bigMarker);
             }
             // forceGpsAltitude changes only the field; no preference is written.
             CheckBox cbForceAltitude = (CheckBox) ((AlertDialog) dialog).findViewById(R.id.checkboxForceGPSAltitude);
             if (cbForceAltitude.isChecked() != forceGpsAltitude) {

               forceGpsAltitude = cbForceAltitude.isChecked();
             }
          }
        });
        // Radios and checkboxes are set after show, from the stored fused choice and the current
        // fields.
        alertBuilder.show();
        if (Prefs.isUseFuseLocation(this)) {
          RadioButton radioButtonFused = (RadioButton)
            gpsLayout.findViewById(R.id.radio_fused_location);
          radioButtonFused.setChecked(true);
        } else {
          RadioButton radioButtonGpsOnly = (RadioButton)
            gpsLayout
              .findViewById(R.id.radio_gps_only)
            ;
          radioButtonGpsOnly.setChecked(true);
        }
        if (bigMarker) {
          CheckBox cb = (CheckBox) gpsLayout.findViewById(R.id.checkboxBigMarker);
          cb.setChecked(true);
        }
        if (forceGpsAltitude) {
          CheckBox cb = (CheckBox) gpsLayout.findViewById(R.id.checkboxForceGPSAltitude);
          cb.setChecked(true);
        }
        break;

      // Units dialog: ground speed per hour is stored and applied, then a metric change is stored
      // and every view refreshed.
      case 8: //Units

        View unitLayout = getLayoutInflater().inflate(R.layout.settings_units,
          (ViewGroup) findViewById(R.id.settings_units_root_element));

        final AlertDialog.Builder unitAlertBuilder = new AlertDialog.Builder(this);
        unitAlertBuilder.setTitle(getString(R.string.units))
        .setView(unitLayout)
        .setNeutralButton(android.R.string.cancel, null)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            boolean curUnitsState = Prefs.isMetricUnitsSelected(getApplicationContext());
            RadioButton radioButtonMetric = (RadioButton)
              ((AlertDialog) dialog)
                .findViewById(R.id.radio_units_metric);

            CheckBox cb = (CheckBox) ((AlertDialog) dialog)
              .findViewById(R.id.ground_spd_per_hour);
            // Only a changed ground-speed choice is written and relabelled.
            if( cb.isChecked() != groundSpeedPerHour) {

              boolean isChecked = cb.isChecked();
              Prefs.prefs = getApplicationContext().getSharedPreferences("VarioPref",
                Context.MODE_PRIVATE);
              Prefs.editor = Prefs.prefs.edit();
              Prefs.editor.putBoolean(Prefs.SettingKey.groundSpeedPerHourSelected.toString(), isChecked);
              Prefs.editor.apply();
              groundSpeedPerHour = cb.isChecked();
              updateUnitLabels();
            }

            // Sets the checkbox text to match the selected system; the dialog is closing, so this
            // affects only its last state.
            if (radioButtonMetric.isChecked()) {
              cb.setText(R.string.ground_speed_in_km_h);
            }
            else {
              cb.setText(R.string.ground_speed_in_mi_h);
            }

            // trackRecorder is called without a null check here, so this branch needs the sensors
            // to have been started.
            if (curUnitsState != radioButtonMetric.isChecked()) {
              boolean curUnitsSelected = radioButtonMetric.isChecked();
              Prefs.setMetricUnitsSelected(curUnitsSelected, getApplicationContext());
              // The recorder re-reads before toggleUnits, so both use the new system.
              trackRecorder.readPreferences();
              toggleUnits();
            }

          }
        });
        unitAlertBuilder.show();
        // The dialog starts from the current fields, not from the stored values.
        if(metricUnits) {
          RadioButton radioButtonMetric = (RadioButton)
            unitLayout.findViewById(R.id.radio_units_metric);
          radioButtonMetric.setChecked(true);
        } else {
          RadioButton radioButtonImperial = (RadioButton)
            unitLayout
              .findViewById(R.id.radio_units_imperial)
            ;
          radioButtonImperial.setChecked(true);
        }
        if(groundSpeedPerHour) {
          CheckBox cb = (CheckBox) unitLayout
            .findViewById(R.id.ground_spd_per_hour);
          cb.setChecked(true);
        }
        break;
      // Glide-gauge dialog: a preview gauge plus two pickers whose coupling keeps the small sample
      // count below the big one.
      case 9: //Glide ratio gauge
        LayoutInflater inflaterGrg = (LayoutInflater) this
          .getSystemService(LAYOUT_INFLATER_SERVICE);
        View grgLayout = inflaterGrg.inflate(R.layout.glideratiograph_menu,
          (ViewGroup) findViewById(R.id.grg_menu_frame));
        AlertDialog.Builder customBuilderGrg = new AlertDialog.Builder(this)
        .setTitle(R.string.options_grg_title).setView(grgLayout);

        final VarioGaugeView gauge = new VarioGaugeView(
          this, -1, -1,5,10);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          ActionBar.LayoutParams.MATCH_PARENT,
          ActionBar.LayoutParams.MATCH_PARENT);

        params.gravity = Gravity.CENTER_HORIZONTAL;

        FrameLayout gaugeFrame = (FrameLayout) grgLayout.findViewById(R.id.grg_menu_frame);

        gaugeFrame.addView(gauge, 0, params);
        gauge.animateBigArrow(50);
        gauge.animateSmallArrow(15);

        // Small ranges 1 to 15 and big 2 to 60, so the coupling can always set a neighbouring
        // value.
        final NumberPicker npSmall = (NumberPicker) grgLayout
          .findViewById(R.id.grg_numberPicker1);
        npSmall.setMaxValue(15);
        npSmall.setMinValue(1);

        npSmall.setValue(Prefs.getSmallArrowSamples(getApplicationContext()));

        npSmall.setWrapSelectorWheel(false);
        final NumberPicker npBig = (NumberPicker) grgLayout
          .findViewById(R.id.grg_numberPicker2);
        npBig.setMaxValue(60);
        npBig.setMinValue(2);
        npBig.setValue(Prefs.getBigArrowSamples(getApplicationContext()));
        npBig.setWrapSelectorWheel(false);
        // Raising small to at least big pushes big up. Example: big 10, small set to 10 gives big
        // 11.
        npSmall.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

          @Override
          public void onValueChange(NumberPicker picker, int oldVal,
            int newVal) {
            if (npBig != null) {
              if (newVal >= npBig.getValue()) {
                npBig.setValue(newVal + 1);
                showMessage(
                  "Big arrow sampling time should be longer than for the small arrow",
                  true);
              }
            }
          }
        });

        // Lowering big to at most small pulls small down. Example: small 5, big set to 5 gives
        // small 4.
        npBig.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

          @Override
          public void onValueChange(NumberPicker picker, int oldVal,
            int newVal) {
            if (npSmall != null) {
              if (newVal <= npSmall.getValue()) {
                npSmall.setValue(newVal - 1);
                showShortToast(FullscreenActivity.this,
                  "Small arrow sampling time should be shorter than for the big arrow");
              }
            }
          }
        });

        // Ok stores both counts and gives the live gauge a new LayoutSpec built from them.
        customBuilderGrg.setPositiveButton("Ok",
          new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
              bigArrowSamples = npBig.getValue();
              smallArrowSamples = npSmall.getValue();

              int big = bigArrowSamples;
              Prefs.prefs = getApplicationContext().getSharedPreferences("VarioPref",
                Context.MODE_PRIVATE);
              Prefs.editor = Prefs.prefs.edit();
              Prefs.editor.putInt(Prefs.SettingKey.bigArrowSamples.toString(), big);
              Prefs.editor.apply();

              int small = smallArrowSamples;
              Prefs.prefs = getApplicationContext().getSharedPreferences("VarioPref",
                Context.MODE_PRIVATE);
              Prefs.editor = Prefs.prefs.edit();
              Prefs.editor.putInt(Prefs.SettingKey.smallArrowSamples.toString(), small);
              Prefs.editor.apply();
              // The gauge reads sample counts from its LayoutSpec, so replacing it applies the new
              // values.
              gaugeView.layoutSpec = new LayoutSpec(smallArrowSamples, bigArrowSamples);
            }

          });

        customBuilderGrg.setNeutralButton("Cancel",
          new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }

          });

        AlertDialog dialogGrg = customBuilderGrg.create();
        dialogGrg.show();

        break;

      // Expected altitude dialog: the value goes into expectedAltitude and is shown in elevView
      // until the next altitude update rewrites it.
      case 5: //expected altitude

        final AlertDialog.Builder expectAltDialogBuilder = new AlertDialog.Builder(this);
        expectAltDialogBuilder.setTitle("Altitude[m]");
        expectAltDialogBuilder.setMessage("Enter an expected altitude in meters above a landing point");

        final EditText input = new EditText(this);
        // Four digits at most, so the value ranges from 0 to 9999.
        InputFilter[] filter = new InputFilter[] {new InputFilter.LengthFilter(4), DigitsKeyListener.getInstance()};

        input.setFilters(filter);
        input.setKeyListener(DigitsKeyListener.getInstance());

        expectAltDialogBuilder.setView(input);

        expectAltDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            String value = input.getText().toString();

            expectedAltitude = Integer.parseInt(value);
            elevView.setText(String.valueOf(expectedAltitude));
          }
        });

        expectAltDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {

          }
        });

        AlertDialog expectedAltAlertDialog = expectAltDialogBuilder.create();

        // Opens the soft keyboard together with the dialog.
        expectedAltAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        expectedAltAlertDialog.show();

        break;
      // Unknown ids return whatever the platform handler returns.
      default:
        retValue = super.onOptionsItemSelected(item);
        break;
    }

    return retValue;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

  }

  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * Changes the explanation text to match the chosen location source.
   */
  public void onGPSRadioButtonClicked(View view) {
    // The lookup starts two levels above the clicked button, so it depends on the settings layout
    // nesting.
    TextView explanationView = (TextView) ((View) view.getParent().getParent()).findViewById(R.id.settings_gps_explanation);

    switch (view.getId()) {
      case R.id.radio_fused_location:
        if (explanationView != null) {
          explanationView.setText(R.string.Fused_location_explanation);
        }
        break;
      case R.id.radio_gps_only:

        if (explanationView != null)
          explanationView.setText(R.string.GPS_only_explanation);
        break;
    }
  }

  /**
   * Relabels the ground-speed checkbox for the selected unit system, found two levels above the
   * button like the GPS explanation.
   */
  public void onUnitsRadioButtonClicked(View view) {
    TextView groundSpeedPerHourView = (TextView) ((View) view.getParent().getParent()).findViewById(R.id.ground_spd_per_hour);

    switch (view.getId()) {
      case R.id.radio_units_metric:
        if (groundSpeedPerHourView != null) {
          groundSpeedPerHourView.setText(R.string.ground_speed_in_km_h);
        }
        break;
      case R.id.radio_units_imperial:

        if (groundSpeedPerHourView != null)
          groundSpeedPerHourView.setText(R.string.ground_speed_in_mi_h);
        break;
    }
  }

  /**
   * On screens larger than LARGE, the whole screenLayout value is swapped for SIZE_LARGE during
   * the call so the framework opens the menu as on a large screen, then restored.
   */
  @Override
  public void openOptionsMenu() {
    Configuration config = getResources().getConfiguration();
    int originalScreenLayout = config.screenLayout;
    int screenSize = originalScreenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    // Example: an XLARGE size (4) exceeds LARGE (3), so the swap happens.
    if (screenSize > Configuration.SCREENLAYOUT_SIZE_LARGE) {
      config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
      super.openOptionsMenu();
      config.screenLayout = originalScreenLayout;
    }
    else {
      super.openOptionsMenu();
    }
  }

  /**
   * Empties the path lists but leaves the polyline as drawn; callers must push the cleared points
   * themselves.
   */
  public final void clearPath() {
    if (pathPoints != null) {
      pathPoints.clear();
    }
    if (pathTimes != null) {
      pathTimes.clear();
    }
    if (pathSpeeds != null) {
      pathSpeeds.clear();
    }
  }

  /**
   * Needs trackRecorder; the button is hidden in onMapReady.
   */
  public void onPlayLowButtonClick(View view) {
    trackRecorder.activateGps();
    TrackPointLoader trackLoader = new TrackPointLoader(this, -1);
    --testOffsetX;
    --testOffsetY;
    trackRecorder.playLowTone();
  }

  public void onPlayHighButtonClick(View view) {
    trackRecorder.playHighTone();
  }

  /**
   * Each checked button sets its map type. The value read back from googleMap.getMapType() is then
   * persisted.
   */
  public void onMapRadioButtonClicked(View view) {
    boolean checked = ((RadioButton) view).isChecked();
    switch (view.getId()) {
      case R.id.radio_basic:
        if (checked)
          googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        break;
      case R.id.radio_satellite:
        if (checked)
          googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        break;
      case R.id.radio_terrain:

        if (checked)
          googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        break;
      case R.id.radio_hybrid:

        if (checked)
          googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        break;
    }
    Prefs.setMapTypeFly(googleMap.getMapType(),getApplicationContext());
  }

  /**
   * Request code 1 comes from checkLocationPermission; code 2 is accepted and ignored.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 1: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
          && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // Covers the case where onCreate skipped the map request for lack of permission.
          if (googleMap == null) {
            ( (MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
          }
          hasLocationPermission = true;
          // onStart may have run while the permission dialog was open and skipped initSensors, so
          // the sensors start here.
          if (trackRecorder == null) {
            initSensors();
          }

        } else {
          // A refusal, or a cancelled request with empty results, marks the permission as absent.
          hasLocationPermission = false;
        }

        return;
      }

      case 2:

      return;
    }
  }

  /**
   * A running SensorService means onStop handed a track over; this takes it back and stops the
   * service.
   */
  @Override
  public void onResume() {

    super.onResume();
    // Matched by class name among running services, see isServiceRunning.
    if (isServiceRunning(SensorService.class)) {
      if (isRecording()) {
        trackRecorder.activateGps();

        TrackPointLoader trackLoader = new TrackPointLoader(this, -1);

        // A new instance has no last location yet, which marks it as needing the track redrawn.
        if (lastLocation == null) {
          if (trackRecorder != null) {
            // A new screen has no map yet; onMapReady redraws the track once it has one.
            if (googleMap != null) {
              restoreTrack();
            } else {
              restorePending = true;
            }
          }
        }
      }
       // Stopped whether or not the recorder still reports recording.
       stopService(new Intent(this, SensorService.class));
    } else {
      // With no service running, the STOP receiver is removed; unregisterReceiver throws
      // IllegalArgumentException when it was not registered, which is caught.
      try {
        unregisterReceiver(stopReceiver);
      } catch (IllegalArgumentException e) {
        e.toString();
      }
  }

    // Restores the highlight to this screen's drawer entry.
    if (drawerList1 != null) {
          drawerList1.setItemChecked(3,true);
    }
  }

  /**
   * Redraws a recording that went on in SensorService: replays the latest distance and fix, shows
   * the top panel, restores the clock, the button and the start marker. Needs the map.
   */
  public final void restoreTrack() {
    LocationCallback listener = trackRecorder.listener;
    Location latest;
    // Replays the recorder's latest totals and position through the listener so views and path
    // catch up.
    if (listener != null && (latest = TrackRecorder.latestLocation) != null) {
      listener.onDistanceUpdate(TrackRecorder.totalDistance2D, TrackRecorder.totalDistance3D, latest.getTime());
      trackRecorder.listener.onLocationReceived(TrackRecorder.latestLocation, !TrackRecorder.hasTempLocation);
    }

    showTopLayout();

    // A start time of -1 means the recorder has none, so clock and timer stay off.
    if (trackRecorder.getStartTime() != -1) {
      startTimestamp = trackRecorder.getStartTime();

      // Example: a start 10 minutes ago gives a base of now − 600000 ms, so the chronometer reads
      // 10:00.
      chronometer.setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - startTimestamp));
      chronometer.start();

      startTimerThread();
    }
    // The fab shows stop because a track is running.
    fab.setImageResource(R.drawable.ic_stop_white_36dp);
    fab.setTag("stop");
    updateStartMarker();
  }

  /**
   * Passes the animated 0→1 value to the fix's setAlpha() four times, after a 2 s delay.
   */
  public void animateWaypointReached() {
    // Uses the waypoint at currentWaypointIndex, so the caller must call this before advancing the
    // index.
    final Marker waypointFix = waypoints.get(currentWaypointIndex).marker;

    final ValueAnimator an = ValueAnimator.ofFloat(0, 1);

    an.setDuration(1000);
    an.setInterpolator(new DecelerateInterpolator());
    an.setRepeatCount(3);
    an.setStartDelay(2000);
    an.setRepeatMode(ValueAnimator.RESTART);
    an.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator ani) {
        waypointFix.setAlpha(((Float) ani.getAnimatedValue()).floatValue());
      }
    });

    an.start();
  }

  /**
   * Main list: 0 gallery (needs saved spots), 1 spots, 2 track archive (needs saved tracks), 3
   * this screen. Third list: 0 options menu, 1 feedback email, 2 tutorial.
   */
  public void onDrawerItemClick(ListView list, int pos) {
    if (list.equals(drawerList1)) {
      // A refused entry re-checks position 3 so the highlight does not stay on it.
      if (pos == 0) { //Galleries
        if (Prefs.getNumberOfSpots(this)>0) {
          mDrawerLayout.closeDrawers();
          Intent intent = new Intent(FullscreenActivity.this, GalleryActivity.class);
          startActivity(intent);
        } else {
          Toast.makeText(this,"Create some Spots first",Toast.LENGTH_SHORT).show();
          drawerList1.setItemChecked(3,true);
        }
      } else if (pos == 1) { //My Spots
        mDrawerLayout.closeDrawers();
        Intent intent = new Intent(FullscreenActivity.this, SpotsActivity.class);
        startActivity(intent);
      } else if (pos ==2) {

        if (Prefs.getNumberOfTracks(this)>0) {
          mDrawerLayout.closeDrawers();
          Intent intent = new Intent(FullscreenActivity.this, ArchiveActivity.class);
          startActivity(intent);
        } else {
          Toast.makeText(this,"Record some Tracks first",Toast.LENGTH_SHORT).show();
          drawerList1.setItemChecked(3,true);
        }
      } else if(pos ==3) {
        mDrawerLayout.closeDrawers();
      }

    } else if (list.equals(drawerList4)) {
      // The third list handles settings, feedback and the tutorial.
      if (pos == 0) {
        mDrawerLayout.closeDrawers();
        openOptionsMenu();
      } else if (pos == 1) {
        mDrawerLayout.closeDrawers();
        // App name comes from the label resource, or from the plain label when labelRes is 0.
        ApplicationInfo applicationInfo = getApplicationContext().getApplicationInfo();
        String appName;
        int stringId = applicationInfo.labelRes;
        if (stringId == 0)
          appName = applicationInfo.nonLocalizedLabel.toString();
        else
          appName = getApplicationContext().getString(stringId);

        // The mailto: scheme on ACTION_SENDTO limits handlers to email apps.
        Intent send = new Intent(Intent.ACTION_SENDTO);
        send.setType("message/rfc822");
        send.setData(Uri.parse("mailto:"));
        send.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        send.putExtra(Intent.EXTRA_SUBJECT, Formatters.appNameAndVersion(this) + ":feedback");

        try {

          // ActivityNotFoundException means no app can send the message, reported with a toast.
          startActivity(Intent.createChooser(send, "Send email..."));
        } catch (ActivityNotFoundException ex) {
          Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
      } else if (pos == 2) {
        mDrawerLayout.closeDrawers();
        startActivity(new Intent(this, TutorialActivity.class));
      }
    }
  }

  /**
   * Restarts sensors, clears a pending stop state no recording backs, and restarts the staleness
   * poll.
   */
  @Override
  public void onStart() {
    super.onStart();
    checkIntent();

  // Runs on every start; initSensors skips sensor setup when already done.
  if (hasLocationPermission) {
    initSensors();
  }

  // The fab shows stop while nothing records: disarm, clear the drawn path, reset counters, and
  // put button and panel back. polylineRef must exist here.
  if(fab.getTag().equals("stop") && !isRecording()) {
    startOnFix = false;
    clearPath();
    polylineRef.setPoints(pathPoints);
    resetTrack();
    toggleFlyButton();
    toggleFlyButtonAnim();
    hideTopLayout();
  }

    // A new Handler each start; run once directly, then it reposts every 2 s.
    uiHandler = new Handler();
    pollRunnable.run();
  }

  /**
   * Hands an active or armed recording to SensorService; otherwise stops the sensors.
   */
  @Override
  public void onStop() {
    super.onStop();

  // An armed start (startOnFix) counts too, so the first position can still start a track in the
  // background.
  if (isRecording() || startOnFix) {
    // The two extras use the keys as they stand; SensorService reads them.
    Intent intent = new Intent(getApplicationContext(), SensorService.class);

    intent.putExtra("paramert1", "main");
    intent.putExtra("paramert2", true);

    startService(intent);
    // Lets a STOP broadcast end the track while this screen is hidden; onResume or onDestroy
    // removes the receiver.
    registerReceiver(stopReceiver, new IntentFilter("STOP"));
    if (trackRecorder != null) {
      // Detaching the listener keeps the recorder from calling into a hidden activity.
      trackRecorder.listener = null;
    }
  } else {
    // Without a track, sensors stop so nothing runs in the background.
    if (trackRecorder != null) {
      trackRecorder.stopSensors();
    }
  }

    // uiHandler is null if onStart never ran.
    if (uiHandler != null) {
      uiHandler.removeCallbacks(pollRunnable);
    }

  }

  /**
   * Saves the last position for the next start, shuts down speech, and releases or hands over the
   * recorder.
   */
  @Override
  public void onDestroy() {
    // Stored as strings, matching the parseDouble reads in loadPreferences.
    if (lastLocation != null) {
      double lat = lastLocation.getLatitude();
      Prefs.prefs = getApplicationContext().getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
      Prefs.editor = Prefs.prefs.edit();
      Prefs.editor.putString(Prefs.SettingKey.lastLocationLatitude.toString(),String.valueOf(lat));
      Prefs.editor.apply();
      double lng = lastLocation.getLongitude();
      Prefs.prefs = getApplicationContext().getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
      Prefs.editor = Prefs.prefs.edit();
      Prefs.editor.putString(Prefs.SettingKey.lastLocationLongitude.toString(),String.valueOf(lng));
      Prefs.editor.apply();
    }
    // stop interrupts any speech, then shutdown releases the engine.
    if(tts !=  null){
      tts.stop();
      tts.shutdown();
    }

   // Without a recording, sensors stop and the recorder is dropped; with one, only this activity's
   // receivers are removed and the track goes on in the service.
   if (!isRecording()) {
     if (trackRecorder != null && trackRecorder.sensorsInitialized) {
       trackRecorder.stopSensors();
     }
     trackRecorder = null;
   } else {
      // IllegalArgumentException from an unregistered receiver is caught.
      try {
        unregisterReceiver(stopReceiver);
        if (trackRecorder != null) {
          trackRecorder.unregisterProviderReceiver();
          trackRecorder = null;
        }

      } catch (IllegalArgumentException e) {
        e.toString();
      }
    }
    // Ends the navigation-bar hiding loop.
    timerHandler.removeCallbacks(hideUiRunnable);
    super.onDestroy();
  }

  /**
   * Child order sets the positions handleWaypointAction receives: 0 add, 1 remove last, 2 remove
   * all.
   */
  public void initExpandableData() {
    List<String> gpsItems = new ArrayList<String>();

    gpsItems.add(getString(R.string.latitudeLabel));
    gpsItems.add(getString(R.string.longitudeLabel));
    gpsItems.add(getString(R.string.accuracyLabel));
    gpsItems.add(getString(R.string.bearingLabel));

    groupChildren.put(groupNames.get(0), gpsItems);

    List<String> waypointItems = new ArrayList<String>();

    // Positions here must stay in step with handleWaypointAction.
    waypointItems.add(getString(R.string.add_next_waypoint));
    waypointItems.add(getString(R.string.remove_last_waypoint));
    waypointItems.add(getString(R.string.remove_all_waypoints));

    groupChildren.put(groupNames.get(1), waypointItems);
  }

  /**
   * Group 0 is GPS and group 1 the waypoints; the adapter gets both lists.
   */
  public void initGroups() {
    groupNames.add("GPS");
    groupNames.add(getString(R.string.waypoints));

    // GPS has no counter; the waypoint counter starts at counterValue.
    groupCounters.put(groupNames.get(0), null);
    groupCounters.put(groupNames.get(1), counterValue);
  }

  /**
   * Grows or shrinks the fab, taking the direction from its current scale.
   */
  public final void toggleFlyButtonAnim() {
      final float scale;
      final boolean show;
      final boolean hide;

      // Exactly 1.0 shrinks to 0 and hides at the end; any other scale grows to 1 and shows at the
      // start. Example: a scale of 0.4 grows from 0.4 to 1.
      if (fab.getScaleX() == 1.0f) {
        scale = 0;
        hide = true;
        show = false;
      } else {
        scale = 1.0f;
        hide = false;
        show = true;
      }
      // Starts from the current scale, so an interrupted animation continues smoothly.
      final ValueAnimator an = ValueAnimator.ofFloat(fab.getScaleX(),scale);

      an.setDuration(fabAnimDuration);
      an.setInterpolator(new AccelerateDecelerateInterpolator());
      an.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator ani) {
          fab.setScaleX((Float) ani.getAnimatedValue());
          fab.setScaleY((Float) ani.getAnimatedValue());
        }
        });
        // Visibility changes happen only at the ends, so the shrinking button stays tappable until
        // it is gone.
        an.addListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
            if (fab.getVisibility() == View.INVISIBLE && show) {
              fab.setVisibility(View.VISIBLE);
            }
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            if (fab.getVisibility() == View.VISIBLE && hide) {
              fab.setVisibility(View.INVISIBLE);
            }
          }

          @Override
          public void onAnimationCancel(Animator animation) {
          }

          @Override
          public void onAnimationRepeat(Animator animation) {

          }
        });

      an.start();
  }

  /**
   * Full-screen drawer hint whose close button sets when the hint may next appear.
   */
  public final void showHowToUse() {

    final Dialog dialog = new Dialog(this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.how_to_use_nav_drawer);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.show();

    // Layout is set after show, so it takes effect on the created window.
    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    final CheckBox dontShowAgainCB = (CheckBox)  dialog.findViewById(R.id.dont_show_again_chbox);
    Button dialogCloseBtn = (Button) dialog.findViewById(R.id.dialog_close_button);
    dialogCloseBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        dialog.dismiss();

        // -1 turns the hint off for good, as onCreate requires a value above -1; otherwise now
        // restarts the 8-day wait.
        if (dontShowAgainCB.isChecked()) {
          Prefs.setDisplayDateNavDrawer(getApplicationContext(), -1);
        } else {
          long nowMillis = System.currentTimeMillis();
          Prefs.setDisplayDateNavDrawer(getApplicationContext(), nowMillis);
        }
      }
    });

  }

  /**
   * Places a green start marker once, then only moves it; needs googleMap and
   * TrackRecorder.startLocation.
   */
  public final void updateStartMarker() {
    if (startMarker == null) {
      MarkerOptions markerOptions = new MarkerOptions();
      markerOptions.position(new LatLng(TrackRecorder.startLocation.getLatitude(), TrackRecorder.startLocation.getLongitude()));
      markerOptions.title("Start");
      markerOptions.snippet("Time: " + DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(TrackRecorder.startLocation.getTime())));
      markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
      startMarker = googleMap.addMarker(markerOptions);
    } else {
      startMarker.setPosition(new LatLng(TrackRecorder.startLocation.getLatitude(), TrackRecorder.startLocation.getLongitude()));
    }
  }

  /**
   * Slides the panel in from above and shrinks the map area; needs googleMap and the map buttons
   * from onMapReady.
   */
  public final void showTopLayout() {
    topLayout.requestLayout();
    topLayout.invalidate();

    if (topLayout != null && topLayout.getY() < 0) {
      topLayout.setVisibility(View.VISIBLE);

      final float scaleButtonY = scaleButton.getY();
      final float fullScreenY = fullScreenMapButton.getY();

      // Animates translationY from minus the height to 0, the reverse of hideTopLayout.
      ValueAnimator an = ValueAnimator.ofFloat(-1 * topLayout.getHeight(), 0);

      an.setDuration(animDuration);
      an.setInterpolator(new DecelerateInterpolator());
      an.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator ani) {
          // With a layout top of 0, translationY equals getY(), so the sign test in hideTopLayout
          // still works.
          topLayout.setTranslationY((Float) ani.getAnimatedValue());
          googleMap.setPadding(0, topLayout.getHeight() + ((Float) ani.getAnimatedValue()).intValue(), 0, 0);
          // Buttons sit at their start y plus value plus height. Example: height 300 starts them
          // unchanged and ends them 300 px lower.
          scaleButton.setY(scaleButtonY + ((Float) ani.getAnimatedValue()).intValue() + topLayout.getHeight());
          fullScreenMapButton.setY(fullScreenY + ((Float) ani.getAnimatedValue()).intValue() + topLayout.getHeight());
          gpsFixedIcon.setY(fullScreenY + ((Float) ani.getAnimatedValue()).intValue() + topLayout.getHeight());

        }
      });

      // The "transition" tag blocks the full-screen button until the end sets "normal".
      an.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
          if (scaleBar != null && scaleBar.getVisibility() == View.VISIBLE) {
            scaleBar.setVisibility(View.INVISIBLE);
          }
          fullScreenMapButton.setTag("transition");
          // Integer division. Example: height 301 scrolls by −150 px.
          googleMap.animateCamera(
            CameraUpdateFactory.scrollBy(0.0f, -(topLayout.getHeight() / 2)));
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          // The icon and the "normal" tag tell onFullScreenMapButtonClick the panel is shown.
          fullScreenMapButton.setImageResource(R.drawable.ic_full_screen_black);
          fullScreenMapButton.setTag("normal");
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
      });

      an.start();
    }

  }
  /**
   * Background thread posting about once a second until trackingRunning is cleared.
   */
  public final void startTimerThread() {

    // Sleeps 990 ms between posts; timerHandler handles each message on the UI thread.
    Thread timerThread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          while(trackingRunning.get()){
            Thread.sleep(990);
            Message msg = timerHandler.obtainMessage();

            timerHandler.sendMessage(msg);
          }
        } catch (Throwable t) {

        }
      }
    });
    // Set before start, or the loop could test false and exit at once.
    trackingRunning.set(true);
    timerThread.start();
  }

  /**
   * Ends a track: red end marker, camera framing start and end, then state and timer stop and the
   * recorder closes the track.
   */
  public final void stopTracking() {

    fab.setImageResource(R.drawable.ic_send_white_36dp);

    chronometer.stop();

    if (lastLocation != null) {
      // Requires googleMap when a last position exists, since addMarker is called directly.
      if (endMarker == null) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
        markerOptions.title("End");
        markerOptions.snippet("Time: " + DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(lastLocation.getTime())));
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        endMarker = googleMap.addMarker(markerOptions);
      } else {

        endMarker.setPosition(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
      }
    }

    // Reframes only when the start or the end is off screen, fitting both with 50 px padding.
    if (googleMap != null && startMarker != null && lastLocation != null) {
      LatLngBounds curScreen = googleMap.getProjection().getVisibleRegion().latLngBounds;
      if (!curScreen.contains(new LatLng(startMarker.getPosition().latitude,startMarker.getPosition().longitude))
        || !curScreen.contains(new LatLng(lastLocation.getLatitude(),lastLocation.getLongitude())))
      {
        LatLng trackStart = new LatLng(startMarker.getPosition().latitude,startMarker.getPosition().longitude);
        LatLng trackEnd = new LatLng(lastLocation.getLatitude(),lastLocation.getLongitude());
        LatLngBounds.Builder trackRect = new LatLngBounds.Builder();
        trackRect.include(trackStart);
        trackRect.include(trackEnd);

        googleMap.animateCamera(
          CameraUpdateFactory.newLatLngBounds(trackRect.build(), 50));
      }
    }
    // Clearing trackingRunning ends the timer thread after its current sleep.
    trackState = TrackState.FINISHED;
    trackingRunning.set(false);
    if (trackRecorder != null)
      trackRecorder.stopTrack();

  }

  /**
   * Stops the background service that keeps recording while this screen is hidden.
   */
  public final void stopSensorService() {
    stopService(new Intent(this, SensorService.class));
  }

  /**
   * Child positions match initExpandableData: 0 arms a map click, 1 removes the last waypoint, 2
   * removes all.
   */
  public void handleWaypointAction(int childPosition) {
    // Closes the drawer so the next map tap lands on the map.
    if (childPosition == 0) {
      showToast(getString(R.string.click_to_add_waypoint));
      addingWaypoint = true;
      mDrawerLayout.closeDrawers();

    } else if(childPosition ==1) {

      // The last waypoint is removed from the map, the list and the recorder, and counters follow.
      if (waypoints.size()>0) {
        waypoints.get(waypoints.size() - 1).marker.remove();
        waypoints.remove(waypoints.size() - 1);
        trackRecorder.removeLastWaypoint();
        groupCounters.put(groupNames.get(1), waypoints.size());
        // Clamps a target beyond the shortened list. Example: 3 waypoints, index 2, remove last
        // gives size 2, index 2, so no target and the hint shows.
        if (currentWaypointIndex >= waypoints.size()) {
          currentWaypointIndex = waypoints.size();
          updateWaypointTarget();
        }
        expListAdapter.setWaypointCount(waypoints.size());
        speak("waypoint removed");
      } else {
        Toast.makeText(getApplicationContext(), "no waypoint to remove",
          Toast.LENGTH_SHORT).show();
        speak("no waypoint to remove");
      }
    } else if (childPosition ==2) {
      // Markers go off the map before both lists are cleared.
      showToast(getString(R.string.all_waypoints_removed));
      speak("ALL waypoints removed");
      for (Waypoint w:waypoints) {
        w.marker.remove();
      }
      waypoints.clear();
      // The recorder's static waypoint list is cleared too, so both stay in step.
      TrackRecorder.waypoints.clear();
      // Index 0 equals the empty size, so updateWaypointTarget shows the hint.
      currentWaypointIndex = waypoints.size();
      updateWaypointTarget();
      groupCounters.put(groupNames.get(1), waypoints.size());
      expListAdapter.setWaypointCount(waypoints.size());
    }
  }

  /**
   * Converts density-independent pixels to pixels.
   */
  public int dipsToPixels(float dips) {
    float density = getResources().getDisplayMetrics().density;
    // Adding 0.5 before truncating rounds. Example: 12 dp at density 2.625 gives 31.5 + 0.5 = 32.
    int px = (int) (dips * density + 0.5f);
    return px;
  }

  /**
   * Five bands in m/s: below −2, −2 to −0.6, level between ±0.6, 0.6 to 2, above 2. Example: −1.0
   * shows dol1; exactly −0.6 counts as level.
   */
  public final void updateArrowImage(float speed) {
    if (speed < -0.6)  {
      if(speed < -2)
        arrowImage.setImageResource(R.drawable.dol2);
      else
        arrowImage.setImageResource(R.drawable.dol1);
    }else if (speed > 0.6) {
      if(speed > 2)
        arrowImage.setImageResource(R.drawable.gora2);
      else
        arrowImage.setImageResource(R.drawable.gora1);
    }else {
      arrowImage.setImageResource(R.drawable.poziom);
    }
  }

  /**
   * Uses the application context, so the toast does not keep this activity alive.
   */
  public final void showToast(String theText) {
    Toast.makeText(getApplicationContext(), theText, Toast.LENGTH_SHORT).show();
  }

  /**
   * Switches the screen into recording: panel, clock, timer, button, start marker and a path
   * seeded with the start point.
   */
  public void onRecordingStarted() {

    showTopLayout();

    // A base of now makes the clock start from 00:00.
    chronometer.setBase(SystemClock.elapsedRealtime());

    chronometer.start();

    startTimestamp = System.currentTimeMillis();

    startTimerThread();
    fab.setImageResource(R.drawable.ic_stop_white_36dp);
    startButton.setText("STOP tracking");

    updateStartMarker();

    // Resets the path to the single start point; polylineRef must exist.
    pathPoints.clear();
    pathPoints.add(new LatLng(TrackRecorder.startLocation.getLatitude(), TrackRecorder.startLocation.getLongitude()));
    polylineRef.setPoints(pathPoints);

    // startOnFix is cleared because the armed start has happened.
    trackState = TrackState.RECORDING;
    startOnFix = false;
  }

  /**
   * Hides the waiting icon and turns on the map's own location layer.
   */
  public void onGpsFixed() {
    gpsFixedIcon.setVisibility(View.GONE);
    gpsFixedIcon.setAnimation(null);

    if (googleMap != null) {
      // Re-runs the permission check, but the layer is enabled whatever it finds.
      checkLocationPermission();
      googleMap.setMyLocationEnabled(true);
    }
  }

  /**
   * API 21 added the overload with an utterance id; QUEUE_ADD appends after any speech in
   * progress.
   */
  public final void speak(String text) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
    else
      tts.speak(text, TextToSpeech.QUEUE_ADD, null);
  }

  /**
   * Compares the class name with each running service, returning at the first match.
   */
  public final boolean isServiceRunning(Class<?> serviceClass) {
    for (ActivityManager.RunningServiceInfo info : ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
      .getRunningServices(Integer.MAX_VALUE)) {
      if (serviceClass.getName().equals(info.service.getClassName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Static so helper listeners can show a toast through the activity.
   */
  public static void showShortToast(FullscreenActivity activity, String text) {
    Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
  }

  // screen width not covered by the given view
  public final int getScreenWidthLeft(View view) {
    // Example: display 1080 px, view 300 px gives 780; a view wider than the display gives 0; null
    // gives 1080.
    DisplayMetrics displaymetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    int width = displaymetrics.widthPixels;
    if (view == null) {
      return width;
    }
    if (width > view.getWidth()) {
      return width - view.getWidth();
    }
    return 0;
  }

  /**
   * Delegates to Formatters.formatDuration.
   */
  public static String formatDuration(long millis) {
    return Formatters.formatDuration(millis);
  }

  /**
   * Reuses one Toast so repeated messages replace each other instead of queueing.
   */
  public void showMessage(String message, boolean longDuration) {
    // While toast is null, getView throws and the catch creates it; later calls only change the
    // text, so the duration set at creation stays.
    try {
      toast.getView().isShown();
      toast.setText(message);
    } catch (Exception e) {
      if (longDuration)
        toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
      else
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
    }
    toast.show();
  }

  /**
   * @param map the map that became ready
   */
  @Override
  public void onMapReady(final GoogleMap map) {

    googleMap = map;
    if ( googleMap != null) {

      // mapType comes from loadPreferences.
      googleMap.setMapType(mapType);
      googleMap.getUiSettings().setZoomControlsEnabled(true);

      // Centres on the last saved position at zoom 13, before any new location arrives.
      googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
        new LatLng(lastLatitude, lastLongitude), 13f));

      polylineOptions.width(5.0f);
      polylineOptions.color(Color.BLUE);
      // The single polyline; every later path change goes through setPoints on it.
      polylineRef = googleMap.addPolyline(polylineOptions);

      // A tap places a pending waypoint; otherwise, while the fab is in stop mode, the tap toggles
      // the fab animation.
      googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
      @Override
      public void onMapClick(LatLng point) {

        if (addingWaypoint) {
          MarkerOptions markerOptions = new MarkerOptions();
          markerOptions.position(point);
          // Numbered from the count before adding. Example: two existing waypoints give "Waypoint
          // 3".
          markerOptions.title("Waypoint " + String.valueOf(waypoints.size() + 1));
          markerOptions.draggable(true);
          markerOptions.alpha(1f);
          markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
          waypointMarker = googleMap.addMarker(markerOptions);
          addingWaypoint = false;
          waypoints.add(new Waypoint(waypointMarker));
          // trackRecorder is used without a check, so adding waypoints needs the sensors to be
          // running.
          trackRecorder.addWaypoint(waypoints.get(waypoints.size()-1));
          groupCounters.put(groupNames.get(1),waypoints.size());
          showToast(getString(R.string.waypoint_added));
          speak("Waypoint added");

          // When no target was left (index equal to the old size), the new waypoint becomes the
          // target.
          if (currentWaypointIndex == waypoints.size()-1) {
            updateWaypointTarget();
          }

          showWaypointHint();
          expListAdapter.setWaypointCount(waypoints.size());
          expListAdapter.notifyDataSetChanged();

        } else {
          // Pairs with toggleFlyButton, which shrinks the fab and asks for this tap.
          if (fab.getTag().equals("stop")) {
            toggleFlyButtonAnim();
          }
        }
      }
    });

      // Puts the distance from the last position into the snippet; returning false keeps the
      // default marker behaviour.
      googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
      @Override
      public boolean onMarkerClick(Marker marker) {
        if (lastLocation != null) {
          Location mark = new Location("gps");
          mark.setLatitude(marker.getPosition().latitude);
          mark.setLongitude(marker.getPosition().longitude);
          float dist = lastLocation.distanceTo(mark);
          marker.setSnippet("Distance: " + Formatters.formatDistance(dist,metricUnits));
        }
        // False lets the map still show the info window and move the camera.
        return false;
      }
    });

      googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
      @Override
      public void onMarkerDrag(Marker marker) {

      }

      @Override
      public void onMarkerDragEnd(Marker marker) {

        // index must advance in step with the loop, so trackRecorder gets the same list position as
        // the matched waypoint.
        int index = 0;
        for (Waypoint w : waypoints) {
          if (w.marker.getId().equals(marker.getId())) {
            w.marker.setPosition(marker.getPosition());
            w.latLng = marker.getPosition();
            updateWaypointTarget();
            trackRecorder.setWaypointLocation(index, marker.getPosition());
            break;
          }
          ++index;
        }
      }

      @Override
      public void onMarkerDragStart(Marker marker) {

      }
    });
      // Map ready; recording waits for a location.
      trackState = TrackState.WAITING_FOR_GPS; //Map initialized; waiting for location
      scaleButton = (ImageButton) findViewById(R.id.scaleButton);
      fullScreenMapButton = (ImageButton) findViewById(R.id.fullScreenMapButton);
      // onFullScreenMapButtonClick ignores clicks while the tag is null, so this enables the
      // button.
      fullScreenMapButton.setTag("normal");

      gpsFixedIcon = (ImageButton) findViewById(R.id.fullScreenGPSFixedIcon);
      showWaitingForGps();
      // Completes a restore that onResume could not finish without a map.
      if (restorePending) {
        restorePending = false;
        restoreTrack();
      }
    } else {
      Toast.makeText(getApplicationContext(), "map initialization problem",
        Toast.LENGTH_SHORT).show();
    }

    // Runs even when the map is null.
    restrictionChecker = new RestrictionChecker(this);
    restrictionChecker.checkRestriction(this);
    restrictionChecker.isPremium();

    // Hides the test views and buttons on every map start.
    testAccelerationView.setVisibility(View.INVISIBLE);
    testTotalAltGainView.setVisibility(View.INVISIBLE);

    TextView publisherInfo = (TextView) findViewById(R.id.publisherTV);
    publisherInfo.setVisibility(View.INVISIBLE);
    TextView speedSrc= (TextView) findViewById(R.id.testSpeedSource);
    speedSrc.setVisibility(View.INVISIBLE);

    Button playLow = (Button) findViewById(R.id.playLowButton);
    playLow.setVisibility(View.INVISIBLE);

    Button playHigh = (Button) findViewById(R.id.playHighButton);
    playHigh.setVisibility(View.INVISIBLE);
  }

    /**
     * Handles each new position: marker, camera, track path, then the shown values.
     */
    @Override
    public void onLocationReceived(Location location, boolean fromFusedLocation) {
      // The azure marker is created once and then only moved.
      if (bigMarker && googleMap != null) {
        if (latestMarker == null) {
          MarkerOptions markerOptions = new MarkerOptions();
          markerOptions.position(new LatLng(location.getLatitude(), location.getLongitude()));
          markerOptions.title("latest");
          markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
          latestMarker = googleMap.addMarker(markerOptions);
        } else {
          latestMarker.setPosition(new    LatLng(location.getLatitude(),location.getLongitude()));
        }
        latestMarker.setVisible(bigMarker);
      }
      // Rotation uses only fused positions with a bearing: the camera first centres on the
      // position, then turns to the bearing.
      if (rotateMap && location.hasBearing() && fromFusedLocation) {
        if (googleMap != null) {
          googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
          CameraPosition.Builder positionBuilder = CameraPosition.builder(googleMap.getCameraPosition());
          positionBuilder.bearing(location.getBearing());
          CameraPosition cp = positionBuilder.build();
          // camera update for the rotated position
          googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
        }
      }
      // Appends while recording; an armed start appends only once a previous position exists, so
      // the very first one is skipped.
      if ((isRecording() || startOnFix) && (lastLocation != null || !startOnFix)) {
        if (pathPoints != null) {
          // Example: path [A, B], new C, previous not fused gives [A, C].
          if (!lastUseFused && pathPoints.size() > 1)
            pathPoints.remove(pathPoints.size()-1);
          pathPoints.add(new LatLng(location.getLatitude(),location.getLongitude()));
          polylineRef.setPoints(pathPoints);
        }
      }

      if (googleMap != null) {

        // The camera follows on the first position and whenever a position leaves the visible
        // region.
        boolean adjustCamera = false;

        if( lastLocation != null) {
          LatLngBounds curScreen = googleMap.getProjection().getVisibleRegion().latLngBounds;
          if (! curScreen.contains(new LatLng(location.getLatitude(),location.getLongitude()))){
            adjustCamera = true;
          }
        } else {
          adjustCamera = true;
        }

        // A camera move also clears the waiting icon and turns on the location layer.
        if (adjustCamera) {
          googleMap.animateCamera(
            CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
          gpsFixedIcon.setVisibility(View.GONE);
          gpsFixedIcon.setAnimation(null);
          googleMap.setMyLocationEnabled(true);
        }
      }
      // Stored before the updates below, which all read lastLocation.
      lastLocation = location;
      location.getTime();

      // Read on the next call to decide between replacing and appending.
      lastUseFused = fromFusedLocation;

      // Refreshes the shared value view, waypoint distance, distance travelled, bearing and ground
      // speed.
      updateTotalAltGainView();

      updateWaypointDistance();

      updateDistanceView();

      if (location.hasBearing()) {
        bearing = location.getBearing();
        updateBearingView();
      }

      updateGroundSpeed();
    }


  /**
   * Shows the speed from the position and the computed speed side by side, with a note when they
   * differ strongly.
   */
  @Override
  public void onSpeedSources(float fixSpeed, float computedSpeed) {
    TextView testSpeedSrc = (TextView) findViewById(R.id.testSpeedSource);

    String warning = "";
    // Compares only when both exceed 2 m/s. Example: 6 and 3 gives 6 > 4.5, so " V1 too big".
    if (computedSpeed > 2 && fixSpeed > 2) {
      if (fixSpeed > 1.5 * computedSpeed) {
        warning = " V1 too big";
      }
      else if (computedSpeed > 1.5 * fixSpeed)  {
        warning = " V2 too big";
      }
    }

    // Math.round returns an int stored in a float, so 6 shows as "6.0".
    float fixSpeedRounded = Math.round(fixSpeed);
    float computedSpeedRounded = Math.round(computedSpeed);
    String info = "V1:" + fixSpeedRounded + " V2:" + computedSpeedRounded + " " + warning;
    testSpeedSrc.setText(info);
  }

  /**
   * Accepts distance totals at most every 5 s and feeds the change since the last accepted sample
   * into the gauge.
   */
  public void onDistanceUpdate(double dist2D, double dist3D, long timestamp) {

    // Example: accepted at 10000, then 14000 differs by 4000 and is ignored; 15001 is accepted.
    if (timestamp - lastDistanceTime > 5000.0f) {
      horizontalDistance = dist2D;
      distanceTravelled = dist3D;
      lastDistanceTime = timestamp;
      // The gauge receives the change since the last accepted sample. Example: horizontalDistance from
      // 1200 to 1350 and relativeAltitude from −40 to −55 give dx = 150 and dy = −15.
      int dx = (int) horizontalDistance - lastPixelX;

      int dy = (int) relativeAltitude - lastPixelY;

      gaugeView.addSample(dx, dy);

      gaugeView.updateBackgroundAlpha((int) horizontalDistance, (int) relativeAltitude);

      lastPixelX = (int) horizontalDistance;
      lastPixelY = (int) relativeAltitude;
    }
  }

  /**
   * The new gain shows through updateTotalAltGainView at the next location update.
   */
  @Override
  public void onAltitudeGainChanged(float altGain) {
    totalAltGain = altGain;

    testTotalAltGainView.setText("totalAltGain: " + Math.round(altGain));
  }

  /**
   * Vertical speed and arrow update on every call; relative altitude and the chart only while
   * recording.
   */
  @Override
  public void onAltitudeChanged(float altitude, float verticalSpeed, long timestamp) {

    if (isRecording()) {
      // Altitude is shown relative to the recorder's start altitude only while recording.
      // prevAltitude still receives the raw altitude.
      relativeAltitude = altitude - TrackRecorder.startAltitude;
      updateElevationView();
      this.verticalSpeed = verticalSpeed;
      updateSpeedView();
      updateArrowImage(verticalSpeed);
      if (verticalGraph != null)
        verticalGraph.addValue((int) relativeAltitude);
    }
    else {
      // Outside recording, relativeAltitude keeps its last value.
      this.verticalSpeed = verticalSpeed;
      updateSpeedView();
      updateArrowImage(verticalSpeed);
    }

    // Stored on both branches.
    prevAltitude = altitude;
  }

  /**
   * Writes into the status view that onMapReady hides.
   */
  @Override
  public void onStatusChanged(String status) {
    ((TextView) findViewById(R.id.publisherTV)).setText(status);
  }

  /**
   * Shows the waiting icon and turns off the map's location layer until a position comes.
   */
  public void onWaitingForGps() {
    showWaitingForGps();
    if (googleMap != null) {
      checkLocationPermission();
      googleMap.setMyLocationEnabled(false);
    }
  }

  /**
   * Replaces the list object, so later points are appended to the loaded list.
   */
  @Override
  public void onPolylineReady(List<LatLng> pointList) {
    pathPoints = pointList;
    if (polylineRef != null)
      polylineRef.setPoints(pathPoints);
  }

  /**
   * Puts the total-ascent label and value back and, if waypoints remain, queues the alternation
   * once.
   */
  public final void showWaypointHint() {
    waypointLabel.setText(R.string.label_total_ascent);
    // labelShown makes this scheduling happen at most once.
    if (currentWaypointIndex < waypoints.size() && !labelShown) {
      labelShown = true;
      waypointLabel.postDelayed(labelRunnable, 5000);
    }
    showDistToWaypoint = true;
    updateTotalAltGainView();
  }

  /**
   * Calls Activity.onBackPressed directly, skipping the override's exit dialog.
   */
  private void callSuperOnBackPressed() {
    super.onBackPressed();
  }
}
