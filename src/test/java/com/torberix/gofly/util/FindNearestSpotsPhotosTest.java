package com.torberix.gofly.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import app.device.SpotsCursorAdapter;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;

import playservices.PlayServicesHost;

/** List thumbnails load upright; a missing photo is reported and removed on confirm. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")                                       // room for both rows under the map
public class FindNearestSpotsPhotosTest {

    @Before
    public void setUp() {
        // Clearing the shared helper instance keeps a database helper from an earlier test from
        // carrying over into this one.
        VarioDatabaseHelper.instance = null;
        PlayServicesHost.install(RuntimeEnvironment.getApplication());
        MediaStoreHost.install();
        // With invalid image data refused, decoding the deleted file yields no bitmap, which is
        // what leads to the missing-photo dialog.
        ShadowBitmapFactory.setAllowInvalidImageData(false);                   // as on a device: no file, no bitmap
    }

    @Test
    public void thumbnailsLoadUprightAndMissingPhotosGoOnConfirm() throws Exception {
        Uri up = MediaStoreHost.add(MediaStoreHost.png("up.png", 40, 30, true));
        File gone = MediaStoreHost.png("gone.png", 40, 30, false);
        Uri goneUri = MediaStoreHost.add(gone);
        // The media store keeps its row for this file while the file itself is gone, so only the
        // load fails.
        gone.delete();
        GalleryActivityTest.spot("Alpha", up.toString());
        // The image field holds two URIs joined by ';', the missing one first and the loadable one
        // second.
        long beta = GalleryActivityTest.spot("Beta", goneUri + ";" + up);
        FindNearestSpots activity = Robolectric.buildActivity(FindNearestSpots.class,
                new Intent().putExtra("latitude", 46.5).putExtra("longitude", 7.9)).setup().get();
        ListView list = activity.findViewById(R.id.find_nearest_spots_list);
        // Waits until the dialog is up, the list has rows and the first thumbnail has left its
        // AsyncDrawable placeholder, that is, its load has finished.
        GalleryActivityTest.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null && list.getChildCount() > 0
                && !(((ImageView) list.getChildAt(0).findViewById(R.id.spots_img1)).getDrawable() instanceof SpotsCursorAdapter.AsyncDrawable));
        ImageView thumb = list.getChildAt(0).findViewById(R.id.spots_img1);
        Bitmap bitmap = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        // A 40 by 30 source comes back 30 wide and 40 tall, so width and height were swapped on
        // load.
        assertEquals(30, bitmap.getWidth());                                  // EXIF orientation 6 applied
        assertEquals(40, bitmap.getHeight());

        AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.missing_image_message), shadowOf(missing).getMessage().toString());
        // The positive button is the confirm that removes the missing URI from the spot.
        missing.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GalleryActivityTest.settle(() -> !GalleryActivityTest.image(beta).contains(goneUri.toString()));
        // Only the missing URI is removed: "gone;up" becomes ";up", keeping the separator and the
        // second entry.
        assertEquals(";" + up, GalleryActivityTest.image(beta));            // its header slot is left empty
        assertTrue(GalleryActivityTest.image(beta).length() > 0);
    }

    /** A failed load whose view was meanwhile rebound to a cached photo leaves that photo. */
    @Test
    public void aStaleFailedLoadLeavesTheRowsNewPhoto() throws Exception {
        FindNearestSpots activity = Robolectric.buildActivity(FindNearestSpots.class).setup().get();
        GalleryActivityTest.settle(() -> activity.adapter != null);
        ImageView view = new ImageView(activity);
        // A task for row position 1, built against a plain view rather than one inside the list.
        SpotsCursorAdapter.LoadImageTask stale = activity.adapter.new LoadImageTask(view, 1, "content://media/external/images/media/1", activity);
        // The view first shows the loading placeholder tied to the stale task, as a row does while
        // its load runs.
        view.setImageDrawable(new SpotsCursorAdapter.AsyncDrawable(activity.getResources(), activity.adapter.loadingBitmap, stale));
        Bitmap cached = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        // Replacing the drawable drops the placeholder, so the view is no longer linked to the
        // stale task.
        view.setImageBitmap(cached);                                          // the view's new row, from the cache
        // Called straight on the test thread: a null result stands for a failed decode.
        stale.onPostExecute(null);                                            // the earlier load failed
        assertEquals(cached, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
