/*
 * Records a flight track from barometer pressure readings and location fixes, producing altitude,
 * vertical speed, distances and audible or vibrating altitude-step cues. initSensors must run
 * first: it reads preferences, starts either a fused provider or a GpsTracker, registers the
 * barometer and loads the two tones. onSensorChanged and onLocation both update the shared static
 * altitude and location state; while recording, onLocation picks permanent or provisional points
 * for addLocation, and addSensorDataToList appends them to three parallel lists. Once the lists
 * pass bufferSize, WritePointsTask moves them into the Points table with a null track_id;
 * stopTrack then either saves a TrackSaver or discards everything.
 */
package app.animation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.torberix.MainApplication;
import com.torberix.gofly.beta.R;

import app.device.ImageCallback;
import app.device.LocationCallback;
import app.device.Prefs;
import app.device.VibratorHelper;
import app.vario.db.VarioDatabaseHelper;
import app.gps.FusedLocationProvider;
import app.gps.GpsCallback;
import app.gps.GpsTracker;
import app.track.AltitudeTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives barometer events through onSensorChanged and location fixes through onLocation; most of
 * the state it works on is static, so it outlives any one instance.
 */
public class TrackRecorder implements SensorEventListener, GpsCallback, ImageCallback {

    /**
     * Process-wide instance; getInstance builds it with the first context it is given and ignores
     * the context on later calls, so updateActivityContext is the way to move it to a new context.
     */
    public static TrackRecorder instance;

    public static synchronized TrackRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new TrackRecorder(context);
        }
        return instance;
    }

    public SensorManager sensorManager = null;
    public Context context = null;
    public boolean useFusedLocation = false;
    public LocationCallback listener = null;
    /**
     * Chooses between the idle and the recording branch of onLocation; stopTrack clears it before
     * anything else.
     */
    public boolean isRecording = false;
    /**
     * Set false as soon as a buffer flush starts and true again only by discardTrack.
     */
    public boolean readyForNewTrack = true;
    public boolean trackPending = false;

    public boolean sensorsInitialized = false;
    /**
     * Starts true; setWaitingForGps fires its callbacks only when this flag actually flips.
     */
    public boolean waitingForGps = true;

    public String originalMessage = "original msg";

    // volume control
    public int currentVolume = 0;
    public int maxVolume = 15;
    /**
     * Used as the SoundPool volume for both channels; readPreferences replaces it only when both
     * the current and the maximum volume are positive, otherwise this default stays.
     */
    public float volumeFraction = 0.10f;


    /**
     * Each Handler here is created with the no-argument constructor, so it is bound to the Looper
     * of the thread that builds the recorder and all its tasks run on that thread.
     */
    public final Handler toneHandler = new Handler();

    public final Handler gpsCheckHandler = new Handler();
    public boolean gpsCheckScheduled = false;

    public final Handler gpsWaitHandler = new Handler();
    public boolean gpsWaitScheduled = false;

    /**
     * Cleared while a tone's 200 ms follow-up is pending, so sensor and location updates do not
     * start overlapping tones.
     */
    public boolean canPlayTone = true;

    public boolean soundEnabled = true;
    public boolean vibrationEnabled = true;

    /**
     * Static, so every instance shares it; createTrack passes this same list object to the track,
     * and discardTrack empties it.
     */
    public static List<Waypoint> waypoints = new ArrayList<>();


    //altitude

    public static long lastLocationTime = -1;
    public static boolean useBarometer = false;
    /**
     * -1111 marks that no barometer altitude has been converted yet; onSensorChanged fixes the
     * start altitude on its first conversion.
     */
    public static float startAltitude = -1111;
    /**
     * Altitude at the last buffered point; altitudeChange is measured from here and
     * addSensorDataToList moves it after every appended point.
     */
    public static float referenceAltitude;
    public static long referenceTime = -1;

    public static float currentAltitude;
    public static float altitudeChange;
    public static long lastAltitudeTime = -1;
    /**
     * Despite the names, these accumulate raw pressure values from event.values[0] until the next
     * conversion, which averages and then zeroes them.
     */
    public static float altitudeSum;
    public static int altitudeCount;
    public float maxAltitude;
    public float minAltitude;

    /**
     * -3333 marks that no GPS altitude has set the tone target yet; updateTone moves the target by
     * upStep or downStep, read from preferences.
     */
    public static float targetAltitude = -3333;
    public static int upStep;
    public static int downStep;


    /**
     * Null until the first accepted fix of a recording; onLocation uses that null to detect the
     * start of a track.
     */
    public static Location startLocation;
    /**
     * Last permanent fix; while hasTempLocation is true, latestLocation is a provisional fix that
     * the next addLocation call may replace.
     */
    public static Location previousLocation;
    public static Location latestLocation;

    public static Location endLocation;
    public static float lastAltitude = -1;
    public static boolean hasTempLocation = false;

    public static float totalDistance2D;
    public static float totalDistance3D;


    /**
     * Length of the provisional segment last added to the totals, kept so it can be subtracted
     * when that segment is replaced.
     */
    public static float tempDistance2D, tempDistance3D;


    public AltitudeTracker altitudeFilter;

    public SoundPool soundPool;
    public HashMap<Integer, Integer> soundIds;
    public Vibrator vibrator;


    //lists
    public ArrayList<LatLng> gpsLocations = new ArrayList<>(); // positions of the buffered track points
    /**
     * The three lists grow together, one entry per buffered point at the same index;
     * WritePointsTask stops at the shortest of them.
     */
    public ArrayList<Float> altitudes = new ArrayList<>(); // altitudes of the buffered track points, relative to the start altitude
    public ArrayList<Long> timestamps = new ArrayList<>(); // timestamps of the buffered track points
    public float distance3D = 0;

    /**
     * The lists are flushed once they hold more than this many points, so the 201st point starts a
     * write.
     */
    public int bufferSize = 200;
    /**
     * Size of the lists when a flush was started; clearAllLists empties them only if the size
     * still matches.
     */
    public int pendingCount = 0;
    public int currentCount = 0;
    public float maxUpSpeed = 0;
    public float maxDownSpeed = 0;
    public float maxGroundSpeed = 0;
    public BroadcastReceiver providerReceiver = null;

    public FusedLocationProvider fusedProvider = null;

    public GpsTracker locationManagerProvider = null;

    /**
     * Listens for location provider changes on the given context; unregisterProviderReceiver has
     * to be called before that context goes away.
     */
    public TrackRecorder(Context context) {
        this.context = context;

        providerReceiver = new ProviderChangeReceiver(this);
        this.context.registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));


    }

    public SoundPool.OnLoadCompleteListener soundLoadListener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        }
    };

    public Runnable toneUpdater = new Runnable() {
        @Override
        public void run() {
            updateTone();
        }
    };

    /**
     * Reposts itself every 40 s before doing anything, so once GPS is found on, cancelGpsCheck has
     * to remove that repost and clear the flag.
     */
    public Runnable gpsCheckTask = new Runnable() {
        @Override
        public void run() {
            gpsCheckHandler.postDelayed(TrackRecorder.this.gpsCheckTask, 40000);
            if (useFusedLocation) {
                fusedProvider.checkAvailability();
            }


            if (isGpsOn()) {
                cancelGpsCheck();
                return;
            }

            // GPS is still off: mark the recorder as waiting and prompt for or restart location.
            setWaitingForGps(true);
            activateGps();

        }
    };

    public static void scheduleGpsCheckOf(TrackRecorder trackRecorder, long checkInterval) {
        trackRecorder.scheduleGpsCheck(checkInterval);
    }

    /**
     * The flag keeps a second call from posting the task twice; an interval of zero or less is
     * ignored.
     */
    public final void scheduleGpsCheck(long checkInterval) {
        if (!gpsCheckScheduled && checkInterval > 0) {
            gpsCheckScheduled = true;
            gpsCheckHandler.postDelayed(gpsCheckTask, checkInterval);
        }
    }

    public final void cancelGpsCheck() {
        if (gpsCheckScheduled) {
            gpsCheckScheduled = false;
            gpsCheckHandler.removeCallbacks(gpsCheckTask);
        }
    }

    /**
     * Reposts itself every 40 s; checkGpsStatus removes the repost once a fresh fix exists.
     */
    public Runnable gpsWaitTask = new Runnable() {
        @Override
        public void run() {

            gpsWaitHandler.postDelayed(gpsWaitTask, 40000);
            checkGpsStatus();
        }
    };

    /**
     * Three outcomes: still waiting announces that; a fix older than 10 s announces a gap, for
     * example a fix at 1000 ms checked at 12000 ms; otherwise the repeated task stops, which also
     * happens when not waiting and no fix exists.
     */
    public final void checkGpsStatus() {
        if (waitingForGps) {

            ((MainApplication) context.getApplicationContext()).speakResource(R.string.voice_waiting_for_gps);

        } else if (latestLocation != null && latestLocation.getTime() < System.currentTimeMillis() - 10000) {

            ((MainApplication) context.getApplicationContext()).speakResource(R.string.voice_gps_temporarily_unavailable);
        } else {
            cancelGpsWait();
        }
    }

    public final void cancelGpsWait() {
        gpsWaitScheduled = false;
        gpsWaitHandler.removeCallbacks(gpsWaitTask);
    }

    /**
     * The vibrator must be set before readPreferences, which calls hasVibrator, and
     * readPreferences must run before initGps, because it decides useFusedLocation.
     */
    public void initSensors() {

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        readPreferences();
        initGps();

        if (!gpsWaitScheduled) {
            gpsWaitScheduled = true;
            // The first announcement comes 8 s after start; gpsWaitTask then repeats every 40 s.
            gpsWaitHandler.postDelayed(gpsWaitTask, 8000);
        }
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }

        Sensor barometer = sensorManager
                .getDefaultSensor(Sensor.TYPE_PRESSURE);
        if (barometer != null) {
            useBarometer = true;
            // Starting the clock here makes the first pressure conversion wait at least one second
            // of readings.
            lastAltitudeTime = System.currentTimeMillis();
            sensorManager.registerListener(this, barometer, SensorManager.SENSOR_DELAY_UI);

        } else {

            // With no barometer the user sees a warning with a checkbox; ticking it stores the
            // preference immediately, so the dialog is skipped from the next call on.
            Prefs.prefs = context.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
            final boolean dontShowAgain = Prefs.prefs.getBoolean(Prefs.SettingKey.dontShowAgainNoBarometer.toString(), false);
            if (!dontShowAgain) {


                final CharSequence[] items = {"Don't show again"};
                final ArrayList seletedItems = new ArrayList();
                android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.barometer_not_found))
                        .setMultiChoiceItems(items, null,
                                new DialogInterface.OnMultiChoiceClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int indexSelected,
                                                        boolean isChecked) {
                                        if (isChecked) {
                                            // remember that the warning should not be shown again
                                            seletedItems.add(indexSelected);
                                            Prefs.prefs.edit().putBoolean(Prefs.SettingKey.dontShowAgainNoBarometer.toString(), true).commit();
                                        } else if (seletedItems.contains(indexSelected)) {
                                            seletedItems.remove(Integer.valueOf(indexSelected));

                                            Prefs.prefs.edit().putBoolean(Prefs.SettingKey.dontShowAgainNoBarometer.toString(), false).commit();
                                        }
                                    }
                                })


                        .setPositiveButton(R.string.cast_tracks_chooser_dialog_ok, null)
                        .create();
                dialog.show();
            } else {
                useBarometer = false;
            }

        }


        // SoundPool.Builder and AudioAttributes exist from API 21; older devices use the
        // stream-type constructor with the same 20 streams.
        if (Build.VERSION.SDK_INT >= 21) {
            AudioAttributes aa = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(aa)
                    .setMaxStreams(20)
                    .build();
        } else {
            soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
        }
        soundIds = new HashMap<>();
        // Key 1 is the high tone and key 2 the low tone. playHighTone, playLowTone and
        // stopSensors rely on these keys.
        soundIds.put(1, soundPool.load(context, R.raw.high_piano_cropped_v2, 1));
        soundIds.put(2, soundPool.load(context, R.raw.low_piano_cropped_v1, 1));
        soundPool.setOnLoadCompleteListener(soundLoadListener);

        // Created last, after the sounds; setStartLocation and resetData reset its totals.
        altitudeFilter = new AltitudeTracker();
        sensorsInitialized = true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only pressure events are used; the accelerometer branches do nothing.
        if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
            altitudeSum += event.values[0];
            altitudeCount++;

            // the pressure readings are averaged and turned into an altitude at most once per second
            long previousTime = lastAltitudeTime;
            if (System.currentTimeMillis() - previousTime > 1000) {
                float previousAltitude = currentAltitude;

                // The mean pressure is converted against standard sea-level pressure; for example
                // readings 1000.0 and 1000.2 hPa give a sum of 2000.2 over a count of 2, so 1000.1
                // hPa goes in.
                currentAltitude = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, altitudeSum / altitudeCount);
                lastAltitudeTime = System.currentTimeMillis();
                // On the first conversion the previous altitude is set to the new one, so the
                // first vertical speed is zero instead of a jump from 0.
                if (startAltitude == -1111) {
                    previousAltitude = currentAltitude;
                    startAltitude = currentAltitude;
                    targetAltitude = startAltitude;


                }

                // Vertical speed in units per second: a 2 m rise over 1250 ms gives 2 * 1000 /
                // 1250 = 1.6.
                double dt = System.currentTimeMillis() - previousTime;
                float verticalSpeed = (currentAltitude - previousAltitude) * 1000 / (float) dt;

                altitudeChange = Math.abs(currentAltitude - referenceAltitude);

                altitudeSum = 0;
                altitudeCount = 0;
                // A change of more than 4 from the last buffered altitude adds the latest fix
                // again as a permanent point, even if the position has not moved.
                if (isRecording && latestLocation != null) {
                    if (altitudeChange > 4) {
                        addLocation(latestLocation, true);
                    }
                }

                // Because of the else, one reading updates at most one of the two extremes.
                if (verticalSpeed > maxUpSpeed) {
                    maxUpSpeed = verticalSpeed;
                } else if (verticalSpeed < maxDownSpeed) {
                    maxDownSpeed = verticalSpeed;
                }

                if (currentAltitude > maxAltitude) {
                    maxAltitude = currentAltitude;
                }
                if (currentAltitude < minAltitude) {
                    minAltitude = currentAltitude;
                }

                // The filter gets the altitude relative to the track start, with the conversion
                // time.
                altitudeFilter.recordAltitude(currentAltitude - startAltitude, lastAltitudeTime);

                if (listener != null) {
                    listener.onAltitudeGainChanged(altitudeFilter.totalGain);
                    listener.onAltitudeChanged(currentAltitude, verticalSpeed, lastAltitudeTime);
                }
                if (canPlayTone) {
                    updateTone();
                }
            }
        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {


        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER_UNCALIBRATED) {

        }
    }

    /**
     * Plays at volumeFraction on both channels, priority 1, no loop and rate 2.0; toneUpdater runs
     * updateTone 200 ms later, so a fast climb sounds one tone per step every 200 ms.
     */
    public void playHighTone() { //uses SoundPool
        if (soundEnabled) {
            canPlayTone = false;
            int result = soundPool.play(soundIds.get(1), volumeFraction, volumeFraction,
                    1, 0, 2.0f);

            toneHandler.postDelayed(toneUpdater, 200);
        }
    }

    public void playLowTone() { //uses SoundPool
        if (soundEnabled) {
            canPlayTone = false;
            int result = soundPool.play(soundIds.get(2), volumeFraction, volumeFraction,
                    1, 0, 2.0f);

            toneHandler.postDelayed(toneUpdater, 200);
        }
    }

    /**
     * Moves the target one step per call. With target 100, upStep 2, downStep 3 and altitude 105:
     * high tone, target 102; 200 ms later another, target 104; next call 105 is neither above 106
     * nor below 101, so canPlayTone becomes true again.
     */
    public void updateTone() {
        // When sound is off but vibration is on, no 200 ms delay is posted and canPlayTone stays
        // true, so each altitude update can vibrate once.
        if (!soundEnabled && !vibrationEnabled) return;
        if (currentAltitude > targetAltitude + upStep) {
            playHighTone();
            if (vibrationEnabled) {
                VibratorHelper.Companion.getInstance(context.getApplicationContext()).vibrate(50);
            }
            targetAltitude += upStep;


        } else if (currentAltitude < (targetAltitude - downStep)) {
            playLowTone();
            if (vibrationEnabled) {
                VibratorHelper.Companion.getInstance(context.getApplicationContext()).vibrate(new long[]{50, 100});

            }
            targetAltitude -= downStep;


        } else {
            canPlayTone = true;
        }
    }


    /**
     * Does nothing unless initSensors or initGps has run; it tears down the barometer listener,
     * location updates, tones and both repeating GPS tasks.
     */
    public void stopSensors() {


        if (sensorsInitialized) {
            sensorManager.unregisterListener(this);
            sensorsInitialized = false;
            // The listener is cleared first, so setWaitingForGps below only resets the flag and
            // fires no callback or announcement.
            listener = null;

            ((MainApplication) context.getApplicationContext()).speakResource(R.string.voice_sensors_disabled);

            setWaitingForGps(true);
            unregisterProviderReceiver();

            // Removes updates from whichever provider is active and drops the reference, so a
            // later initGps starts a new one.
            if (useFusedLocation && fusedProvider != null) {
                final FusedLocationProvider fp = fusedProvider;
                if (fp.apiClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(fp.apiClient, fp.locationCallback);
                }
                fusedProvider = null;
            } else if (locationManagerProvider != null) {
                final GpsTracker gp = locationManagerProvider;
                gp.stopGpsCheck();
                gp.locationManager.removeUpdates(gp);
                locationManagerProvider = null;
            }
            // A pending tone follow-up is removed before the sounds are unloaded; the SoundPool
            // itself is kept.
            toneHandler.removeCallbacks(toneUpdater);
            soundPool.unload(soundIds.get(1));
            soundPool.unload(soundIds.get(2));
            cancelGpsWait();
            if (gpsCheckScheduled) {
                gpsCheckScheduled = false;
                gpsCheckHandler.removeCallbacks(gpsCheckTask);
            }
        }
    }

    /**
     * Creates one provider with this recorder as its callback, then checks 20 s later whether GPS
     * is on; setting sensorsInitialized here lets stopSensors tear the provider down.
     */
    public void initGps() {

        if (useFusedLocation) {
            if (!(context instanceof Activity || context instanceof Service)) {
            }
            fusedProvider = new FusedLocationProvider(context, this);

        } else {
            locationManagerProvider = new GpsTracker(context, this);
        }
        scheduleGpsCheck(20000);
        sensorsInitialized = true;
    }

    /**
     * Before API 23 location is granted at install time, so this returns true; otherwise it
     * returns false while a request with code 333 is in progress and the caller must check again
     * once the activity gets the result.
     */
    public boolean checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {


            // should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION)) {


                new android.app.AlertDialog.Builder(context)
                        .setTitle("GPS required")
                        .setMessage("Please activate location service")
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(R.string.cast_tracks_chooser_dialog_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {


                                ActivityCompat.requestPermissions((Activity) context, new String[]{
                                        Manifest.permission.ACCESS_FINE_LOCATION}, 333);

                            }
                        }).create().show();
            } else {
                ActivityCompat.requestPermissions((Activity) context, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION}, 333);
            }
            return false;
        }
        return true;
    }


    /**
     * For the fused provider this is its availability flag; for the location manager it only says
     * the GPS provider is enabled, not that a fix exists. No provider gives false.
     */
    public boolean isGpsOn() {
        if (useFusedLocation) {
            if (fusedProvider != null) {
                return fusedProvider.locationAvailable;
            }
        } else {
            if (locationManagerProvider != null && locationManagerProvider.locationManager != null && locationManagerProvider.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return true;
            }
        }
        return false;
    }


    /**
     * With a listener present it also starts the repeated waiting announcements and reports the
     * wait; the fused case replaces fusedProvider with a new instance, the location-manager case
     * shows the GpsTracker dialog.
     */
    public void activateGps() {
        if (listener != null) {
            if (!gpsWaitScheduled) {
                gpsWaitScheduled = true;
                gpsWaitHandler.postDelayed(gpsWaitTask, 8000);
            }
            listener.onWaitingForGps();
        }
        if (useFusedLocation) {
            if (!(context instanceof Activity || context instanceof Service)) {
            }
            fusedProvider = new FusedLocationProvider(context, this);

        } else {
            if (locationManagerProvider != null) {
                locationManagerProvider.showGpsDialog();
            }
        }
    }

    /**
     * The receiver is unregistered from the old context before the swap and a new one registered
     * on the new context, so the provider and the receiver both follow it.
     */
    public void updateActivityContext(Context newContext) {
        unregisterProviderReceiver();
        context = newContext;
        if (useFusedLocation && fusedProvider != null) {
            fusedProvider.updateContext(context);
        } else if (locationManagerProvider != null) {
            locationManagerProvider.setContext(context);
        }
        if (providerReceiver != null) {
            providerReceiver = new ProviderChangeReceiver(this);
            context.registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        }
    }

    @Override
    public void onLocation(Location currentLocation) {

        // The first fix after a wait stops the waiting announcements and fires onGpsFixed.
        if (waitingForGps) {
            cancelGpsWait();
            setWaitingForGps(false);
        }
        // Without a barometer the fix altitude drives the same speed, extreme, filter and tone
        // updates that onSensorChanged does; an altitude of exactly 0 is skipped.
        if (!useBarometer && currentLocation.hasAltitude()) {
            long dt = lastAltitudeTime;
            float previousAltitude = currentAltitude;
            currentAltitude = (float) currentLocation.getAltitude();
            lastAltitudeTime = System.currentTimeMillis();
            if (targetAltitude == -3333) {
                targetAltitude = currentAltitude;
            }
            if (currentAltitude != 0) {
                dt = System.currentTimeMillis() - dt;
                // dt is in milliseconds, so a 3 m rise between fixes 1500 ms apart gives 3 * 1000
                // / 1500 = 2.
                float verticalSpeed = (currentAltitude - previousAltitude) * 1000 / dt;

                if (verticalSpeed > maxUpSpeed) {
                    maxUpSpeed = verticalSpeed;
                } else if (verticalSpeed < maxDownSpeed) {
                    maxDownSpeed = verticalSpeed;
                }

                if (currentAltitude > maxAltitude) {
                    maxAltitude = currentAltitude;
                }
                if (currentAltitude < minAltitude) {
                    minAltitude = currentAltitude;
                }

                altitudeFilter.recordAltitude(currentAltitude - startAltitude, lastAltitudeTime);

                if (listener != null) {
                    listener.onAltitudeGainChanged(altitudeFilter.totalGain);
                    listener.onAltitudeChanged(currentAltitude, verticalSpeed, lastAltitudeTime);
                }
                if (canPlayTone) {
                    updateTone();
                }
            }
        }
        if (!isRecording) {

            // When not recording, a fix is accepted if it is better than 25 m or more than 30 s
            // after lastLocationTime, the time of the last accepted fix.
            if (currentLocation.getAccuracy() < 25 || System.currentTimeMillis() - lastLocationTime > 30000) {
                if (listener != null) {
                    listener.onLocationReceived(currentLocation, false);
                }
                previousLocation = currentLocation;
                latestLocation = currentLocation;
                lastLocationTime = System.currentTimeMillis();
            }

        } else {
            // The start fix passes the same accuracy-or-age test; setStartLocation has to run
            // first because addLocation reads latestLocation.
            if (startLocation == null) { // START OF TRACK
                if (currentLocation.getAccuracy() < 25 || System.currentTimeMillis() - lastLocationTime > 30000) {
                    setStartLocation(currentLocation);
                    addLocation(currentLocation, true);
                }

            } else {
                float distanceLatest = currentLocation.distanceTo(latestLocation);

                // A move beyond both accuracy radii counts as real: latest accuracy 10, current 8
                // and a distance of 20 is more than 18, so the fix becomes permanent.
                if (distanceLatest > latestLocation.getAccuracy() + currentLocation.getAccuracy()) {

                    addLocation(currentLocation, true);
                } else {
                    if (hasTempLocation) {
                        // While a provisional point exists, previousLocation is still the last
                        // permanent fix, so this tests the move from that fix instead.
                        float distanceSecondToLatest = currentLocation.distanceTo(previousLocation);
                        if (distanceSecondToLatest > previousLocation.getAccuracy() + currentLocation.getAccuracy()) {
                            addLocation(currentLocation, true);
                            return;
                        }
                    }
                    // More than 20 s since the last buffered point forces a permanent point even
                    // without movement.
                    if (timestamps.size() > 0 && System.currentTimeMillis() - timestamps.get(timestamps.size() - 1) > 20000) {
                        addLocation(currentLocation, true);
                    } else if (useBarometer && altitudeChange > 4) {
                        addLocation(currentLocation, true);
                    } else if (!useBarometer) {
                        if (Math.abs(currentLocation.getAltitude() - latestLocation.getAltitude()) > 8) {
                            addLocation(currentLocation, true);
                        } else if (hasTempLocation && Math.abs(currentLocation.getAltitude() - previousLocation.getAltitude()) > 8) {
                            addLocation(currentLocation, true);
                        }
                        if (lastAltitudeTime - referenceTime > 20000) {
                            addLocation(currentLocation, false);
                        }
                    } else {
                        // With a barometer and no significant change, the fix becomes a
                        // provisional point that the next fix may replace.
                        addLocation(currentLocation, false);
                    }
                }

            }
        }
    }

    /**
     * Callbacks and announcements fire only on a real change with a listener present: true to
     * false reports a fix, false to true reports a gap; the same value twice only stores it.
     */
    public void setWaitingForGps(boolean waitForGps) {
        if (listener != null) {
            if (waitingForGps && !waitForGps) {
                listener.onGpsFixed();

                ((MainApplication) context.getApplicationContext()).speakResource(R.string.voice_gps_fixed);
            } else if (!waitingForGps && waitForGps) {
                listener.onWaitingForGps();
                ((MainApplication) context.getApplicationContext()).speakResource(R.string.voice_gps_temporarily_unavailable);
            }
        }
        waitingForGps = waitForGps;
    }

    public int getLocationCount() {
        return gpsLocations.size();
    }

    public long getTimestamp(int index) {
        // Out-of-range indexes give 0 here and null in getGpsLocation instead of throwing.
        if (index < 0 || index >= timestamps.size()) {
            return 0;
        }
        return timestamps.get(index);
    }

    public long getStartTime() {

        // -1 means no track has started.
        return startLocation != null ? startLocation.getTime() : -1;

    }

    public LatLng getGpsLocation(int index) {

        if (index < 0 || index >= gpsLocations.size()) {
            return null;
        }
        return gpsLocations.get(index);
    }

    /**
     * Sets all three location fields to the start fix and takes the start altitude from the fix
     * without a barometer, or from the last barometer conversion with one.
     */
    public final void setStartLocation(Location location) {


        startLocation = location;

        previousLocation = location;

        latestLocation = location;

        if (!useBarometer) {
            startAltitude = (float) location.getAltitude();
            targetAltitude = startAltitude;
            referenceAltitude = (float) location.getAltitude();
            // Without a barometer the reference time is the fix time; with one it is
            // lastAltitudeTime, the system clock at the last conversion.
            referenceTime = location.getTime();

            maxAltitude = startAltitude;
            minAltitude = startAltitude;
        } else {

            startAltitude = currentAltitude;
            targetAltitude = startAltitude;
            referenceAltitude = currentAltitude;
            referenceTime = lastAltitudeTime;

            maxAltitude = startAltitude;
            minAltitude = startAltitude;

        }

        totalDistance3D = 0;
        totalDistance2D = 0;
        // The gain so far was measured against the start altitude this method has just replaced.
        altitudeFilter.totalGain = 0;
        altitudeFilter.baseline = 0;

        if (listener != null) {
            listener.onRecordingStarted();
        }
    }

    /**
     * Lists are emptied only when their size still equals pendingCount; WritePointsTask sets both
     * under the same lock, so the points it just wrote are cleared. removeAll on the list itself
     * empties it.
     */
    public static void clearAllLists(TrackRecorder trackRecorder) {
        trackRecorder.currentCount = trackRecorder.gpsLocations.size();


        if (trackRecorder.pendingCount == trackRecorder.currentCount) {
            trackRecorder.gpsLocations.removeAll(trackRecorder.gpsLocations);
            trackRecorder.timestamps.removeAll(trackRecorder.timestamps);
            trackRecorder.altitudes.removeAll(trackRecorder.altitudes);
        }
    }

    /**
     * Expects latestLocation to be set. A permanent point also buffers sensor data; a provisional
     * one only adjusts the distance totals and can be replaced by the next call.
     */
    public final void addLocation(Location loc, boolean isPermanent) {


        if (!latestLocation.equals(loc)) {


            // Inside this block previousLocation is a local copy of latestLocation used only for
            // the speed figures; after the block the name means the static field again.
            Location previousLocation = latestLocation;

            float locSpeed = -1;
            if (loc.hasSpeed()) {
                locSpeed = loc.getSpeed();

                if (locSpeed > this.maxGroundSpeed) {
                    this.maxGroundSpeed = locSpeed;
                }
            }

            // Speed from position change over fix times in milliseconds: 50 over 10000 ms gives 50
            // * 1000 / 10000 = 5.
            float gps_speed = previousLocation.distanceTo(loc) * 1000 / (loc.getTime() - previousLocation.getTime());

            if (listener != null) {
                listener.onSpeedSources(locSpeed, gps_speed);
            }


        }
        float distanceLatestDelta;
        // When the last point was provisional, previousLocation keeps the last permanent fix and
        // only latestLocation is replaced, so the segment is measured again from that fix.
        if (hasTempLocation) {
            latestLocation = loc;

        } else {
            previousLocation = latestLocation;
            latestLocation = loc;

        }

        // The vertical part is the altitude change since the last buffered point, not since the
        // previous fix. It is taken before addSensorDataToList moves referenceAltitude.
        double latestDistance3D = Math.sqrt(Math.pow((currentAltitude - referenceAltitude), 2) + Math.pow(previousLocation.distanceTo(latestLocation), 2));

        if (isPermanent) {
            addSensorDataToList(true);

        }



        distanceLatestDelta = previousLocation.distanceTo(latestLocation);
        // Example: permanent P, provisional T1 10 away adds 10 and stores 10; provisional T2 15
        // from P makes the total -10 + 15 on top, so only the latest provisional segment is
        // counted.
        if (hasTempLocation) {
            totalDistance2D = -tempDistance2D + distanceLatestDelta + totalDistance2D;
            totalDistance3D = -tempDistance3D + (float) latestDistance3D + totalDistance3D;



        } else {
            totalDistance2D += distanceLatestDelta;
            totalDistance3D += (float) latestDistance3D;


        }

        if (isPermanent) {

            tempDistance2D = 0;
            tempDistance3D = 0;

        } else {
            tempDistance2D = distanceLatestDelta;
            tempDistance3D = (float) latestDistance3D;


        }

        // The next call uses this to decide whether the segment it measures replaces a provisional
        // one.
        hasTempLocation = !isPermanent;

        if (listener != null) {

            listener.onDistanceUpdate(totalDistance2D, totalDistance3D, loc.getTime());

            listener.onLocationReceived(latestLocation, isPermanent);


        }

    }


    /**
     * Synchronized on the recorder, the same monitor WritePointsTask holds while writing, so no
     * point is appended while a flush writes and clears the lists.
     */
    public final synchronized void addSensorDataToList(boolean force) { // adds the latest location with its altitude to the buffered track points
        float locationAltitudeDelta;
        float distanceLatestDelta = 0;
        boolean addLocation = true;
        if (gpsLocations.size() > 0) {
            LatLng lastPointOnTrack = new LatLng(gpsLocations.get(gpsLocations.size() - 1).latitude, gpsLocations.get(gpsLocations.size() - 1).longitude);
            float[] resultsLatest = new float[1];
            Location.distanceBetween(lastPointOnTrack.latitude, lastPointOnTrack.longitude, latestLocation.getLatitude(), latestLocation.getLongitude(), resultsLatest);
            if (useBarometer) {
                // Buffered altitudes are relative to startAltitude, so the delta compares like
                // with like.
                locationAltitudeDelta = (currentAltitude - startAltitude) - altitudes.get(altitudes.size() - 1);

            } else {
                locationAltitudeDelta = ((float) latestLocation.getAltitude() - startAltitude) - altitudes.get(altitudes.size() - 1);
            }

            distanceLatestDelta = resultsLatest[0];
            double dist3Dpoints = Math.sqrt(locationAltitudeDelta * locationAltitudeDelta + distanceLatestDelta * distanceLatestDelta);

            distance3D = (float) (distance3D + dist3Dpoints);
            // When the fix's accuracy radius is larger than the distance to the last buffered
            // point, the position is treated as unchanged: 6 away with accuracy 10 is not added as
            // a new position.
            if (latestLocation.getAccuracy() > distanceLatestDelta) {
                addLocation = false;
            }
            if (listener != null) {

                listener.onStatusChanged("3DdistPoints:" + Math.round(distance3D) + " vert:" + Math.round(locationAltitudeDelta) + " 2D:" + Math.round(distanceLatestDelta));


            }
        } else {
            locationAltitudeDelta = 0;
        }


        if (addLocation) {
            gpsLocations.add(new LatLng(latestLocation.getLatitude(), latestLocation.getLongitude()));
            timestamps.add(latestLocation.getTime());

            altitudes.add((useBarometer ? currentAltitude : (float) latestLocation.getAltitude()) - startAltitude);
        } else if (force || locationAltitudeDelta > 4 && gpsLocations.size() > 0) {

            gpsLocations.add(gpsLocations.get(gpsLocations.size() - 1));
            timestamps.add(latestLocation.getTime());

            altitudes.add((useBarometer ? currentAltitude : (float) latestLocation.getAltitude()) - startAltitude);
        } else {
            return;
        }

        // The reference only moves when a point was appended, so altitudeChange keeps growing
        // until one is.
        referenceAltitude = currentAltitude;
        referenceTime = lastAltitudeTime;

        // At 201 points the size is noted and a write without a track starts; the rows it writes
        // keep a null track_id.
        if (gpsLocations.size() > bufferSize) {
            pendingCount = gpsLocations.size();
            readyForNewTrack = false;

            new WritePointsTask(null).execute();


        }

    }

    public void removeLastWaypoint() {
        if (waypoints.size() > 0) {
            waypoints.remove(waypoints.size() - 1);

        }
    }

    public void addWaypoint(Waypoint waypoint) {
        waypoints.add(waypoint);
    }

    /**
     * An invalid index is caught and printed, leaving the waypoints unchanged.
     */
    public void setWaypointLocation(int index, LatLng latlng) {

        try {
            TrackRecorder.waypoints.get(index).latLng = latlng;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes every Points row whose track_id is null, inside one transaction, and keeps the
     * number of deleted rows in removedCount.
     */
    public class RemoveNullPointsTask extends AsyncTask<Void, Void, Void> {
        public int removedCount = 0;


        @Override
        public Void doInBackground(Void... unused) {
            // getWritableDatabase returns the helper's cached database, so each call here works on
            // the same transaction.
            VarioDatabaseHelper.getInstance(context).getWritableDatabase().beginTransactionNonExclusive();
            try {
                removedCount = VarioDatabaseHelper.getInstance(context).getWritableDatabase()
                        .delete("Points", "track_id IS NULL", null);

                VarioDatabaseHelper.getInstance(context).getWritableDatabase().setTransactionSuccessful();

            } finally {
                VarioDatabaseHelper.getInstance(context).getWritableDatabase().endTransaction();
            }

            return null;
        }


        @Override
        public void onPostExecute(Void result) {
        }
    }


    /**
     * Started before a new track: clears the flushed points that no track claimed, so the next
     * save does not take them over.
     */
    public class NewTrackTask extends RemoveNullPointsTask {
    }

    /**
     * Writes the buffered points as Points rows with a null track_id; when built with a track,
     * onPostExecute then saves that track, so its points reach the table first.
     */
    public class WritePointsTask extends AsyncTask<Void, Void, Void> {
        public int countWritten = -1;
        public TrackSaver track = null;
        public int counter = 0;


        public WritePointsTask(TrackSaver track) {

            this.track = track;
        }

        @Override
        public Void doInBackground(Void... unused) {
            try {
                // The transaction begins before the lock is taken, and is committed only after
                // every insert and the list clear succeed.
                VarioDatabaseHelper.getInstance(context).getWritableDatabase().beginTransactionNonExclusive();

                // The lock keeps addSensorDataToList out until the lists are written and cleared;
                // the snapshot is taken here, so a write queued behind another clears what it wrote.
                synchronized (TrackRecorder.this) {
                    pendingCount = gpsLocations.size();
                    for (int index = 0; index < gpsLocations.size(); index++) {
                        // The loop stops at the shortest of the three lists, so rows are only made
                        // from complete points.
                        if (index >= gpsLocations.size()) break;
                        if (index >= getTimestamps(TrackRecorder.this).size())
                            break;
                        if (index >= getAltitudes(TrackRecorder.this).size())
                            break;
                        final ContentValues values = new ContentValues(5);


                        values.putNull("track_id");

                        values.put("latitude", gpsLocations.get(index).latitude);
                        values.put("longitude", gpsLocations.get(index).longitude);
                        values.put("date", (Long) getTimestamps(TrackRecorder.this).get(index));
                        values.put("altitude", (Float) getAltitudes(TrackRecorder.this).get(index));
                        VarioDatabaseHelper.getInstance(context).getWritableDatabase()
                                .insert("Points", "track_id", values);
                        counter++;

                    }

                    countWritten = gpsLocations.size();
                    clearAllLists(TrackRecorder.this);
                }

                VarioDatabaseHelper.getInstance(context).getWritableDatabase().setTransactionSuccessful();


            } finally {

                VarioDatabaseHelper.getInstance(context).getWritableDatabase().endTransaction();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            if (track != null) {
                saveTrackOf(TrackRecorder.this, track);

            }
        }
    }

    /**
     * Returns the live raw list, which is why WritePointsTask casts its items.
     */
    public static ArrayList getAltitudes(TrackRecorder trackRecorder) {
        return trackRecorder.altitudes;
    }

    public static ArrayList getTimestamps(TrackRecorder trackRecorder) {
        return trackRecorder.timestamps;
    }

    public static void saveTrackOf(TrackRecorder trackRecorder, TrackSaver track) {
        trackRecorder.saveTrack(track);

    }


    /**
     * An IllegalArgumentException for a receiver that is not registered is swallowed, so a second
     * call does nothing instead of throwing.
     */
    public void unregisterProviderReceiver() {
        try {
            context.unregisterReceiver(providerReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    public void readPreferences() {
        currentVolume = Prefs.getCurVolume(context);


        Prefs.prefs = context.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        maxVolume = Prefs.prefs.getInt(Prefs.SettingKey.maxVolume.toString(), 15);

        // Volume 6 of 15 gives 0.4; a current volume at or above the maximum gives exactly 1.
        if (currentVolume > 0 && maxVolume > 0) {
            volumeFraction = (float) currentVolume / maxVolume;
            if (currentVolume >= maxVolume) {
                volumeFraction = 1;

            }
        }
        Prefs.prefs = context.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        soundEnabled = Prefs.prefs.getBoolean(Prefs.SettingKey.soundEnabled.toString(), false);
        upStep = Prefs.getSoundUpDistChange(context);
        downStep = Prefs.getSoundDownDistChange(context);
        vibrationEnabled = Prefs.isVibrationEnabled(context);
        // Vibration is turned off on devices without a vibrator, whatever the preference says.
        if (!vibrator.hasVibrator())
            vibrationEnabled = false;

        useFusedLocation = Prefs.isUseFuseLocation(context);
    }

    /**
     * Stores this recorder on the track, then hands both value sets to the track's InsertTrackTask.
     */
    public final void saveTrack(TrackSaver track) {
        track.recorder = this;

        ContentValues values = new ContentValues();
        // Duration is the end time minus the start time, in the same milliseconds as the fixes.
        values.put("date", track.startTime);
        values.put("description", "");
        values.put("length", track.endTime - track.startTime);

        values.put("distance", track.distance3D);
        values.putNull("spot_id");

        ContentValues details = new ContentValues();
        details.put("startAltitude", track.startAltitude);
        details.put("endAltitude", track.endAltitude);
        details.put("maxAltitude", track.maxAltitude);
        details.put("minAltitude", track.minAltitude);
        details.put("totalAltitudeGain", track.totalAltitudeGain);
        details.put("glideRatio", track.glideRatio);
        details.put("maxDownSpeed", track.maxDownSpeed);
        details.put("maxUpSpeed", track.maxUpSpeed);
        details.put("maxGroundSpeed", track.maxGroundSpeed);

        details.put("traveled2DDist", track.distance2D);

        // InsertTrackTask is an inner class of TrackSaver, so it is created through the track
        // instance.
        track.new InsertTrackTask().execute(values, details);
    }


    /**
     * Clears everything in memory, resets the counters, then deletes in the background the flushed
     * points no track claimed.
     */
    public void discardTrack() {

        this.gpsLocations.clear();
        this.timestamps.clear();
        this.altitudes.clear();
        waypoints.clear();

        resetData();

        isRecording = false;

        ((MainApplication) context.getApplicationContext()).speakResource(R.string.voice_track_discarded);

        new RemoveNullPointsTask().execute();

        trackPending = false;
        readyForNewTrack = true;
    }

    public final void resetData() {
        startLocation = null;
        previousLocation = null;

        hasTempLocation = false;


        // The next tone target starts from the current altitude, so no tones play for the change
        // accumulated before the reset.
        startAltitude = currentAltitude;
        targetAltitude = startAltitude;
        referenceAltitude = 0;
        referenceTime = -1;

        // The filter's totals are zeroed, or it is created if initSensors never ran.
        if (altitudeFilter != null) {
            altitudeFilter.totalGain = 0;
            altitudeFilter.baseline = 0;
            altitudeFilter.altitude = 0;
        } else {
            altitudeFilter = new AltitudeTracker();
        }
        altitudeSum = 0;
        altitudeCount = 0;

        totalDistance2D = 0;
        totalDistance3D = 0;
        tempDistance2D = 0;
        tempDistance3D = 0;

        this.maxUpSpeed = 0;
        this.maxDownSpeed = 0;
        this.maxGroundSpeed = 0;

        this.maxAltitude = 0;
        this.minAltitude = 0;

        if (gpsLocations.size() < 1 && timestamps.size() < 1 && altitudes.size() < 1) {
            gpsLocations.clear();
            timestamps.clear();
            altitudes.clear();
        } else {
            // the lists should already be empty here
            gpsLocations.clear();
            timestamps.clear();
            altitudes.clear();


        }
    }

    /**
     * Recording stops first so later fixes no longer add points; a track needs a start and end
     * more than 5 s apart, so start 0 and end 4000 ms is discarded.
     */
    public void stopTrack() {
        isRecording = false;

        if (latestLocation != null) {


            // If the last buffered point is older than 10 s, the latest fix is appended first so
            // the track ends at the current position.
            if (timestamps.size() > 0 && System.currentTimeMillis() - timestamps.get(timestamps.size() - 1) > 10000) {
                addSensorDataToList(true);

                final Location virtualNewLocation = new Location("dummyprovider");
                virtualNewLocation.setLatitude(gpsLocations.get(gpsLocations.size() - 1).latitude);
                virtualNewLocation.setLongitude(gpsLocations.get(gpsLocations.size() - 1).longitude);
                virtualNewLocation.setTime(timestamps.get(timestamps.size() - 1));
                // The buffered altitude is relative to startAltitude, so endLocation carries a
                // relative altitude.
                virtualNewLocation.setAltitude(altitudes.get(altitudes.size() - 1));

                endLocation = virtualNewLocation;


            } else if (gpsLocations.size() > 0) {


                final Location virtualNewLocation = new Location("dummyprovider");
                virtualNewLocation.setLatitude(gpsLocations.get(gpsLocations.size() - 1).latitude);
                virtualNewLocation.setLongitude(gpsLocations.get(gpsLocations.size() - 1).longitude);
                virtualNewLocation.setTime(timestamps.get(timestamps.size() - 1));
                virtualNewLocation.setAltitude(altitudes.get(altitudes.size() - 1));

                endLocation = virtualNewLocation;

            } else {
                endLocation = latestLocation;
            }
            // lastAltitude is the absolute end altitude that createTrack compares with
            // startAltitude.
            if (lastAltitudeTime != -1 && useBarometer) {
                lastAltitude = currentAltitude;
            } else {
                lastAltitude = (float) latestLocation.getAltitude();
            }


            if (endLocation.getTime() - startLocation.getTime() > 5000) {
                if (gpsLocations.size() > 0) {
                    pendingCount = gpsLocations.size();

                    // Remaining points are written first; the track is saved in the write task's
                    // onPostExecute.
                    final TrackSaver track = createTrack();
                    new WritePointsTask(track).execute();


                } else {
                    saveTrack(createTrack());
                }


            } else {
                discardTrack();
            }


        } else {
            discardTrack();
        }


        // Clearing the latest fix makes the next recording start from a new fix.
        latestLocation = null;
        hasTempLocation = false;


    }

    public final TrackSaver createTrack() {

        TrackSaver track = new TrackSaver(this.context, startLocation.getTime(), endLocation.getTime(), totalDistance2D, totalDistance3D, startAltitude, lastAltitude, new LatLng(startLocation.getLatitude(), startLocation.getLongitude()), new LatLng(endLocation.getLatitude(), endLocation.getLongitude()));
        track.maxAltitude = maxAltitude;
        track.minAltitude = minAltitude;
        track.totalAltitudeGain = altitudeFilter.totalGain;
        // Horizontal distance per altitude lost: 1000 forward while dropping 100 gives -1000 /
        // -100 = 10.
        track.glideRatio = -totalDistance2D / (lastAltitude - startAltitude);
        track.maxUpSpeed = maxUpSpeed;
        track.maxDownSpeed = maxDownSpeed;
        track.maxGroundSpeed = maxGroundSpeed;

        // The track gets the same waypoint list object as the recorder, not a copy.
        track.waypoints = waypoints;

        return track;
    }
}
