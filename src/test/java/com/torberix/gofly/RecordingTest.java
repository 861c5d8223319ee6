/*
 * Drives FullscreenActivity through whole recordings under Robolectric: starting with or without a
 * fix, discarding short or cancelled tracks, saving a track with its points and waypoints, the
 * hand-over to SensorService and its notification, the back dialog, and waypoints from the drawer.
 * setUp clears the static TrackRecorder and VarioDatabaseHelper state and installs Play services,
 * GPS and a barometer, so each test begins with nothing recorded. The helpers stand in for the
 * device: fix sends a pressure sample and a location stamped with the looper's clock, later moves
 * that clock on, and fab taps the record button. Results are read from the map through MapsHost,
 * from the database through count, and from the spoken texts and the notification.
 */
package com.torberix.gofly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.android.gms.maps.model.LatLng;
import com.torberix.MainApplication;
import com.torberix.gofly.beta.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.animation.TrackRecorder;
import app.device.Prefs;
import app.vario.db.VarioDatabaseHelper;
import playservices.MapsHost;
import playservices.PlayServicesHost;

/** Recording a flight on the flight screen: the record button, saving, the service, the exit dialog, waypoints. */
@RunWith(RobolectricTestRunner.class)
// instrumented, so that the recorder's and the record button's System.currentTimeMillis() follow the looper's clock
@Config(instrumentedPackages = "app.animation")
public class RecordingTest {

    private Application app;
    private ActivityController<FullscreenActivity> controller;
    private FullscreenActivity activity;
    private MapsHost.MapState map;
    private SensorManager sensors;
    private Sensor barometer;
    private TextToSpeech appVoice;
    /**
     * firstFix stays -1 until the first call to fix; lastFix is the latest fix time, so lastFix -
     * firstFix is the length a saved track must have.
     */
    private long firstFix = -1, lastFix;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        VarioDatabaseHelper.instance = null;
        // The recorder's state is static, so its instance, locations and waypoints are cleared, or
        // an earlier test's recording would carry into this one.
        TrackRecorder.instance = null;
        TrackRecorder.latestLocation = null;
        TrackRecorder.startLocation = null;
        TrackRecorder.waypoints.clear();
        // AsyncTasks run at once on the calling thread, so their work has finished when the call
        // that started them returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PlayServicesHost.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.getSharedPreferences("VarioPref", Context.MODE_PRIVATE).edit()
                .putBoolean(Prefs.SettingKey.voiceNotifications.toString(), true).commit();
        ((MainApplication) app).loadPreferences();
        appVoice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        // A pressure sensor is added so barometer samples can reach the screen.
        shadowOf(sensors).addSensor(barometer);
    }

    @After
    public void tearDown() {
        if (activity != null) {
            activity.trackingRunning.set(false); // ends the screen's timer thread
        }
        if (controller != null) {
            // The full lifecycle is run to the end so the screen lets go of its sensors and
            // location updates before the next test.
            controller.pause().stop().destroy();
        }
        VarioDatabaseHelper.instance = null;
        // Undoes overrideExecutor so later tests get the default executor.
        ShadowPausedAsyncTask.reset();
    }

    private void start() {
        controller = Robolectric.buildActivity(FullscreenActivity.class).setup();
        activity = controller.get();
        // The map is ready only after idling; mapIn then finds it in the window.
        PlayServicesHost.idle();
        map = MapsHost.mapIn(activity.getWindow().getDecorView());
    }

    /** A fix now, and a pressure sample with it. */
    private void fix(double lat, double lon, float hPa) {
        // The pressure sample goes out before the location.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(barometer).setValues(new float[]{hPa}).build());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5f);
        // ShadowSystem's clock is the looper's clock, so later() moves fix times on exactly as it
        // moves the recorder's.
        fix.setTime(lastFix = ShadowSystem.currentTimeMillis());
        firstFix = firstFix < 0 ? lastFix : firstFix;
        // The elapsed-realtime stamp is taken from the same clock, so each fix has zero age when
        // it is sent.
        fix.setElapsedRealtimeNanos(TimeUnit.MILLISECONDS.toNanos(android.os.SystemClock.elapsedRealtime()));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        PlayServicesHost.idle();
    }

    private static void later(int seconds) {
        // Moves the main looper's clock on and runs every task that falls due.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** The GPS-only mode, where the record button needs no fix to arm. */
    private void gpsOnly() {
        app.getSharedPreferences("VarioPref", Context.MODE_PRIVATE).edit()
                .putBoolean(Prefs.SettingKey.useFuseLocation.toString(), false).commit();
    }

    private void fab() {
        activity.findViewById(R.id.fab).performClick();
        PlayServicesHost.idle();
    }

    /** A flight of about 20 s over three fixes, climbing. */
    private void fly() {
        later(2); // the barometer's first altitude (after its 1 s window) comes before the start, as on a device
        // Fixes go to the recorder at start+2 s, +12 s and +22 s, at latitudes 46.000, 46.001 and
        // 46.002 and 1000, 999 and 998 hPa, so the track lasts 20000 ms.
        fix(46.0, 7.0, 1000f);
        fab();
        for (int i = 1; i <= 2; i++) {
            later(10);
            fix(46.0 + i * 0.001, 7.0, 1000f - i);
        }
    }

    private long count(String sql, String... args) {
        // Returns the first column of the first row, as for a COUNT or a single value.
        Cursor c = VarioDatabaseHelper.getInstance(app).getReadableDatabase().rawQuery(sql, args);
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(112);
    }

    private boolean spoken(int text) {
        return shadowOf(appVoice).getSpokenTextList().contains(app.getString(text));
    }

    /** The drawer's waypoint group (1), child 0 add, 1 remove last, 2 remove all. */
    private void waypointItem(int child) {
        ExpandableListView list = activity.findViewById(R.id.drawerExpList2);
        list.expandGroup(1);
        // Group 1 is expanded first, so the child's flat position counts the rows shown above it.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, child));
        list.performItemClick(new View(activity), flat, 0);
    }

    @Test
    public void startsAtOnceWithAFreshFix() {
        start();
        fix(46.0, 7.0, 1000f);
        fab();
        assertTrue(activity.isRecording());
        assertEquals("stop", activity.findViewById(R.id.fab).getTag());
        later(3);
        // The chronometer's base is set at the start, so after 3 s it shows between 3000 and 4000
        // ms.
        long shown = android.os.SystemClock.elapsedRealtime() - ((android.widget.Chronometer) activity.findViewById(R.id.chronometer)).getBase();
        assertTrue(shown >= 3000 && shown < 4000);
        assertEquals(46.0, map.marker("Start").position().latitude, 1e-6);
    }

    @Test
    public void withoutAFixStartsOnTheFirstFix() {
        gpsOnly();
        start();
        fab();
        // With no fix, the tap only arms startOnFix and places no Start marker.
        assertTrue(activity.startOnFix);
        assertTrue(map.markers().stream().noneMatch(m -> "Start".equals(m.title())));
        fix(46.0, 7.0, 1000f);
        // The first fix clears the flag, starts the recording and places the Start marker there.
        assertFalse(activity.startOnFix);
        assertEquals(7.0, map.marker("Start").position().longitude, 1e-6);
    }

    @Test
    public void tapWhileWaitingForAFixDiscards() {
        gpsOnly();
        start();
        fab();
        // A second tap while still waiting discards the track: nothing is saved and the button
        // goes back to "fly".
        fab();
        assertFalse(activity.isRecording());
        assertFalse(activity.startOnFix);
        assertEquals("fly", activity.findViewById(R.id.fab).getTag());
        assertTrue(spoken(R.string.voice_track_discarded));
        assertEquals(0, count("SELECT COUNT(*) FROM track"));
    }

    @Test
    public void stopSavesTrackDetailsPointsAndWaypoints() {
        int tracksBefore = Prefs.getNumberOfTracks(app);
        start();
        fly();
        waypointItem(0);
        // After the drawer's add item, the next map tap places the waypoint.
        map.tapMap(new LatLng(46.01, 7.01));
        // The buffered count is read before stopping; every buffered location must be stored as a
        // point.
        int buffered = TrackRecorder.instance.getLocationCount();
        fab();

        assertFalse(activity.isRecording());
        assertEquals(46.002, map.marker("End").position().latitude, 1e-6);
        Cursor track = VarioDatabaseHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT _id, date, length, distance FROM track", null);
        assertEquals(1, track.getCount());
        track.moveToFirst();
        String id = track.getString(0);
        assertTrue(track.getLong(1) > 0);
        // From fly: 22 s - 2 s = 20000 ms.
        assertEquals(lastFix - firstFix, track.getLong(2));
        // The 222 m are two 0.001° steps of latitude at about 111 m each, with a tolerance of 5 m.
        assertEquals(222 + 2 * 8.4, track.getFloat(3), 5); // 3D: each 1 hPa step first buffers the 8.4 m climb at the last fix
        track.close();
        assertEquals(1, count("SELECT COUNT(*) FROM details WHERE track_id = ?", id));
        assertEquals(buffered, count("SELECT COUNT(*) FROM points WHERE track_id = ?", id));
        assertEquals(1, count("SELECT COUNT(*) FROM waypoints WHERE track_id = ?", id));
        assertEquals(tracksBefore + 1, Prefs.getNumberOfTracks(app));
        assertTrue(spoken(R.string.voice_track_saved));
    }

    @Test
    public void trackOfFiveSecondsIsDiscarded() {
        start();
        fix(46.0, 7.0, 1000f);
        fab();
        later(4);
        fix(46.001, 7.0, 1000f);
        // The fixes are 4 s apart, so the track is at most 5000 ms long and is discarded.
        assertTrue(lastFix - firstFix <= 5000);
        fab();
        assertFalse(activity.isRecording());
        assertEquals(0, count("SELECT COUNT(*) FROM track"));
        assertTrue(spoken(R.string.voice_track_discarded));
    }

    /** Leaving the screen hands the recording to SensorService; fixes go on; the notification's STOP saves. */
    @Test
    public void recordsInTheBackgroundAndStopsFromTheNotification() {
        start();
        fly();
        // Leaving the screen while recording starts SensorService, which is then created and
        // started with that same intent.
        controller.pause().stop();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SensorService.class.getName(), started.getComponent().getClassName());
        ServiceController<SensorService> service = Robolectric.buildService(SensorService.class, started).create().startCommand(0, 1);
        int buffered = TrackRecorder.instance.getLocationCount();
        later(10);
        fix(46.003, 7.0, 998f);
        // The fix after the hand-over still reaches the recorder through the service.
        assertTrue(TrackRecorder.instance.getLocationCount() > buffered);

        Notification n = notification();
        assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle());
        assertEquals(3, n.actions.length);
        assertEquals("STOP", n.actions[2].title.toString());
        // The STOP action's saved intent, delivered to onStartCommand, stops and saves as the
        // notification button would.
        Intent stop = shadowOf(n.actions[2].actionIntent).getSavedIntent();
        service.get().onStartCommand(stop, 0, 2);
        PlayServicesHost.idle();
        assertFalse(TrackRecorder.instance.isRecording);
        // The last fix now comes 10 s after fly's, so the length is 30000 ms.
        assertEquals(lastFix - firstFix, count("SELECT length FROM track"));
        // Only the one fix taken after the hand-over is added to the buffered points.
        assertEquals(buffered + 1, count("SELECT COUNT(*) FROM points WHERE track_id IS NOT NULL"));
    }

    /** The notification's STOP while the screen waits for a first fix ends the wait: the record button starts anew. */
    @Test
    public void stopFromTheNotificationWhileWaitingForAFix() {
        gpsOnly();
        start();
        fab();
        controller.pause().stop();
        ServiceController<SensorService> service =
                Robolectric.buildService(SensorService.class, shadowOf(app).getNextStartedService()).create();
        // STOP arrives while the screen is stopped and still waiting for a first fix.
        service.get().onStartCommand(shadowOf(notification().actions[2].actionIntent).getSavedIntent(), 0, 1);
        controller.start().resume();
        // On returning, the screen must no longer be waiting, so the next tap starts a new
        // recording.
        assertFalse(activity.startOnFix);
        fix(46.0, 7.0, 1000f);
        fab();
        assertTrue(activity.isRecording());
        service.destroy();
    }

    /** The notification's Open brings a new screen that redraws the track so far; its record button then stops and saves. */
    @Test
    public void openFromTheNotificationRedrawsTheTrack() {
        start();
        fly();
        controller.pause().stop();
        ServiceController<SensorService> service =
                Robolectric.buildService(SensorService.class, shadowOf(app).getNextStartedService()).create();
        // The screen is destroyed while the service keeps the recording.
        controller.destroy();
        Notification n = notification();
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("FromNotification", false));

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SensorService.class);
        // The ActivityManager shadow reports SensorService as running when the new screen starts.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        controller = Robolectric.buildActivity(FullscreenActivity.class, open).setup();
        activity = controller.get();
        PlayServicesHost.idle();
        map = MapsHost.mapIn(activity.getWindow().getDecorView());
        assertEquals(46.0, map.marker("Start").position().latitude, 1e-6);
        // The redrawn polyline has one point per recorded location.
        assertEquals(TrackRecorder.instance.getLocationCount(), ((java.util.List<?>) map.polylines().get(0).get("Points")).size());
        // The new screen stops the service and takes the recording over.
        assertEquals(SensorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        fab();
        assertEquals("fly", activity.findViewById(R.id.fab).getTag());
        // Its record button stops the recording and saves exactly one track.
        assertEquals(1, count("SELECT COUNT(*) FROM track"));
        service.destroy();
    }

    /** Back while recording: the dialog's first button keeps recording, the third leaves to the background, the second discards and leaves. */
    @Test
    public void backWhileRecordingShowsTheExitDialog() {
        start();
        fix(46.0, 7.0, 1000f);
        fab();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The first button only closes the dialog; recording goes on.
        dialog.findViewById(R.id.dialog_exit_button_one).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isRecording());

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_exit_button_three).performClick();
        // The third button moves the task to the back and recording goes on.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertTrue(activity.isRecording());

        activity.onBackPressed();
        // The second button discards the track and finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_exit_button_two).performClick();
        assertFalse(activity.isRecording());
        assertTrue(activity.isFinishing());
        assertTrue(spoken(R.string.voice_track_discarded));
    }

    /** Drawer: add (next map tap), remove last, remove all, all reaching the recorder; the counter sits on the waypoint group. */
    @Test
    public void waypointsFromTheDrawerReachTheRecorder() {
        start();
        fly();
        waypointItem(0);
        map.tapMap(new LatLng(46.01, 7.01));
        waypointItem(0);
        map.tapMap(new LatLng(46.02, 7.02));
        assertEquals(2, TrackRecorder.waypoints.size());
        // The counter is kept on the waypoint group (index 1); the other group has none.
        assertEquals(2, activity.groupCounters.get(activity.groupNames.get(1)));
        assertNull(activity.groupCounters.get(activity.groupNames.get(0)));

        waypointItem(1);
        // Remove last takes away the newest waypoint, marker and recorder entry alike.
        assertTrue(map.markers().stream().noneMatch(m -> "Waypoint 2".equals(m.title())));
        assertEquals(1, TrackRecorder.waypoints.size());
        map.dragMarker(map.marker("Waypoint 1"), new LatLng(46.03, 7.03));
        // Dragging a marker moves the recorder's waypoint with it.
        assertEquals(46.03, TrackRecorder.waypoints.get(0).getLatLng().latitude, 1e-6);

        waypointItem(2);
        assertEquals(0, TrackRecorder.waypoints.size());
        assertEquals(0, activity.groupCounters.get(activity.groupNames.get(1)));
        fab();
        // After remove all, the saved track has no waypoints.
        assertEquals(0, count("SELECT COUNT(*) FROM waypoints"));
    }

    @Test
    public void reachingAWaypointWithin50mToastsSpeaksAndBlinks() {
        gpsOnly(); // fixes on the main looper, where the blink animator runs
        start();
        waypointItem(0);
        // The waypoint is 0.001° of latitude, about 111 m, north of the first fix, so that fix is
        // too far away to reach it.
        map.tapMap(new LatLng(46.001, 7.0));
        fix(46.0, 7.0, 1000f);
        assertFalse("Waypoint reached".equals(ShadowToast.getTextOfLatestToast()));
        // The alpha is lowered so that the blink's end value of 1 can be seen.
        activity.waypoints.get(0).marker.setAlpha(0.5f);
        later(2);
        fix(46.0007, 7.0, 1000f); // 33 m away
        assertEquals("Waypoint reached", ShadowToast.getTextOfLatestToast());
        assertTrue(spoken(R.string.voice_waypoint_reached));
        // Robolectric runs the blink (alpha 0 to 1, after 2 s) straight to its end value
        later(3);
        assertEquals(1f, (Float) map.marker("Waypoint 1").get("Alpha"), 0f);
    }
}
