package com.torberix.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetDb() {
        VarioDatabaseHelper.instance = null;
    }

    private static View page(TutorialActivity tutorial, int position) {
        tutorial.pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        return tutorial.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.tutorial_pager + ":" + position).getView();
    }

    @Test
    public void helpOpensSevenPagesTitledNOf7() {
        app.getSharedPreferences("VarioPref", 0).edit().putBoolean("agreementAccepted", true).commit();
        MenuActivity menu = Launcher.launchToMenu();
        menu.menuHelpIcon.performClick();
        TutorialActivity tutorial = (TutorialActivity) Launcher.start(shadowOf(menu).getNextStartedActivity());

        assertEquals(app.getString(R.string.swipe_sideways_to_turn_pages), ShadowToast.getTextOfLatestToast());
        assertEquals(7, tutorial.pagerAdapter.getCount());
        for (int i = 0; i < 7; i++) {
            assertEquals("Page " + (i + 1) + "/7", tutorial.pagerAdapter.getPageTitle(i));
        }
        TextView title = page(tutorial, 6).findViewById(R.id.tutorial_title);
        assertEquals(app.getString(R.string.tutorial_page17_title), title.getText().toString());
    }

    @Test
    public void pageThreeDemoUpdatesEveryTwoSeconds() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        TextView distance = page(tutorial, 2).findViewById(R.id.tutorial_gnd_dist_value);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.total_gnd_dist) + " 3", distance.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.total_gnd_dist) + " 6", distance.getText().toString());
    }

    private static void enter(String number) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(number);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void pageSevenSixTapsAndNumber1410Throw() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        View image = page(tutorial, 6).findViewById(R.id.tutorial_image1);
        for (int i = 0; i < 5; i++) image.performClick();
        assertNull(ShadowDialog.getLatestDialog());

        image.performClick();
        enter("1409");
        shadowOf(Looper.getMainLooper()).idle();
        image.performClick();
        enter("1410");
        assertThrows(NullPointerException.class, () -> shadowOf(Looper.getMainLooper()).idle());
    }
}
