/*
 * Robolectric tests for the start menu: reaching it through the splash screen, the user-agreement
 * dialog, the greyed Photos and Tracks icons, the gates on Fly and Spots, and the language item.
 * All tests share the "VarioPref" preferences file and the VarioDatabaseHelper singleton, which
 * resetDb clears before each test so getInstance builds a new helper. Screens are started through
 * Launcher, which also reports the dialog on show; dialogText and click read and press that
 * dialog. Rows added with insert decide which icons are enabled, so they must be written before
 * the menu runs its check, or the menu must be paused and resumed afterwards.
 */
package com.torberix.gofly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;

import com.torberix.gofly.beta.R;
import com.torberix.splash.SplashActivity;
import com.torberix.start.Launcher;
import com.torberix.tutorial.TutorialActivity;

import app.device.Prefs;
import app.vario.db.VarioDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is Context.MODE_PRIVATE; the menu writes this same file, as the lastRunVersion and
     * agreement assertions read it back here.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("VarioPref", 0);

    @Before
    public void resetDb() {
        // Dropping the singleton makes the next getInstance build a new helper for this test, so
        // rows from an earlier test do not leak into the menu's counts.
        VarioDatabaseHelper.instance = null;
    }

    private void insert(String table, String column) {
        // Only the named column is set, to "row"; the menu counts rows, not their contents, so one
        // insert moves a count from 0 to 1.
        ContentValues values = new ContentValues();
        values.put(column, "row");
        VarioDatabaseHelper.getInstance(app).getWritableDatabase().insert(table, null, values);
    }

    private static String dialogText(Dialog dialog) {
        // All texts under the dialog's decor view are joined with "|", so the startsWith checks
        // compare against the first text found.
        return String.join("|", Launcher.texts(dialog.getWindow().getDecorView()));
    }

    private static void click(Dialog dialog, int which) {
        // The two AlertDialog classes share no getButton type, so the cast follows the dialog's
        // runtime class.
        Button button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        // Idling the main looper runs the work the click posts, such as finishing the menu or
        // storing the choice, before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MenuActivity acceptedMenu() {
        // commit rather than apply, so the flag is stored before the menu reads it and no
        // agreement dialog is shown.
        prefs.edit().putBoolean("agreementAccepted", true).commit();
        return Launcher.launchToMenu();
    }

    @Test
    public void launcherLeadsToTheMenuWithFiveButtonsAndStoresTheVersion() {
        Activity launcher = Launcher.launch();
        // Launcher.launch starts the launcher activity, which must be the splash screen;
        // splashToMenu then leads on to the menu.
        assertTrue(launcher instanceof SplashActivity);
        MenuActivity menu = Launcher.splashToMenu(launcher);
        for (int id : new int[]{R.id.menuButtonFly, R.id.menuButtonSpots, R.id.menuButtonTracks,
                R.id.menuButtonPhotos, R.id.menuButtonHelp}) {
            assertTrue(menu.findViewById(id).isShown());
        }
        assertEquals(59, prefs.getInt("lastRunVersion", 0));
    }

    @Test
    public void agreementDeclineClosesAcceptIsStored() {
        MenuActivity menu = Launcher.launchToMenu();
        // Nothing has been accepted yet, so the agreement dialog is shown over the menu.
        assertTrue(dialogText(Launcher.shownDialog()).startsWith(app.getString(R.string.user_agreement)));
        click(Launcher.shownDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Declining finishes the menu.
        assertTrue(menu.isFinishing());

        // Declining stored nothing, so a new launch shows the dialog again.
        menu = Launcher.launchToMenu();
        click(Launcher.shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean(Prefs.StateKey.agreementAccepted.toString(), false));
        Launcher.launchToMenu();
        // After accepting, a third launch shows no dialog at all.
        assertNull(Launcher.shownDialog());
    }

    @Test
    public void trialCheckGreysPhotosAndTracksUntilThereAreRows() {
        MenuActivity menu = acceptedMenu();
        assertEquals(R.drawable.ic_start_photos_disabled, menu.menuPhotosIcon.getTag());
        assertEquals(R.drawable.ic_start_tracks_disabled, menu.menuTracksIcon.getTag());

        // A "spots" row counts as a spot and a "track" row as a track, as the Prefs counts
        // asserted below show.
        insert("spots", "name");
        insert("track", "description");
        // Pausing and resuming reruns the menu's check; waitForRestrictionCheck then waits until
        // it has set the icons, whose tags hold their drawable ids.
        Launcher.last.pause().resume();
        Launcher.waitForRestrictionCheck(menu);
        assertEquals(R.drawable.ic_start_photos, menu.menuPhotosIcon.getTag());
        assertEquals(R.drawable.ic_start_tracks, menu.menuTracksIcon.getTag());
        assertEquals(1, Prefs.getNumberOfSpots(app));
        assertEquals(1, Prefs.getNumberOfTracks(app));
    }

    @Test
    public void gatesOfAnExpiredReleaseWithoutRows() {
        MenuActivity menu = acceptedMenu();
        // The release ended on 25 Sep 2020: Fly and Spots show the expired dialog; No closes it, OK opens the store.
        menu.menuFlyIcon.performClick();
        assertTrue(dialogText(Launcher.shownDialog()).startsWith(app.getString(R.string.WatchDogs_TrialExpiredTitle)));
        click(Launcher.shownDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(Launcher.shownDialog());
        menu.menuSpotsIcon.performClick();
        click(Launcher.shownDialog(), DialogInterface.BUTTON_POSITIVE);
        // OK on the expired dialog starts an activity whose data is the Play Store link.
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(app.getString(R.string.PlayStoreLink), store.getDataString());

        menu.menuPhotosIcon.performClick();
        assertEquals(app.getString(R.string.create_spot_first), ShadowToast.getTextOfLatestToast());
        menu.menuTracksIcon.performClick();
        assertEquals(app.getString(R.string.record_track_first), ShadowToast.getTextOfLatestToast());
        // With no rows, Photos and Tracks only toast and start no activity.
        assertNull(shadowOf(menu).getNextStartedActivity());

        menu.menuHelpIcon.performClick();
        // Help is not gated and opens the tutorial.
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photosAndTracksOpenTheirScreensWhenThereAreRows() {
        // The rows are added before the menu starts, so its first check already enables both
        // icons.
        insert("spots", "name");
        insert("track", "description");
        MenuActivity menu = acceptedMenu();
        menu.menuPhotosIcon.performClick();
        assertEquals("com.torberix.gallery.GalleryActivity",
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.menuTracksIcon.performClick();
        assertEquals("com.torberix.archive.ArchiveActivity",
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void languageItemSavesTheLanguageAndRestartsTheMenuInIt() {
        MenuActivity menu = Launcher.launchToMenu();
        // Picking the Russian item stores "ru" as the language and restarts MenuActivity.
        shadowOf(menu).clickMenuItem(R.id.russian);
        assertEquals("ru", prefs.getString(Prefs.SettingKey.languageString.toString(), null));
        Intent restart = shadowOf(menu).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), restart.getComponent().getClassName());

        Launcher.start(restart);
        // The agreement was never accepted in this test, so the restarted menu shows the dialog
        // again, now titled in Russian, which shows the stored language is applied on start.
        assertTrue(dialogText(Launcher.shownDialog()).startsWith("Пользовательское соглашение"));
    }
}
