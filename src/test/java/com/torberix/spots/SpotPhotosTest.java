/*
 * Drives the spots screen's photo handling under Robolectric. setUp grants location, storage and
 * camera permissions, mounts external storage and installs the MediaStoreHost fake with three PNGs
 * whose widths (40, 20, 30 px) differ, so a shown bitmap's width tells which photo it is. Each
 * test seeds one spot with GalleryActivityTest.spot and acts through long-click menus, picker
 * results and camera results. It then waits for the spot's stored image string to change: a
 * ';'-separated list of URIs whose first entry is the header photo. The helpers map a camera
 * output URI back to its MediaStore row and measure the bitmap an ImageView ends up showing.
 */
package com.torberix.spots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.device.Prefs;
import app.vario.db.VarioDatabaseHelper;

import com.torberix.gallery.GalleryActivityTest;
import com.torberix.gallery.MediaStoreHost;
import com.torberix.gofly.beta.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import playservices.MapsHost;
import playservices.PlayServicesHost;

/** Photos added, shown and removed on the spots screen (panel and list). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SpotPhotosTest {
    private SpotsActivity activity;
    private Uri a, b, c;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Static state from an earlier test is cleared so the screen starts without a cached
        // helper or location.
        VarioDatabaseHelper.instance = null;
        SpotsActivity.lastLocation = null;
        PlayServicesHost.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Set to -1 so the how-to hint does not cover the panel during long clicks.
        Prefs.setDisplayDateThumbnailLongClick(app, -1L);
        MediaStoreHost.install();
        // Mounted storage lets the camera intent carry an output file;
        // cameraWithoutStorageAddsNothing unmounts it to check the other branch.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The distinct widths are how the assertions identify a, b and c, e.g. a 20-px bitmap in a
        // cell means b is shown there.
        a = MediaStoreHost.add(MediaStoreHost.png("a.png", 40, 30, false));
        b = MediaStoreHost.add(MediaStoreHost.png("b.png", 20, 10, false));
        c = MediaStoreHost.add(MediaStoreHost.png("c.png", 30, 20, false));
    }

    /** Starts the screen and opens the spot's panel on the map tab. */
    private void openPanel() throws Exception {
        activity = Robolectric.buildActivity(SpotsActivity.class).setup().get();
        SpotsActivityTest.settle();
        // Page 1 of the pager is the map tab, where the bottom panel lives.
        activity.viewPager.setCurrentItem(1);
        MapsHost.MapState map = MapsHost.mapIn(activity.getWindow().getDecorView());
        for (MapsHost.Shape m : map.markers()) {
            // Taps every live marker drawn from a resource icon. The tests that call this seed a
            // single spot, so this opens that spot's panel.
            if (!m.isRemoved() && "fromResource".equals(m.icon().kind)) map.tapMarker(m);
        }
        SpotsActivityTest.settle();
    }

    /** The MediaStore uri stored for the camera's output: a Pictures file handed over through the app's FileProvider. */
    private String stored(Uri output) {
        assertEquals(activity.getPackageName() + ".fileprovider", output.getAuthority());
        // Rebuilds the real file path in the app's external Pictures directory from the URI's last
        // segment. This is the same name MediaStoreHost.png used when the test wrote the camera's
        // file.
        String file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).getPath();
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DATA + "=?", new String[]{file}, null)) {
            // Column 0 is taken as the row id and turned into an EXTERNAL_CONTENT_URI content URI.
            // It returns null when no row has that path.
            return c.moveToFirst() ? ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)).toString() : null;
        }
    }

    private ImageView panelPhoto() {
        return activity.findViewById(R.id.bottom_panel).findViewById(R.id.spots_img1);
    }

    /** The width of the bitmap the view shows, once it is w (the placeholders are 36 dp). */
    private static int widthOf(ImageView v, int w) throws Exception {
        // Waits until the view shows a bitmap of width w, then reads the width again, so the
        // caller's assertion compares the value actually shown.
        GalleryActivityTest.settle(() -> width(v) == w);
        return width(v);
    }

    private static int width(ImageView v) {
        Drawable d = v.getDrawable();
        // Any drawable that is not a BitmapDrawable, or no drawable at all, counts as -1 and never
        // matches a photo width.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    @Test
    public void panelPickerAddsTheFirstPhotoAsTheHeader() throws Exception {
        long id = GalleryActivityTest.spot("Alpha", null);
        openPanel();
        panelPhoto().performLongClick();
        // Item 0 of the header's long-press dialog starts the document picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, sent.intent.getAction());
        // The picker returns a, so the list becomes exactly a's URI and the header shows the 40-px
        // bitmap.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().setData(a));
        GalleryActivityTest.settle(() -> a.toString().equals(GalleryActivityTest.image(id)));

        assertEquals(a.toString(), GalleryActivityTest.image(id));
        assertEquals(40, widthOf(panelPhoto(), 40));
    }

    @Test
    public void panelCameraAddsTheShotAndACancelAddsNothing() throws Exception {
        long id = GalleryActivityTest.spot("Alpha", null);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        openPanel();
        Uri output = null;
        // A cancelled capture runs first, then an accepted one. The camera writes a file both
        // times, but the final check expects the whole string to equal one URI, so only the
        // accepted shot may be stored.
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            panelPhoto().performLongClick();
            // Item 1 is the camera entry; it is offered because setSystemFeature reported a
            // camera.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
            output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Writing the PNG under the output URI's last segment puts it where stored() looks it
            // up.
            MediaStoreHost.png(output.getLastPathSegment(), 50, 30, false);               // the camera app writes the file
            shadowOf(activity).receiveResult(capture, result, new Intent());
            GalleryActivityTest.settle(() -> GalleryActivityTest.image(id) != null);
        }
        assertEquals(stored(output), GalleryActivityTest.image(id));   // one entry: the second shot
        assertEquals(50, widthOf(panelPhoto(), 50));
    }

    @Test
    public void panelCellsLoadTheSpotsPhotos() throws Exception {
        // a is the header, b and c fill the gallery cells in that order.
        long id = GalleryActivityTest.spot("Alpha", a + ";" + b + ";" + c);
        openPanel();
        ViewGroup gallery = activity.findViewById(R.id.spots_map_gallery);
        assertEquals(3, gallery.getChildCount());                        // b, c and the "+" cell
        assertEquals(40, widthOf(panelPhoto(), 40));
        // Each gallery child is a group whose first child is the ImageView. Widths 20 and 30 show
        // b in cell 0 and c in cell 1.
        assertEquals(20, widthOf((ImageView) ((ViewGroup) gallery.getChildAt(0)).getChildAt(0), 20));
        assertEquals(30, widthOf((ImageView) ((ViewGroup) gallery.getChildAt(1)).getChildAt(0), 30));
    }

    @Test
    public void panelLongPressRemovesExactlyThatPhoto() throws Exception {
        long id = GalleryActivityTest.spot("Alpha", a + ";" + b + ";" + c);
        openPanel();
        ViewGroup gallery = activity.findViewById(R.id.spots_map_gallery);
        ((ViewGroup) gallery.getChildAt(0)).getChildAt(0).performLongClick();   // b
        // Item 1 of the photo's long-press dialog leads to a confirmation, and its positive button
        // removes the photo.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GalleryActivityTest.settle(() -> !GalleryActivityTest.image(id).contains(b.toString()));
        assertEquals(a + ";" + c, GalleryActivityTest.image(id));
        // The removed cell is hidden instead of taken out, so c stays at child 1;
        // panelRemovesTwoPhotosInARow relies on this.
        assertEquals(View.GONE, gallery.getChildAt(0).getVisibility());
    }

    /** After an add and a header change in the open panel, Remove cuts from the list stored now. */
    @Test
    public void panelRemoveCutsFromTheListStoredNow() throws Exception {
        long id = GalleryActivityTest.spot("Alpha", a + ";" + b);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        openPanel();
        ViewGroup gallery = activity.findViewById(R.id.spots_map_gallery);
        ((ViewGroup) gallery.getChildAt(1)).getChildAt(0).performClick();       // the "+" cell
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri shot = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        MediaStoreHost.png(shot.getLastPathSegment(), 50, 30, false);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // The accepted shot is appended after a and b.
        GalleryActivityTest.settle(() -> (a + ";" + b + ";" + stored(shot)).equals(GalleryActivityTest.image(id)));

        // Picking c for the header replaces a, so the list becomes c, b, shot.
        panelPhoto().performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(c));
        GalleryActivityTest.settle(() -> GalleryActivityTest.image(id).startsWith(c.toString()));

        ((ViewGroup) gallery.getChildAt(1)).getChildAt(0).performLongClick();   // the shot
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GalleryActivityTest.settle(() -> !GalleryActivityTest.image(id).contains(stored(shot)));
        // The expected c;b holds only if Remove cuts from the list as stored now. Working from the
        // list as the panel opened (a;b) would bring a back or lose c.
        assertEquals(c + ";" + b, GalleryActivityTest.image(id));
    }

    /** Two removals in a row; the second cuts the photo its cell shows. */
    @Test
    public void panelRemovesTwoPhotosInARow() throws Exception {
        long id = GalleryActivityTest.spot("Alpha", a + ";" + b + ";" + c);
        openPanel();
        ViewGroup gallery = activity.findViewById(R.id.spots_map_gallery);
        for (Uri gone : new Uri[]{b, c}) {
            ((ViewGroup) gallery.getChildAt(gone == b ? 0 : 1)).getChildAt(0).performLongClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            GalleryActivityTest.settle(() -> !GalleryActivityTest.image(id).contains(gone.toString()));
        }
        assertEquals(a.toString(), GalleryActivityTest.image(id));
    }

    /** Without external storage the camera gets no file, and its result adds nothing. */
    @Test
    public void cameraWithoutStorageAddsNothing() throws Exception {
        long id = GalleryActivityTest.spot("Alpha", null);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        openPanel();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // takeSpotPhoto is called directly with request code 325 and the spot's id, skipping the
        // panel dialog.
        activity.takeSpotPhoto(325, (int) id);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        SpotsActivityTest.settle();
        assertNull(GalleryActivityTest.image(id));
    }

    /** The screen is recreated while the camera runs; its shot still joins the spot. */
    @Test
    public void cameraShotSurvivesARecreation() throws Exception {
        long id = GalleryActivityTest.spot("Alpha", null);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // The first instance starts the capture; it is then stopped, its state saved into a bundle
        // and destroyed before the result arrives.
        ActivityController<SpotsActivity> first = Robolectric.buildActivity(SpotsActivity.class).setup();
        activity = first.get();
        SpotsActivityTest.settle();
        activity.takeSpotPhoto(325, (int) id);
        Uri output = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        MediaStoreHost.png(output.getLastPathSegment(), 50, 30, false);
        Bundle saved = new Bundle();
        first.pause().stop().saveInstanceState(saved).destroy();
        activity = Robolectric.buildActivity(SpotsActivity.class).setup(saved).get();
        SpotsActivityTest.settle();
        // The new instance never launched the capture, yet it gets the result directly and must
        // store the first instance's output file for the spot.
        activity.onActivityResult(325, Activity.RESULT_OK, new Intent());
        GalleryActivityTest.settle(() -> GalleryActivityTest.image(id) != null);
        assertEquals(stored(output), GalleryActivityTest.image(id));
    }

    @Test
    public void listRowShowsTheSpotsThumbnail() throws Exception {
        // b is listed first, so it is the header, and the list row's thumbnail comes from b.
        GalleryActivityTest.spot("Alpha", b + ";" + a);
        activity = Robolectric.buildActivity(SpotsActivity.class).setup().get();
        SpotsActivityTest.settle();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        ImageView thumb = list.getChildAt(0).findViewById(R.id.spots_img1);
        int placeholder = activity.getDrawable(R.drawable.ic_insert_photo_black_36dp_copy_bak2).getIntrinsicWidth();
        // The wait ends once the bitmap's width equals the view's width, which means the loaded
        // image was cropped to the view's size.
        GalleryActivityTest.settle(() -> width(thumb) == thumb.getWidth());
        assertEquals(thumb.getWidth(), width(thumb));                    // Glide's centre crop of b
        // The placeholder's intrinsic width is compared so that a view still showing the
        // placeholder cannot pass.
        assertTrue(thumb.getWidth() != placeholder);
    }
}
