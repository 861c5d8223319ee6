/*
 * Drives TutorialActivity under Robolectric. The tests open it from the menu's help icon and check
 * its seven page titles. They also check that the page-3 demo updates every 2 s and stops once the
 * activity is destroyed. Finally, they check that the sixth tap on page 7's image opens a number
 * dialog, where 1410 makes the next looper pass throw. Pages are fetched by the tag
 * FragmentPagerAdapter gives its fragments, after the looper has run the transaction that creates
 * them.
 */
package com.torberix.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torberix.gofly.MenuActivity;
import com.torberix.gofly.beta.R;
import com.torberix.start.Launcher;

import app.vario.db.VarioDatabaseHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetDb() {
        // A static outlives Robolectric's per-test Application, so it is cleared before each test.
        VarioDatabaseHelper.instance = null;
    }

    private static View page(TutorialActivity tutorial, int position) {
        // Without the idle, the page's fragment may not be added yet. findFragmentByTag would then
        // give null, and getView would throw.
        tutorial.pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        return tutorial.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.tutorial_pager + ":" + position).getView();
    }

    @Test
    public void helpOpensSevenPagesTitledNOf7() {
        // commit() writes synchronously, so the value is stored before the launch reads
        // preferences.
        app.getSharedPreferences("VarioPref", 0).edit().putBoolean("agreementAccepted", true).commit();
        MenuActivity menu = Launcher.launchToMenu();
        menu.menuHelpIcon.performClick();
        // The click only records the intent; Launcher.start builds the tutorial from it.
        TutorialActivity tutorial = (TutorialActivity) Launcher.start(shadowOf(menu).getNextStartedActivity());

        assertEquals(app.getString(R.string.swipe_sideways_to_turn_pages), ShadowToast.getTextOfLatestToast());
        assertEquals(7, tutorial.pagerAdapter.getCount());
        for (int i = 0; i < 7; i++) {
            // Titles are 1-based: position 0 is "Page 1/7" and position 6 is "Page 7/7".
            assertEquals("Page " + (i + 1) + "/7", tutorial.pagerAdapter.getPageTitle(i));
        }
        TextView title = page(tutorial, 6).findViewById(R.id.tutorial_title);
        assertEquals(app.getString(R.string.tutorial_page17_title), title.getText().toString());
    }

    @Test
    public void pageThreeDemoUpdatesEveryTwoSeconds() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        TextView distance = page(tutorial, 2).findViewById(R.id.tutorial_gnd_dist_value);
        // Each 2 s tick adds 3 to the ground distance, so it reads 3 after the first tick and 6
        // after the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.total_gnd_dist) + " 3", distance.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.total_gnd_dist) + " 6", distance.getText().toString());

        TutorialActivity.TutorialPageFragment demo = demo(tutorial);
        ViewGroup stats = demo.getView().findViewById(R.id.result_stats_main_lay);
        // The lookup is by position, second from last. Adding a view after the button would break
        // the cast.
        FloatingActionButton fab = (FloatingActionButton) stats.getChildAt(stats.getChildCount() - 2);   // then the rows
        assertNotNull(fab.getDrawable());
        assertEquals(demo.altitude, demo.altitudeGraph.currentValue);
        assertEquals(app.getString(R.string.relative_altitude_colon) + " " + demo.altitude, text(demo, R.id.tutorial_altitude_value));
        // The arrows animate towards the angles written, so the rows are read for their labels.
        assertTrue(text(demo, R.id.tutorial_short_arrow_value).startsWith(app.getString(R.string.short_period_angle) + " "));
        assertTrue(text(demo, R.id.tutorial_long_arrow_value).startsWith(app.getString(R.string.longer_period_angle) + " "));
        assertTrue(text(demo, R.id.tutorial_background_arrow_value).startsWith(app.getString(R.string.total_angle) + " "));
    }

    private static TutorialActivity.TutorialPageFragment demo(TutorialActivity tutorial) {
        // The tag is fixed to position 2, so this is null unless page(tutorial, 2) has created
        // that page.
        return (TutorialActivity.TutorialPageFragment) tutorial.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.tutorial_pager + ":2");
    }

    private static String text(TutorialActivity.TutorialPageFragment demo, int id) {
        return ((TextView) demo.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void pageThreeDemoStopsWhenThePageGoesAway() {
        // The adapter keeps every page (its destroyItem does nothing): page 3 goes with the tutorial.
        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class).setup();
        page(controller.get(), 2);
        TutorialActivity.TutorialPageFragment demo = demo(controller.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // One 2 s tick gives 3.
        assertEquals(3, demo.totalGroundDistance);

        controller.pause().stop().destroy();
        // If the updates were still running, 10 s would add five ticks: 3 + 5 × 3 = 18.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(3, demo.totalGroundDistance);
        // isIdle means nothing is due at the current fake time.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static void enter(String number) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(number);
        // The dialog's button handling goes through the main looper. The number's effect therefore
        // shows at the next idle, which is where the throw is expected.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void pageSevenSixTapsAndNumber1410Throw() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        View image = page(tutorial, 6).findViewById(R.id.tutorial_image1);
        // Five taps open nothing. No dialog has been created in this test, so the latest dialog is
        // null.
        for (int i = 0; i < 5; i++) image.performClick();
        assertNull(ShadowDialog.getLatestDialog());

        image.performClick();
        enter("1409");
        // 1409 drains without error. Only 1410 makes the later idle throw NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        image.performClick();
        enter("1410");
        assertThrows(NullPointerException.class, () -> shadowOf(Looper.getMainLooper()).idle());
    }
}
