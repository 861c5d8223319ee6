/*
 * Tests the spot photo gallery, where each spot row's image column holds a semicolon-separated
 * list of URIs; spot writes that column and image reads it back. Each test inserts spots and
 * starts GalleryActivity, using settle until a spot is selected. It then adds photos through the
 * menu's picker dialog: item 0 opens a document with request 1337, item 1 the camera with request
 * 323. The tests also delete, browse and share, and check both the stored column and the
 * activity's imageItems, pager and views. settle and the looper idles let background loading post
 * its results before each check.
 */
package com.torberix.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import app.vario.db.VarioDatabaseHelper;

import com.torberix.gofly.beta.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Spot photos added, removed and browsed through GalleryActivity and PhotoPicker. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Before
    public void setUp() {
        // Clears the cached helper, so this test's inserts go through a freshly opened database.
        VarioDatabaseHelper.instance = null;
        // Storage and camera permissions are granted up front, so no test meets a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MediaStoreHost.install();
        // External storage is reported as mounted for the activity's file handling.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Inserts a spot with fixed coordinates and the given image list, or null for none. Returns
     * the new row id, which tests pass on as rowID.
     */
    public static long spot(String name, String image) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("latitude", 46.5);
        v.put("longitude", 7.9);
        v.put("image", image);
        return VarioDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("spots", null, v);
    }

    public static String image(long id) {
        // Reads the raw image column and assumes the row exists. It returns null while no photo
        // has ever been stored.
        try (Cursor c = VarioDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT image FROM spots WHERE _id=?", new String[]{String.valueOf(id)})) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    public static void settle(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of idle plus a 10 ms sleep, about three seconds. Unlike waitFor in the
        // archive test, it never fails on timeout, and the final idle runs whatever the last round
        // posted. settle(() -> false) therefore simply waits the full time.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static GalleryActivity start(Intent intent) throws InterruptedException {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        // Ready once the spinner has an adapter and activeSpinnerPosition is above -1.
        settle(() -> activity.spinner.getAdapter() != null && activity.activeSpinnerPosition > -1);
        return activity;
    }

    /** Menu "Add photo…", then the item of the picker dialog. */
    static Intent addPhoto(GalleryActivity activity, int item, int requestCode) {
        shadowOf(activity).clickMenuItem(R.id.menu_item_add_photo);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog item must start an activity for result; its request code tells the picker and
        // the camera apart.
        shadowOf(dialog).clickOnItem(item);
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, sent.requestCode);
        return sent.intent;
    }

    @Test
    public void pickerAddsTheFirstPhotoAsEntryZeroWithItsGrantKept() throws Exception {
        long id = spot("Alpha", null);
        Uri photo = MediaStoreHost.add(MediaStoreHost.png("a.png", 40, 30, false));
        GalleryActivity activity = start(new Intent());

        Intent open = addPhoto(activity, 0, 1337);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        assertEquals("image/*", open.getType());
        // The result carries read and persistable grant flags. The activity must take the
        // persistable permission, which is checked below through getPersistedUriPermissions.
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, new Intent().setData(photo)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        settle(() -> photo.toString().equals(image(id)) && activity.imageItems.size() == 1);

        // The first photo is stored alone, with no separator, and becomes entry 0 of both
        // imageItems and the pager.
        assertEquals(photo.toString(), image(id));
        assertEquals(photo, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertEquals(1, activity.viewPager.getAdapter().getCount());
        assertEquals(photo, activity.imageItems.get(0).uri);
    }

    @Test
    public void cameraAddsTheShotFromThePicturesFolder() throws Exception {
        long id = spot("Alpha", "content://media/external/images/media/9");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The camera feature plus an activity answering ACTION_IMAGE_CAPTURE make the camera entry
        // usable.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Shoot";
        shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        GalleryActivity activity = start(new Intent());

        Intent capture = addPhoto(activity, 1, 323);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);     // the kept file, through the app's FileProvider
        assertEquals(activity.getPackageName() + ".fileprovider", output.getAuthority());
        // The target file lies in the app's Pictures folder under the URI's last segment. The
        // activity keeps that same path for when the result arrives.
        File shot = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        assertEquals(shot.getPath(), activity.photoManager.cameraImagePath);
        MediaStoreHost.png(shot.getName(), 40, 30, false);               // the camera app writes the file
        // The camera's result carries no data, so the photo can only be found through the kept
        // path.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        settle(() -> image(id).contains(";") && activity.imageItems.size() == 2);

        // The new entry is appended after the existing one with a semicolon. Its row id is the
        // shot's index in MediaStoreHost.paths plus one, so a first registered path gives .../1.
        assertEquals("content://media/external/images/media/9;" + MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"
                + (MediaStoreHost.paths.indexOf(shot.getPath()) + 1), image(id));   // the shot's MediaStore row
        assertEquals(2, activity.viewPager.getAdapter().getCount());
        assertEquals(1, activity.viewPager.getCurrentItem());            // the pager jumps to the new photo
    }

    @Test
    public void cancelledPickerAndCameraAddNothing() throws Exception {
        long id = spot("Alpha", null);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Shoot";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        GalleryActivity activity = start(new Intent());

        // Both requests return RESULT_CANCELED with no data intent. settle(() -> false) then waits
        // its full time, so any late write would show.
        shadowOf(activity).receiveResult(addPhoto(activity, 0, 1337), Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(addPhoto(activity, 1, 323), Activity.RESULT_CANCELED, null);
        settle(() -> false);

        assertNull(image(id));
        assertEquals(0, activity.imageItems.size());
    }

    @Test
    public void deleteRemovesExactlyTheShownEntry() throws Exception {
        String u1 = "content://media/external/images/media/1", u12 = "content://media/external/images/media/12";
        // u1 is a prefix of u12, and the third entry contains +, ( and ). Removal must therefore
        // match whole entries literally.
        long id = spot("Alpha", u12 + ";" + u1 + ";content://x/a+b(3)");
        long solo = spot("Beta", u1);
        // imagePosition 1 opens on u1, the middle entry.
        GalleryActivity activity = start(new Intent().putExtra("rowID", (int) id).putExtra("imagePosition", 1));

        shadowOf(activity).clickMenuItem(R.id.menu_item_del_photo);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(() -> !image(id).contains(u1 + ";") && activity.imageItems.size() == 2);
        // Only the middle entry is gone, and the "1" inside u12 is intact.
        assertEquals(u12 + ";content://x/a+b(3)", image(id));

        activity.viewPager.setCurrentItem(1, false);                     // the "+ ( )" uri is no regex
        shadowOf(activity).clickMenuItem(R.id.menu_item_del_photo);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(() -> image(id).equals(u12) && activity.imageItems.size() == 1);
        assertEquals(u12, image(id));

        // Spinner position 1 selects Beta, whose list is the single u1.
        activity.spinner.setSelection(1);                                 // Beta: its only photo
        settle(() -> activity.activeSpinnerPosition == 1);
        shadowOf(activity).clickMenuItem(R.id.menu_item_del_photo);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Removing the last entry leaves an empty string, not null, and the empty view is shown.
        settle(() -> image(solo).isEmpty() && activity.emptyView.getVisibility() == android.view.View.VISIBLE);
        assertEquals("", image(solo));
        assertEquals(android.view.View.VISIBLE, activity.emptyView.getVisibility());
    }

    @Test
    public void galleryBrowsesSwitchesSearchesAndShares() throws Exception {
        Uri up = MediaStoreHost.add(MediaStoreHost.png("up.png", 40, 30, true));       // EXIF: turn 90 degrees
        Uri flat = MediaStoreHost.add(MediaStoreHost.png("flat.png", 40, 30, false));
        spot("Alpha", flat.toString());
        spot("Beta", null);
        // Gamma lists the same URI twice, then the rotated one. The spinner row shows the name
        // with the entry count in brackets.
        long gamma = spot("Gamma", flat + ";" + flat + ";" + up);
        installChatApp();
        GalleryActivity activity = start(new Intent().putExtra("rowID", (int) gamma).putExtra("imagePosition", 2));

        TextView row = activity.spinner.getAdapter().getDropDownView(2, null, activity.spinner).findViewById(R.id.dropTextInLayout);
        assertEquals("Gamma [3]", row.getText().toString());
        assertEquals(2, activity.spinner.getSelectedItemPosition());
        assertEquals(3, activity.viewPager.getAdapter().getCount());
        assertEquals(2, activity.viewPager.getCurrentItem());
        ImageView shown = pageImage(activity, 2);
        // Page 2 holds the rotated image. Its bitmap loads in the background, so the test waits
        // until the drawable is a BitmapDrawable.
        settle(() -> shown.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // The 40×30 source with a 90° EXIF turn must load as 30 wide and 40 tall.
        assertEquals(30, bitmap.getWidth());                              // loaded upright
        assertEquals(40, bitmap.getHeight());

        activity.viewPager.setCurrentItem(1, true);                       // swipe back one page
        // Sixty 16 ms frames advance about one second. computeScroll runs every frame, so the
        // smooth scroll reaches page 1.
        for (int frame = 0; frame < 60; frame++) {                        // the frames draw the scroll to its end
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.viewPager.computeScroll();
        }
        assertEquals(1, activity.viewPager.getCurrentItem());
        Intent share = shareSent(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Page 1 is the second copy of flat, so the shared stream is that URI, and the text ends
        // with the spot's name.
        assertEquals(flat, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Spot: Gamma"));

        long t = SystemClock.uptimeMillis();                              // tap: the toolbar slides away
        // A down and an up 50 ms and 5 px apart: a short, almost still press.
        activity.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 105, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second, translationY equals minus the toolbar's bottom, which moves it fully
        // above its place. The next line makes sure the bottom is not 0, which would pass
        // trivially.
        assertEquals(-activity.toolbar.getBottom(), activity.toolbar.getTranslationY(), 0.5f);
        assertTrue(activity.toolbar.getBottom() > 0);

        shadowOf(activity).clickMenuItem(R.id.menu_item_search_spot);    // search "Beta": no photos
        assertEquals(View.VISIBLE, activity.autocompleteText.getVisibility());
        activity.autocompleteText.setText("Beta");
        activity.autocompleteText.getOnItemClickListener().onItemClick(null, new TextView(activity), 0, 0);
        // Beta is spinner position 1 and has no photos. After the search picks it, the field
        // hides, the empty view shows and imageItems is empty.
        settle(() -> activity.activeSpinnerPosition == 1);
        assertEquals(1, activity.spinner.getSelectedItemPosition());
        assertEquals(View.GONE, activity.autocompleteText.getVisibility());
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
        assertEquals(0, activity.imageItems.size());
    }

    static ImageView pageImage(GalleryActivity activity, int page) {
        for (int i = 0; i < activity.viewPager.getChildCount(); i++) {
            View child = activity.viewPager.getChildAt(i);
            // A page's left edge is the pager's scroll plus the page's offset from the current
            // item. With width 1000, current item 2 and scrollX 2000, page 1 sits at left 1000.
            if (child.getLeft() == activity.viewPager.getScrollX()
                    + (page - activity.viewPager.getCurrentItem()) * activity.viewPager.getWidth()) {
                return child.findViewById(R.id.gallery_image1);
            }
        }
        // When no child matches, the failure message lists the width and every child's left edge,
        // to show where the pages actually are.
        StringBuilder b = new StringBuilder("w=" + activity.viewPager.getWidth());
        for (int i = 0; i < activity.viewPager.getChildCount(); i++) b.append(" ").append(activity.viewPager.getChildAt(i).getLeft());
        throw new AssertionError("no page " + page + b);
    }

    /** A chat app installed on the device that receives shared images. */
    static void installChatApp() {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "chat";
        app.activityInfo.name = "chat.Send";
        app.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = "chat";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), app);
    }

    /** Picks the first app of the share action's list; returns the intent it started. */
    static Intent shareSent(GalleryActivity activity) {
        Menu menu = activity.toolbar.getMenu();
        // The share item is triggered first so its submenu exists. The submenu item with id 0 is
        // then invoked, and the last started activity is returned.
        menu.performIdentifierAction(R.id.menu_item_share, 0);
        menu.findItem(R.id.menu_item_share).getSubMenu().performIdentifierAction(0, 0);
        return shadowOf(activity).getNextStartedActivity();
    }
}
