/*
 * Exercises FullscreenActivity's jobs one by one under Robolectric: barometer altitude and tones,
 * GPS loss and regain in both location modes, and fix filtering. It also covers the glide gauge,
 * the option dialogs, the drawer, the hint dialog, the saved position and the UI-hiding loop.
 * setUp puts every TrackRecorder static back to a fixed start, installs the Play Services host,
 * grants location and seeds preferences, then makes MainApplication reload them. Tests call start,
 * feed fixes with fix and pressure with pressure, and advance the main looper with later or
 * frames. Each fed event is followed by an idle so its effects are visible before the asserts.
 */
package com.torberix.gofly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torberix.MainApplication;
import com.torberix.archive.ArchiveActivity;
import com.torberix.gofly.beta.BuildConfig;
import com.torberix.gofly.beta.R;
import com.torberix.spots.SpotsActivity;
import com.torberix.tutorial.TutorialActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewConfiguration;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import app.animation.TrackRecorder;
import app.device.Prefs;
import app.device.VibratorHelper;
import app.vario.db.VarioDatabaseHelper;
import playservices.MapsHost;
import playservices.PlayServicesHost;

/** The flight screen's jobs, started directly (behind the menu's trial gate), with fed fixes and pressure. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenJobsTest {
    private Application app;
    /**
     * Set by start; tearDown winds down whatever activity it still holds.
     */
    private ActivityController<FullscreenActivity> controller;
    /**
     * Shared by setUp, fix and the GPS loss test, which switch the GPS provider on and off through
     * its shadow.
     */
    private LocationManager lm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // TrackRecorder keeps a flight's state in statics that survive between tests, so every one
        // is reset before start reads them.
        VarioDatabaseHelper.instance = null;
        TrackRecorder.instance = null;
        TrackRecorder.latestLocation = null;
        TrackRecorder.startLocation = null;
        TrackRecorder.useBarometer = false;
        TrackRecorder.startAltitude = -1111;
        TrackRecorder.targetAltitude = -3333;
        TrackRecorder.currentAltitude = 0;
        TrackRecorder.lastLocationTime = -1;
        TrackRecorder.altitudeSum = 0;
        TrackRecorder.altitudeCount = 0;
        PlayServicesHost.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        prefs().edit().putBoolean(Prefs.SettingKey.bigCurrentLocationMarker.toString(), true)
                .putBoolean(Prefs.SettingKey.dontShowAgainNoBarometer.toString(), true)
                .putBoolean(Prefs.SettingKey.userOpenedNavDrawer.toString(), true)
                .putBoolean(Prefs.SettingKey.voiceNotifications.toString(), true).commit();
        ((MainApplication) app).loadPreferences();
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation reaches listeners only while the provider is enabled.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        VarioDatabaseHelper.instance = null;
    }

    private android.content.SharedPreferences prefs() {
        return app.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
    }

    private FullscreenActivity start() {
        // setup drives the activity to resumed; idling then runs the queued map and location
        // callbacks.
        controller = Robolectric.buildActivity(FullscreenActivity.class).setup();
        PlayServicesHost.idle();
        return controller.get();
    }

    private MapsHost.MapState map() {
        // Finds the map state attached to the map view in the activity's window.
        return MapsHost.mapIn(controller.get().getWindow().getDecorView());
    }

    private Location fix(double lat, double lng, double alt, float accuracy, long time) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAltitude(alt);
        fix.setAccuracy(accuracy);
        fix.setTime(time);
        // The elapsed-realtime stamp comes from the current clock, while the wall time is whatever
        // the caller passes, so a test can space two fixes 10 s apart.
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
        // Fixes are relayed asynchronously through the host; idling delivers this one before the
        // caller asserts.
        PlayServicesHost.idle();
        return fix;
    }

    /** Pressure in hPa, one second (the recorder's averaging window) after the last sample. */
    private void pressure(float hPa) throws InterruptedException {
        // Real time must pass, not only looper time, for the new sample to fall outside the
        // window.
        Thread.sleep(1100);
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor baro = sm.getDefaultSensor(Sensor.TYPE_PRESSURE);
        // The event goes straight to the registered listeners, with the pressure as its single
        // value.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(baro, new float[]{hPa}).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the tones repeat every 200 ms
    }

    private void later(int seconds) {
        // Advances the main looper's clock, running every task posted within those seconds, such
        // as the GPS-loss timeout and the hint delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Draws the screen for a second of frames, as the display would (the drawer slides while drawn). */
    private void frames() {
        android.graphics.Canvas c = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888));
        // Twenty frames 50 ms apart make up the second.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The decor view is drawn into an offscreen 1080 x 1920 bitmap whose pixels are never
            // inspected.
            controller.get().getWindow().getDecorView().draw(c);
        }
    }

    /** What MainApplication has said (its own TextToSpeech). */
    private List<String> spoken() throws Exception {
        // The field is private, so reflection opens it; its shadow keeps every utterance in order.
        Field f = MainApplication.class.getDeclaredField("tts");
        f.setAccessible(true);
        return shadowOf((TextToSpeech) f.get(app)).getSpokenTextList();
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    private AlertDialog option(int itemId) {
        // Picks the options-menu item by id; each item opens an AlertDialog, taken as the latest
        // one shown.
        shadowOf(controller.get()).clickMenuItem(itemId);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void barometerShowsAltitudeVarioChartAndTones() throws Exception {
        // Added before start so the recorder finds a pressure sensor and chooses the barometer.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
        prefs().edit().putBoolean(Prefs.SettingKey.soundEnabled.toString(), true).commit();
        FullscreenActivity a = start();
        assertTrue(TrackRecorder.useBarometer);
        // The first sample gives the recorder a baseline pressure before the fix and the start of
        // recording.
        pressure(1013.25f);
        fix(46.0, 7.0, 1000, 5, System.currentTimeMillis());
        // A fix is already present, so this click starts recording at once.
        a.findViewById(R.id.fab).performClick();
        assertTrue(a.isRecording());

        pressure(1012.0f); // about 10.4 m up in about 1.1 s
        // 1013.25 - 1012.0 = 1.25 hPa less reads as 10.4 m, shown with one decimal.
        assertEquals("10.4", text(R.id.ElevView));
        // About 10 m gained in about 1.1 s puts the shown rate above 5.
        assertTrue(Float.parseFloat(text(R.id.SpeedView)) > 5);
        // The climb shows the up image, the vario chart holds 10, and the climb tone and a 50 ms
        // vibration have played.
        assertEquals(R.drawable.gora2, shadowOf(((android.widget.ImageView) a.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
        assertEquals(10, a.verticalGraph.currentValue);
        android.media.SoundPool pool = TrackRecorder.instance.soundPool;
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.high_piano_cropped_v2));
        assertEquals(50, shadowOf(VibratorHelper.Companion.getInstance(app).vibrator).getMilliseconds());

        // Returning to the baseline is a 10.4 m drop, which swaps to the down image and the sink
        // tone.
        pressure(1013.25f); // back down 10.4 m: sink tone
        assertEquals(R.drawable.dol2, shadowOf(((android.widget.ImageView) a.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.low_piano_cropped_v1));
    }

    @Test
    public void noBarometerDialogUntilDontShowAgain() {
        // With the flag off the no-barometer dialog appears, since Robolectric has no pressure
        // sensor unless one is added.
        prefs().edit().putBoolean(Prefs.SettingKey.dontShowAgainNoBarometer.toString(), false).commit();
        start();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.barometer_not_found), shadowOf(d).getTitle().toString());
        // The first list item is the don't-show-again choice, which is saved at once.
        shadowOf(d).clickOnItem(0);
        assertTrue(prefs().getBoolean(Prefs.SettingKey.dontShowAgainNoBarometer.toString(), false));

        controller.pause().stop().destroy();
        // The recorder is dropped so the second start builds a new one, and the dialog record is
        // cleared so that only a new dialog would count.
        TrackRecorder.instance = null;
        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void gpsOnlyFixLossAndRegain() throws Exception {
        // With fused location off the recorder must use its LocationManager provider; the next
        // test covers the fused one.
        prefs().edit().putBoolean(Prefs.SettingKey.useFuseLocation.toString(), false).commit();
        FullscreenActivity a = start();
        assertNotNull(TrackRecorder.instance.locationManagerProvider);
        fixLossAndRegain(a);
    }

    @Test
    public void fusedFixLossAndRegain() throws Exception {
        FullscreenActivity a = start();
        assertNotNull(TrackRecorder.instance.fusedProvider);
        fixLossAndRegain(a);
    }

    /** A fix, the GPS switched off for 45 s, then on again with a fix: shown and spoken each time. */
    private void fixLossAndRegain(FullscreenActivity a) throws Exception {
        fix(45.5, 6.5, 800, 5, System.currentTimeMillis());
        assertEquals(45.5, map().marker("latest").position().latitude, 1e-6);
        assertEquals(45.5, map().camera().target.latitude, 1e-6);
        // The icon is hidden while a fix is held and shown during a loss.
        assertEquals(View.GONE, a.gpsFixedIcon.getVisibility());
        assertTrue(spoken().contains(app.getString(R.string.voice_gps_fixed)));

        // Turning the provider off stops fixes; 45 s of looper time then pass with none, long
        // enough for the screen to report the loss.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        PlayServicesHost.idle();
        later(45);
        assertEquals(View.VISIBLE, a.gpsFixedIcon.getVisibility());
        assertTrue(spoken().contains(app.getString(R.string.voice_gps_temporarily_unavailable)));

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The earlier announcement is still in the list, so the count before the regain is taken
        // to prove that exactly one new one is spoken.
        int fixedBefore = count(spoken(), app.getString(R.string.voice_gps_fixed));
        fix(45.51, 6.5, 800, 5, System.currentTimeMillis());
        assertEquals(View.GONE, a.gpsFixedIcon.getVisibility());
        assertEquals(fixedBefore + 1, count(spoken(), app.getString(R.string.voice_gps_fixed)));
        assertEquals(45.51, map().marker("latest").position().latitude, 1e-6);
    }

    /**
     * Counts exact matches of s; an empty list gives 0.
     */
    private static int count(List<String> list, String s) {
        int n = 0;
        for (String x : list) {
            if (x.equals(s)) n++;
        }
        return n;
    }

    /** A fix worse than 25 m within 30 s of the start request is refused: it reaches neither the recorder nor the map. */
    @Test
    public void inaccurateFixIsRefused() {
        prefs().edit().putBoolean(Prefs.SettingKey.useFuseLocation.toString(), false).commit();
        FullscreenActivity a = start();
        a.findViewById(R.id.fab).performClick();
        // The click leaves the screen waiting for a start fix rather than recording at once.
        assertTrue(a.startOnFix);
        // An accuracy of 60 m is worse than 25 m, and the fix comes at once, well inside the 30 s.
        fix(44.0, 8.0, 500, 60, System.currentTimeMillis());
        assertNull(TrackRecorder.startLocation);
        assertTrue(map().markers().isEmpty());
        // Nothing of the fix is kept: no start location, no marker and no last location.
        assertNull(a.lastLocation);
    }

    @Test
    public void glideGaugeUsesStoredSamplesAndFollowsTheFlight() throws Exception {
        prefs().edit().putInt(Prefs.SettingKey.smallArrowSamples.toString(), 3)
                .putInt(Prefs.SettingKey.bigArrowSamples.toString(), 7).commit();
        FullscreenActivity a = start();
        // The gauge's layout spec carries the small sample count as width and the big one as
        // height, both read from the stored settings.
        assertEquals(3, a.gaugeView.layoutSpec.width);
        assertEquals(7, a.gaugeView.layoutSpec.height);

        long t = System.currentTimeMillis();
        fix(46.0, 7.0, 1000, 5, t);
        a.findViewById(R.id.fab).performClick();
        // 0.0054 degrees of latitude is about 0.0054 x 111 km, roughly 600 m, and going from 1000
        // m to 950 m loses 50 m.
        fix(46.0054, 7.0, 950, 5, t + 10000); // about 600 m on, 50 m down
        // top holds the height change, -50 m, and left holds the distance covered, over 590 m.
        assertEquals(-50, a.gaugeView.layoutSpec.top);
        assertTrue(a.gaugeView.layoutSpec.left > 590);
        Thread.sleep(1100); // the glide-ratio timer ticks about once a second
        shadowOf(Looper.getMainLooper()).idle();
        // 600 m over 50 m gives 12, so the ratio reads 12, one decimal and ":1".
        assertTrue(text(R.id.GlideRatioView), text(R.id.GlideRatioView).matches("12\\.\\d:1"));

        AlertDialog d = option(9);
        ((NumberPicker) d.findViewById(R.id.grg_numberPicker2)).setValue(20);
        ((NumberPicker) d.findViewById(R.id.grg_numberPicker1)).setValue(5);
        // NumberPicker.setValue fires no listener, so the pickers are read only when the positive
        // button is pressed.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idled twice so that work posted while the first batch runs also completes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, Prefs.getSmallArrowSamples(app));
        assertEquals(20, Prefs.getBigArrowSamples(app));
        assertEquals(5, a.gaugeView.layoutSpec.width);
        // The new counts reach the running gauge as well as the preferences.
        assertEquals(20, a.gaugeView.layoutSpec.height);
    }

    @Test
    public void soundAndVibrationDialog() throws Exception {
        // Voice starts off so that the first checkbox turns it on.
        prefs().edit().putBoolean(Prefs.SettingKey.voiceNotifications.toString(), false).commit();
        ((MainApplication) app).loadPreferences();
        FullscreenActivity a = start();
        AlertDialog d = option(4);
        ((CheckBox) d.findViewById(R.id.checkbox0)).performClick();
        assertTrue(Prefs.isVoiceNotifications(app));
        // Turning voice on speaks the greeting at once.
        assertTrue(spoken().contains(app.getString(R.string.voice_hello)));
        ((CheckBox) d.findViewById(R.id.checkbox1)).performClick();
        assertTrue(TrackRecorder.instance.soundEnabled);
        ((CheckBox) d.findViewById(R.id.checkbox2)).performClick();
        // The third checkbox's click leaves vibration off in both the preferences and the
        // recorder.
        assertFalse(Prefs.isVibrationEnabled(app));
        assertFalse(TrackRecorder.instance.vibrationEnabled);

        SeekBar volume = d.findViewById(R.id.seekBar1);
        volume.setProgress(5);
        // setProgress never calls onStopTrackingTouch, so the test calls the dialog's listener
        // directly, as releasing the thumb would.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        // One release sets the music stream volume, the saved volume and the recorder's copy.
        assertEquals(5, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(5, Prefs.getCurVolume(app));
        assertEquals(5, TrackRecorder.instance.currentVolume);

        ((NumberPicker) d.findViewById(R.id.settings_sound_up_numberPicker)).setValue(10);
        ((NumberPicker) d.findViewById(R.id.settings_sound_down_numberPicker)).setValue(20);
        // On OK the up and down steps are read from the pickers, stored, and copied into
        // TrackRecorder's statics.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, Prefs.getSoundUpDistChange(app));
        assertEquals(20, Prefs.getSoundDownDistChange(app));
        assertEquals(10, TrackRecorder.upStep);
        assertEquals(20, TrackRecorder.downStep);
    }

    @Test
    public void mapAndGpsDialogs() {
        FullscreenActivity a = start();
        AlertDialog d = option(1);
        d.findViewById(R.id.radio_satellite).performClick();
        // 2 is GoogleMap.MAP_TYPE_SATELLITE; the choice applies at once and is saved under
        // mapTypeFly without waiting for OK.
        assertEquals(2, map().mapType());
        assertEquals(2, prefs().getInt(Prefs.SettingKey.mapTypeFly.toString(), 0));
        // Rotate-map also applies at once, to both the preferences and the screen.
        d.findViewById(R.id.checkboxRotateMap).performClick();
        assertTrue(Prefs.isRotateMap(app));
        assertTrue(a.rotateMap);

        d = option(2);
        d.findViewById(R.id.radio_gps_only).performClick();
        d.findViewById(R.id.checkboxForceGPSAltitude).performClick();
        assertEquals(app.getString(R.string.GPS_only_explanation),
                ((TextView) d.findViewById(R.id.settings_gps_explanation)).getText().toString());
        // GPS-only mode and forced GPS altitude take effect only on OK, which swaps the fused
        // provider for the LocationManager one.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Prefs.isUseFuseLocation(app));
        assertNull(TrackRecorder.instance.fusedProvider);
        assertNotNull(TrackRecorder.instance.locationManagerProvider);
        assertTrue(a.forceGpsAltitude);
        // Reopening the dialog shows the saved force-GPS-altitude choice checked.
        assertTrue(((CheckBox) option(2).findViewById(R.id.checkboxForceGPSAltitude)).isChecked());
    }

    /** Without location permission there is no recorder; the sound and GPS dialogs still save their choices. */
    @Test
    public void optionsWithoutLocationPermission() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        FullscreenActivity a = start();
        // Without permission the screen builds no recorder, and the dialogs below still work with
        // none.
        assertNull(a.trackRecorder);
        AlertDialog d = option(4);
        SeekBar volume = d.findViewById(R.id.seekBar1);
        volume.setProgress(3);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals(3, Prefs.getCurVolume(app));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK closes the dialog.
        assertFalse(d.isShowing());
        d = option(2);
        d.findViewById(R.id.radio_gps_only).performClick();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Prefs.isUseFuseLocation(app));
    }

    /** Rotate-map on, and a recorded fix with a bearing that comes before the map is ready. */
    @Test
    public void fixWithBearingBeforeTheMap() {
        FullscreenActivity a = start();
        // With the map field null and rotation on, the bearing of a recorded fix must still be
        // kept.
        a.googleMap = null;
        a.rotateMap = true;
        Location f = new Location(LocationManager.GPS_PROVIDER);
        f.setBearing(90f);
        a.onLocationReceived(f, true);
        assertEquals(90f, a.bearing, 0f);
    }

    @Test
    public void unitsDialogSwitchesLabelsAndValues() {
        FullscreenActivity a = start();
        Location f = new Location(LocationManager.GPS_PROVIDER);
        f.setLatitude(46.0);
        f.setLongitude(7.0);
        f.setAccuracy(5);
        // 10 m/s is 36 km/h, shown as 36.0.
        f.setSpeed(10f);
        f.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(f);
        PlayServicesHost.idle();
        assertEquals("36.0", text(R.id.GroundSpeedView));
        assertEquals(app.getString(R.string.unitMeters), text(R.id.ElevViewUnit));

        AlertDialog d = option(8);
        d.findViewById(R.id.radio_units_imperial).performClick();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Prefs.isMetricUnitsSelected(app));
        assertEquals(app.getString(R.string.unitFeet), text(R.id.ElevViewUnit));
        // The same 10 m/s is 22.37 mph, shown as 22.4, and the altitude unit changes to feet.
        assertEquals("22.4", text(R.id.GroundSpeedView));
    }

    @Test
    public void fullScreenMapAndScaleBarToggle() {
        FullscreenActivity a = start();
        View full = a.findViewById(R.id.fullScreenMapButton);
        full.performClick();
        // A second of looper time lets the layout change settle before the tag and top layout are
        // read.
        later(1);
        assertEquals(View.VISIBLE, a.topLayout.getVisibility());
        assertEquals("normal", full.getTag());
        full.performClick();
        later(1);
        // The tag flips between normal and reverse on each click.
        assertEquals("reverse", full.getTag());

        a.findViewById(R.id.scaleButton).performClick();
        // The scale bar is created on the first click and attached to the map layout; the second
        // click hides it without removing it.
        assertNotNull(a.scaleBar);
        assertEquals(a.findViewById(R.id.mapLayout), a.scaleBar.getParent());
        assertEquals(View.VISIBLE, a.scaleBar.getVisibility());
        a.findViewById(R.id.scaleButton).performClick();
        assertEquals(View.INVISIBLE, a.scaleBar.getVisibility());
    }

    @Test
    public void drawerOpensScreensMenuAndFeedback() {
        FullscreenActivity a = start();
        // Position 1 of drawerList1 opens the spots screen directly.
        a.drawerList1.performItemClick(null, 1, 1);
        assertEquals(SpotsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.drawerList1.performItemClick(null, 2, 2);
        // Position 2 opens the archive only once a track is stored; with none, a toast explains
        // and no activity starts.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("Record some Tracks first", ShadowToast.getTextOfLatestToast());
        prefs().edit().putInt(Prefs.StateKey.numberOfTracks.toString(), 1).commit();
        a.drawerList1.performItemClick(null, 2, 2);
        assertEquals(ArchiveActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Position 0 likewise needs at least one spot; the gallery screen is checked by class name
        // alone.
        a.drawerList1.performItemClick(null, 0, 0);
        assertEquals("Create some Spots first", ShadowToast.getTextOfLatestToast());
        prefs().edit().putInt(Prefs.StateKey.numberOfSpots.toString(), 2).commit();
        a.drawerList1.performItemClick(null, 0, 0);
        assertEquals("com.torberix.gallery.GalleryActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // In drawerList4, position 2 opens the tutorial, 1 the feedback mail and 0 the options
        // menu.
        a.drawerList4.performItemClick(null, 2, 2);
        assertEquals(TutorialActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.drawerList4.performItemClick(null, 1, 1);
        // The mail intent is wrapped in a chooser, so the SENDTO intent is read from EXTRA_INTENT.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject joins the app name, the version name and ":feedback".
        assertEquals(app.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME + ":feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        a.drawerList4.performItemClick(null, 0, 0);
        // After position 0 the options menu is there, with item 9 present.
        assertNotNull(shadowOf(a).getOptionsMenu().findItem(9));
    }

    @Test
    public void drawerGpsGroupAndShare() {
        FullscreenActivity a = start();
        fix(46.012345, 7.456789, 900, 8, System.currentTimeMillis());
        // The flag is cleared after start, so opening the drawer by its button must set it again.
        prefs().edit().putBoolean(Prefs.SettingKey.userOpenedNavDrawer.toString(), false).commit();
        a.findViewById(R.id.drawerButton).performClick();
        // Opening the drawer needs drawn frames for its slide to run.
        frames();
        assertTrue(prefs().getBoolean(Prefs.SettingKey.userOpenedNavDrawer.toString(), false));
        ExpandableListView list = a.drawerExpList2;
        // In the first GPS group, child 0 is the latitude and child 2 the accuracy, each built
        // fresh from the adapter.
        TextView lat = a.expListAdapter.getChildView(0, 0, false, null, list).findViewById(R.id.drawerChild);
        assertTrue(lat.getText().toString(), lat.getText().toString().endsWith("46.012345"));
        TextView acc = a.expListAdapter.getChildView(0, 2, false, null, list).findViewById(R.id.drawerChild);
        assertTrue(acc.getText().toString().endsWith("8m"));
        a.expListAdapter.getGroupView(0, false, null, list).findViewById(R.id.drawerExpIconShare).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text carries the latitude with all six decimals.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("lat:46.012345"));
    }

    @Test
    public void howToHintShowsOnceAfterFiveSeconds() {
        prefs().edit().putBoolean(Prefs.SettingKey.userOpenedNavDrawer.toString(), false).commit();
        start();
        // The hint is posted about five seconds after start: nothing at 4 s, showing by 6 s.
        later(4);
        assertNull(ShadowDialog.getLatestDialog());
        later(2);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        ((CheckBox) hint.findViewById(R.id.dont_show_again_chbox)).setChecked(true);
        hint.findViewById(R.id.dialog_close_button).performClick();
        // Closing with don't-show-again checked stores -1 as the display date, so the hint does
        // not return.
        assertEquals(-1, Prefs.getDisplayDateNavDrawer(app));

        controller.pause().stop().destroy();
        ShadowDialog.reset();
        start();
        // Six seconds after the second start, past the hint delay, no dialog has appeared.
        later(6);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void lastPositionCentresTheNextStart() {
        start();
        fix(43.57, 7.085, 300, 5, System.currentTimeMillis());
        // Destroying the screen saves the last fix; the latitude is stored as the string 43.57.
        controller.pause().stop().destroy();
        assertEquals("43.57", prefs().getString(Prefs.SettingKey.lastLocationLatitude.toString(), null));

        TrackRecorder.instance = null;
        // A fresh host gives the second start a new map, whose camera must open on the saved
        // position.
        PlayServicesHost.install(app);
        start();
        assertEquals(43.57, map().camera().target.latitude, 1e-6);
        assertEquals(7.085, map().camera().target.longitude, 1e-6);
    }

    @Test
    public void hideUiLoopAndStopReceiver() {
        ShadowViewConfiguration.setHasPermanentMenuKey(false); // a device without a menu key
        FullscreenActivity a = start();
        // After five seconds the hide loop has set hide-navigation on the window.
        later(5);
        assertTrue((a.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        fix(46.0, 7.0, 1000, 5, System.currentTimeMillis());
        a.findViewById(R.id.fab).performClick();
        // Stopped without being destroyed, so the recording goes on and the STOP broadcast must
        // end it.
        controller.pause().stop();
        app.sendBroadcast(new Intent("STOP"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TrackRecorder.instance.isRecording);
        // The screen's static track state moves to FINISHED even though the activity is stopped.
        assertEquals(FullscreenActivity.TrackState.FINISHED, FullscreenActivity.trackState);
    }

    @Test
    public void hideUiLoopEndsWithTheScreen() {
        ShadowViewConfiguration.setHasPermanentMenuKey(false);
        FullscreenActivity a = start();
        controller.pause().stop().destroy();
        // Already destroyed, so tearDown must skip it.
        controller = null;
        View decor = a.getWindow().getDecorView();
        // The flags are cleared by hand; if the loop still ran, it would set them again within the
        // five seconds.
        decor.setSystemUiVisibility(0);
        later(5);
        assertEquals(0, decor.getSystemUiVisibility());
    }
}
