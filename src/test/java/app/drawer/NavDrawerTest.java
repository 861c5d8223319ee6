/*
 * Drives NavDrawer through a live ArchiveActivity and checks which screen each drawer entry opens,
 * and when it shows a toast or the trial-expired dialog instead. start builds the activity and
 * idles the main looper. click performs an item click and returns the next started Intent, or null
 * when nothing was started. checkWithRows inserts one spot and one track and waits for
 * RestrictionChecker to load both counts; tests that call it therefore see the gated behaviour,
 * and tests that don't see the state before any check. The database singleton is reset before
 * every test.
 */
package app.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import app.device.RestrictionChecker;
import app.vario.db.VarioDatabaseHelper;

import com.torberix.archive.ArchiveActivity;
import com.torberix.gallery.GalleryActivity;
import com.torberix.gofly.FullscreenActivity;
import com.torberix.gofly.beta.R;
import com.torberix.spots.SpotsActivity;
import com.torberix.start.Launcher;
import com.torberix.tutorial.TutorialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The drawer of the secondary screens, through the track archive (its own entry is Tracks). */
@RunWith(RobolectricTestRunner.class)
public class NavDrawerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ArchiveActivity archive;

    /**
     * Drops the cached database helper so rows inserted in one test are not seen by the next.
     */
    @Before public void resetDb() { VarioDatabaseHelper.instance = null; }

    private ArchiveActivity start() {
        archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
        // Lets work posted during activity setup run before the drawer is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        return archive;
    }

    private Intent click(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets any posted navigation run; getNextStartedActivity then removes the
        // Intent from the queue, so later clicks only see their own Intents.
        return shadowOf(archive).getNextStartedActivity();
    }

    private String expiredDialogTitle() {
        // The dialog's title is taken as the first text found in the decor view of the dialog
        // Launcher reports as shown.
        return Launcher.texts(Launcher.shownDialog().getWindow().getDecorView()).get(0);
    }

    /** One spot and one track, counted by the trial check; the release has ended, so its level is 3. */
    private void checkWithRows() throws InterruptedException {
        ContentValues spot = new ContentValues();
        spot.put("name", "Spot");
        VarioDatabaseHelper.getInstance(app).getWritableDatabase().insert("spots", null, spot);
        ContentValues track = new ContentValues();
        track.put("description", "Track");
        VarioDatabaseHelper.getInstance(app).getWritableDatabase().insert("track", null, track);
        RestrictionChecker checker = new RestrictionChecker(app);
        checker.startRestrictionCheck();
        // Polls up to 250 rounds of 20 ms until both the spot and the track counts are loaded,
        // idling the main looper each round so that their results arrive.
        for (int i = 0; i < 250 && !(checker.spotsLoaded && checker.tracksLoaded); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void mainEntriesBeforeAnyCheckOpenSpotsAndFlyNotTheGallery() {
        ListView main = start().findViewById(R.id.drawerList1);
        // On the archive screen, entry 2 (Tracks) is the checked one.
        assertEquals(2, main.getCheckedItemPosition());

        assertEquals(SpotsActivity.class.getName(), click(main, 1).getComponent().getClassName());
        assertEquals(FullscreenActivity.class.getName(), click(main, 3).getComponent().getClassName());
        // Entry 0 opens nothing before a check has counted any spots, and shows a toast instead.
        assertNull(click(main, 0));
        assertEquals("Create some Spots first", ShadowToast.getTextOfLatestToast());
        assertNull(click(main, 2));   // the current screen
    }

    @Test
    public void mainEntriesAfterTheCheckOpenTheGalleryAndGateSpotsAndFly() throws Exception {
        checkWithRows();
        ListView main = start().findViewById(R.id.drawerList1);

        // After the check counts a spot, entry 0 opens the gallery. Entries 1 and 3 start nothing
        // and show the expired dialog, because the check sets level 3.
        assertEquals(GalleryActivity.class.getName(), click(main, 0).getComponent().getClassName());
        assertNull(click(main, 1));
        assertEquals(app.getString(R.string.WatchDogs_TrialExpiredTitle), expiredDialogTitle());
        // Dismisses the first dialog so that the next shownDialog call returns the one raised by
        // entry 3.
        Launcher.shownDialog().dismiss();
        assertNull(click(main, 3));
        assertEquals(app.getString(R.string.WatchDogs_TrialExpiredTitle), expiredDialogTitle());
    }

    @Test
    public void tracksNeedTracks() throws Exception {
        // On the archive Tracks is the current entry; a drawer with none checked, as on the spots screen.
        NavDrawer drawer = new NavDrawer(start());
        drawer.setUp();
        // Before any check, entry 2 only shows a toast and starts no activity.
        drawer.onItemClicked(drawer.mainList, 2);
        assertEquals("Record some Tracks first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(archive).getNextStartedActivity());

        checkWithRows();
        // The same drawer is clicked again after the check has counted one track; this time it
        // opens the archive.
        drawer.onItemClicked(drawer.mainList, 2);
        assertEquals(ArchiveActivity.class.getName(), shadowOf(archive).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondEntriesOpenOptionsFeedbackAndTutorial() {
        ListView second = start().findViewById(R.id.drawerList3);

        // Entry 0 starts no activity; it opens the toolbar's overflow menu.
        assertNull(click(second, 0));
        assertTrue(archive.toolbar.isOverflowMenuShowing());

        Intent chooser = click(second, 1);
        // Entry 1 starts a chooser that wraps a SENDTO Intent with an empty mailto: URI and the
        // feedback address as its only recipient.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("feedback@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        assertEquals(TutorialActivity.class.getName(), click(second, 2).getComponent().getClassName());
    }
}
