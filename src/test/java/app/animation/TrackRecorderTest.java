/*
 * Robolectric tests that feed TrackRecorder simulated barometer events and GPS fixes through
 * shadowed system services and check what it reports and stores. setUp clears the recorder's
 * statics and the database singleton and makes AsyncTasks run inline, so every test starts from an
 * empty state with synchronous writes. The tests step the paused main looper's clock by hand to
 * control the time between events. They then check the altitude and speed given to the listener,
 * the rows the recorder writes to the track, details, points and waypoints tables, its rule for
 * accepting fixes, and the delayed GPS check queued by a provider change.
 */
package app.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystem;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import app.device.LocationCallback;
import app.device.Prefs;
import app.vario.db.VarioDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
// instrumented, so that the recorder's System.currentTimeMillis() follows the looper's clock
@Config(instrumentedPackages = "app.animation")
public class TrackRecorderTest {

    private Application app;
    private TrackRecorder recorder;
    /**
     * Filled by the listener below, so assertions can read the last values the recorder reported.
     */
    private final float[] reported = new float[3]; // altitude, vertical speed, total gain

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Dropping the singleton gives each test a new database helper.
        VarioDatabaseHelper.instance = null;
        // Every AsyncTask runs inline on the calling thread, so database writes have finished when
        // execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the recorder keeps its state in statics
        TrackRecorder.instance = null;
        TrackRecorder.startAltitude = -1111;
        TrackRecorder.targetAltitude = -3333;
        TrackRecorder.currentAltitude = 0;
        TrackRecorder.altitudeSum = 0;
        TrackRecorder.altitudeCount = 0;
        TrackRecorder.latestLocation = null;
        TrackRecorder.waypoints.clear();
        // the GPS-only path, and no barometer warning
        app.getSharedPreferences("VarioPref", Context.MODE_PRIVATE).edit()
                .putBoolean(Prefs.SettingKey.useFuseLocation.toString(), false)
                .putBoolean(Prefs.SettingKey.dontShowAgainNoBarometer.toString(), true).commit();
        // Fine-location permission is granted before initSensors, so the GPS path can be tested.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        recorder = TrackRecorder.getInstance(app);
        recorder.listener = new LocationCallback() {
            public void onWaitingForGps() {}
            public void onDistanceUpdate(double dist2D, double dist3D, long timestamp) {}
            public void onAltitudeGainChanged(float totalAltitudeGain) { reported[2] = totalAltitudeGain; }
            public void onSpeedSources(float locationSpeed, float computedSpeed) {}
            public void onAltitudeChanged(float altitude, float verticalSpeed, long timestamp) {
                reported[0] = altitude;
                reported[1] = verticalSpeed;
            }
            public void onLocationReceived(Location location, boolean isPermanent) {}
            public void onStatusChanged(String status) {}
            public void onRecordingStarted() {}
            public void onGpsFixed() {}
        };
    }

    @After
    public void tearDown() {
        // Stopping the sensors and closing the database keeps listeners and the helper from
        // leaking into the next test.
        recorder.stopSensors();
        VarioDatabaseHelper.getInstance(app).close();
        VarioDatabaseHelper.instance = null;
        ShadowPausedAsyncTask.reset();
    }

    private void sendPressure(SensorManager sensorManager, Sensor sensor, float hPa) {
        // Builds a pressure event whose single value is the given hPa and delivers it to every
        // registered listener.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{hPa}).build());
    }

    @Test
    public void pressureSamplesGiveAltitudeAndVerticalSpeed() {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensorManager).addSensor(barometer);
        recorder.initSensors();
        assertTrue(shadowOf(sensorManager).hasListener(recorder));

        // first window: 3 samples of 1000 hPa over 1.5 s; the first altitude gives 0 m/s
        sendPressure(sensorManager, barometer, 1000f);
        sendPressure(sensorManager, barometer, 1000f);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        sendPressure(sensorManager, barometer, 1000f);
        // The expected altitude uses standard sea-level pressure, about 110.9 m for 1000 hPa.
        float alt1 = SensorManager.getAltitude(1013.25f, 1000f);
        assertEquals(alt1, reported[0], 0.01f);
        assertEquals(0f, reported[1], 0.001f);

        // second window: 990 and 994 hPa averaged over 2 s
        sendPressure(sensorManager, barometer, 990f);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        sendPressure(sensorManager, barometer, 994f);
        // 992 hPa is the mean of 990 and 994, about 178.4 m, so the vertical speed is about (178.4
        // - 110.9) / 2, or 33.7 m/s.
        float alt2 = SensorManager.getAltitude(1013.25f, 992f);
        assertEquals(alt2, reported[0], 0.01f);
        assertEquals((alt2 - alt1) / 2f, reported[1], 0.01f);
        // No altitude gain has been credited after these barometer samples.
        assertEquals(0f, reported[2], 0.001f);
    }

    private Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(1000);
        location.setAccuracy(5);
        // Time and elapsed realtime come from the shadow clocks, so the recorder sees the same
        // advancing time the test sets with idleMainLooper.
        location.setTime(ShadowSystem.currentTimeMillis());
        location.setElapsedRealtimeNanos(TimeUnit.MILLISECONDS.toNanos(android.os.SystemClock.elapsedRealtime()));
        return location;
    }

    @Test
    public void gpsTrackIsRecordedAndSaved() {
        int tracksBefore = Prefs.getNumberOfTracks(app);
        recorder.initSensors();
        // what the record button does
        recorder.resetData();
        recorder.isRecording = true;
        TrackRecorder.lastLocationTime = ShadowSystem.currentTimeMillis();
        recorder.new NewTrackTask().execute();

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        double[] lats = {46.0, 46.001, 46.002, 46.003};
        float expected = 0;
        for (int i = 0; i < lats.length; i++) {
            if (i > 0) {
                // Fixes are 10 s apart, so four fixes span 30000 ms. Each 0.001 degree step north
                // adds about 111 m to the expected distance.
                ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
                float[] leg = new float[1];
                Location.distanceBetween(lats[i - 1], 7.0, lats[i], 7.0, leg);
                expected += leg[0];
            }
            shadowOf(locationManager).simulateLocation(fix(lats[i], 7.0));
            ShadowLooper.idleMainLooper();
        }
        // A dynamic proxy stands in for the marker delegate, answering getPosition and returning
        // null for everything else, so a Marker can exist without a map.
        zzt markerDelegate = (zzt) Proxy.newProxyInstance(zzt.class.getClassLoader(), new Class[]{zzt.class},
                (proxy, method, args) -> method.getName().equals("getPosition") ? new LatLng(46.0015, 7.0) : null);
        recorder.addWaypoint(new Waypoint(new Marker(markerDelegate)));

        recorder.stopTrack();
        // Idling lets the work queued by stopTrack finish before the tables are read.
        ShadowLooper.idleMainLooper();

        SQLiteDatabase db = VarioDatabaseHelper.getInstance(app).getReadableDatabase();
        Cursor track = db.rawQuery("SELECT _id, length, distance FROM track", null);
        assertEquals(1, track.getCount());
        track.moveToFirst();
        String id = track.getString(0);
        assertEquals(30000, track.getLong(1));
        assertEquals(expected, track.getFloat(2), 0.5f);
        track.close();
        Cursor details = db.rawQuery("SELECT traveled2DDist, startAltitude FROM details WHERE track_id = ?", new String[]{id});
        assertTrue(details.moveToFirst());
        assertEquals(expected, details.getFloat(0), 0.5f);
        // The start altitude is the 1000 m carried by every fix.
        assertEquals(1000f, details.getFloat(1), 0.01f);
        details.close();
        assertEquals(4, count(db, "SELECT COUNT(*) FROM points WHERE track_id = ?", id));
        assertEquals(1, count(db, "SELECT COUNT(*) FROM waypoints WHERE track_id = ?", id));
        assertEquals(tracksBefore + 1, Prefs.getNumberOfTracks(app));
    }

    /** Not recording, a fix worse than 25 m is taken only 30 s after the last taken fix. */
    @Test
    public void idleInaccurateFixWaitsThirtySeconds() {
        recorder.initSensors();
        // A value of -1 marks that no fix has been taken yet.
        TrackRecorder.lastLocationTime = -1;
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (int s : new int[]{40, 10, 30}) { // the test clock starts near 0
            ShadowLooper.idleMainLooper(s, TimeUnit.SECONDS);
            // Clock at 40 s: the 5 m fix is taken (46.04). At 50 s: the 60 m fix comes 10 s after
            // it and is rejected. At 80 s: 40 s have passed, so it is taken (46.03).
            Location f = fix(46.0 + s / 1000.0, 7.0);
            f.setAccuracy(s == 40 ? 5 : 60);
            shadowOf(lm).simulateLocation(f);
            ShadowLooper.idleMainLooper();
            assertEquals(s == 10 ? 46.04 : f.getLatitude(), TrackRecorder.latestLocation.getLatitude(), 1e-9);
        }
    }

    /** A climb of 100 m between two recorded fixes counts in the 3D distance and is the whole gain, though the start altitude came with the first fix. */
    @Test
    public void climbCountsInThe3dDistance() {
        recorder.initSensors();
        recorder.resetData();
        recorder.isRecording = true;
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // past the gain's 5 s spacing
        shadowOf(lm).simulateLocation(fix(46.0, 7.0));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Location up = fix(46.001, 7.0);
        up.setAltitude(1100);
        shadowOf(lm).simulateLocation(up);
        ShadowLooper.idleMainLooper();
        // The 3D distance is the hypotenuse of the horizontal distance and the 100 m climb.
        assertEquals(Math.hypot(TrackRecorder.totalDistance2D, 100), TrackRecorder.totalDistance3D, 0.5);
        assertEquals(100f, recorder.altitudeFilter.totalGain, 0.01f);
    }

    /** Buffer writes that queue up behind each other write each buffered point once. */
    @Test
    public void queuedBufferWritesWriteEachPointOnce() {
        java.util.List<Runnable> queued = new java.util.ArrayList<>();
        // Writes are collected instead of run, so the test decides when each queued write
        // executes.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        recorder.initSensors();
        recorder.resetData();
        recorder.isRecording = true;
        recorder.bufferSize = 1; // a write after every second point
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            shadowOf(lm).simulateLocation(fix(46.0 + i * 0.001, 7.0));
            ShadowLooper.idleMainLooper();
            if (i >= 2 && !queued.isEmpty()) {
                queued.remove(0).run(); // the first write runs only once a third point is in
            }
        }
        SQLiteDatabase db = VarioDatabaseHelper.getInstance(app).getReadableDatabase();
        // Fixes are 10 s apart, so every point has its own date. Any difference between all rows
        // and distinct dates would mean a point was written twice.
        Cursor c = db.rawQuery("SELECT COUNT(*) - COUNT(DISTINCT date) FROM points", null);
        c.moveToFirst();
        assertEquals(0, c.getLong(0));
        c.close();
    }

    @Test
    public void providerChangeLeavesTheDecisionToTheGpsCheck() {
        recorder.initSensors();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Disabling GPS may queue a check; it is cancelled so that only the one queued by
        // re-enabling is seen.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        recorder.cancelGpsCheck();
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowLooper.idleMainLooper();
        assertTrue(recorder.gpsCheckScheduled);
        // The flag clears after the receiver's 20000 ms delay, once the queued check has run.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertFalse(recorder.gpsCheckScheduled);
    }

    private static long count(SQLiteDatabase db, String sql, String id) {
        // Runs a single-value count query bound to one track id and closes its cursor before
        // returning.
        Cursor cursor = db.rawQuery(sql, new String[]{id});
        cursor.moveToFirst();
        long n = cursor.getLong(0);
        cursor.close();
        return n;
    }
}
