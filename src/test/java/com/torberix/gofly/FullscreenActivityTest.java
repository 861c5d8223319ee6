/*
 * Starts FullscreenActivity with Robolectric against the Play Services and Maps test hosts, feeds
 * it one GPS fix and checks where that fix ends up. It looks at the TrackRecorder statics, the
 * map's markers and camera, the record button and the background service. setUp clears the
 * recorder and database statics, grants location permission and seeds preferences before any
 * activity exists. startWithFix then builds the activity, lets pending map and location tasks run
 * through PlayServicesHost.idle, and simulates the fix. tearDown takes a still-live controller
 * through pause, stop and destroy.
 */
package com.torberix.gofly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.torberix.gofly.beta.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.animation.TrackRecorder;
import app.device.Prefs;
import app.vario.db.VarioDatabaseHelper;
import playservices.MapsHost;
import playservices.PlayServicesHost;

/**
 * The flight screen started directly (behind the menu's trial gate), in the default fused-location mode. It is reached
 * by name and skipped while FullscreenActivity is kept out of the default build (it starts screens that do not compile
 * yet: tools/excluded-sources.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {

    private Application app;
    /**
     * Null until startWithFix runs; tearDown winds the activity down only when it is set, and a
     * test that has already stopped it clears it.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These statics outlive a test in the same JVM, so they are reset before the activity
        // could read a previous test's recorder or fix.
        VarioDatabaseHelper.instance = null;
        TrackRecorder.instance = null;
        TrackRecorder.latestLocation = null;
        // Installed before the activity is built so its map and location requests go to the test
        // hosts.
        PlayServicesHost.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the "big current position marker" option, so the position is drawn as a marker; no barometer warning
        app.getSharedPreferences("VarioPref", Context.MODE_PRIVATE).edit()
                .putBoolean(Prefs.SettingKey.bigCurrentLocationMarker.toString(), true)
                .putBoolean(Prefs.SettingKey.dontShowAgainNoBarometer.toString(), true).commit();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation delivers fixes to listeners only while this provider is enabled.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        VarioDatabaseHelper.instance = null;
    }

    private MapsHost.MapState startWithFix() {
        controller = Robolectric.buildActivity(FullscreenActivity.class).setup();
        // setup runs the lifecycle up to resumed; idling then completes the asynchronous map
        // callback, so exactly one map exists.
        PlayServicesHost.idle();
        assertEquals("map ready", 1, MapsHost.maps().size());
        // Guards the default mode: the fix below has to travel through the fused provider, not the
        // plain GPS listener.
        assertTrue(Prefs.isUseFuseLocation(app));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.0123);
        fix.setLongitude(7.4567);
        fix.setAccuracy(5f);
        // Stamped with the current wall time, as a live fix would be.
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        // The fused host relays the simulated fix asynchronously; idling delivers it before the
        // map is read.
        PlayServicesHost.idle();
        return MapsHost.mapIn(controller.get().getWindow().getDecorView());
    }

    @Test
    public void fixReachesRecorderAndMap() {
        MapsHost.MapState map = startWithFix();

        // the recorder has it, and the screen shows it: current-position marker and camera there
        assertNotNull(TrackRecorder.latestLocation);
        assertEquals(46.0123, TrackRecorder.latestLocation.getLatitude(), 1e-6);
        LatLng marker = map.marker("latest").position();
        assertEquals(46.0123, marker.latitude, 1e-6);
        assertEquals(7.4567, marker.longitude, 1e-6);
        assertEquals(46.0123, map.camera().target.latitude, 1e-6);
        assertEquals(7.4567, map.camera().target.longitude, 1e-6);
        // The map's own location layer is on as well as the big marker chosen in setUp.
        assertTrue(map.isMyLocationEnabled());
    }

    /** The record button: first click starts at the fresh fix (Start marker), the second stops (End marker). */
    @Test
    public void recordButtonStartsAndStops() {
        MapsHost.MapState map = startWithFix();
        Activity activity = controller.get();
        View fab = activity.findViewById(R.id.fab);

        // The first click starts recording and turns the button into a stop button, which its tag
        // shows.
        fab.performClick();
        PlayServicesHost.idle();
        assertTrue(TrackRecorder.instance.isRecording);
        assertEquals("stop", fab.getTag());
        assertEquals(46.0123, map.marker("Start").position().latitude, 1e-6);

        fab.performClick();
        PlayServicesHost.idle();
        assertFalse(TrackRecorder.instance.isRecording);
        assertEquals("fly", fab.getTag());
        // The End marker sits at the same single fix, so its longitude equals the fix's.
        assertEquals(7.4567, map.marker("End").position().longitude, 1e-6);
    }

    /** Leaving the screen while recording hands the recorder to SensorService, which posts its notification. */
    @Test
    @SuppressWarnings("unchecked")
    public void recordingGoesOnInTheBackground() throws Exception {
        startWithFix();
        controller.get().findViewById(R.id.fab).performClick();
        // Pausing and stopping without destroying is the point at which the screen hands the
        // recording over.
        controller.pause().stop();
        Intent started;
        // Started-service intents that name no component are skipped until the first explicit one,
        // which must be SensorService.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started.getComponent() == null);
        assertEquals("com.torberix.gofly.SensorService", started.getComponent().getClassName());

        // The service class is loaded by name from the intent and run through create and one start
        // command, as the system would do after startService.
        Robolectric.buildService((Class<? extends Service>) Class.forName(started.getComponent().getClassName()), started)
                .create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service's notification is found by its id and must carry the app name as its title.
        Notification n = shadowOf(nm).getNotification(112);
        assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle());
        // The recorder is still recording after the screen has stopped.
        assertTrue(TrackRecorder.instance.isRecording);
        // The activity is already paused and stopped, so tearDown must not run those steps again.
        controller = null;
    }
}
