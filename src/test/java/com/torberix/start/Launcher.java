/*
 * Starts the app under Robolectric along the path a device takes. launch resolves the package's
 * launch intent, and start builds and sets up the activity an intent names, storing its controller
 * in the shared static last. splashToMenu reads last as the splash's controller, so it must follow
 * launch with no other start in between. It drains the AsyncTask queue, advances the main looper
 * one second, takes a finished splash down, starts the menu, and polls until the menu helper's
 * spots and tracks flags are both set. texts and shownDialog read what is on screen, for printing
 * and assertions.
 */
package com.torberix.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberix.gofly.MenuActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as the launcher does, under Robolectric: the Application is the manifest's (Robolectric
 * creates it), the first activity is the one the MAIN/LAUNCHER intent resolves to, and each activity an
 * activity starts is built from the intent it started. Used by {@link StartApp} and the tests.
 */
public final class Launcher {

    /** The controller of the activity started last, to pause and resume it as the system would. */
    public static ActivityController<? extends Activity> last;

    /** The launcher activity, resolved from the manifest's MAIN/LAUNCHER intent filter and started. */
    public static Activity launch() {
        // With no MAIN/LAUNCHER activity in the manifest, the package manager returns null, and
        // start then fails with a NullPointerException on getComponent().
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(launcher);
    }

    /** Builds, creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // The class is loaded from the intent's component, so the intent must be explicit. A
            // name not on the test classpath surfaces as an IllegalStateException.
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() runs create, start, postCreate, resume and visible in order. It overwrites
            // last, so the previous activity's controller is no longer reachable here.
            last = Robolectric.buildActivity(type, intent).setup();
            return last.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper through the splash's 1 s and starts what the splash started: the menu. */
    public static MenuActivity splashToMenu(Activity splash) {
        // Captured before start(next) replaces last.
        ActivityController<? extends Activity> splashController = last;
        // The splash's ProviderInstaller check reports from a background task: it reaches the splash
        // while the splash still stands, as on a device within the second.
        finishBackgroundTasks();
        // Advances the fake clock 1000 ms and runs every message due by then, including the
        // splash's delayed start of the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // This pops the recorded intent. If the splash started nothing, it is null and start
        // throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash finished itself: the system takes it down, with any dialog it showed.
        if (splash.isFinishing()) splashController.pause().stop().destroy();
        MenuActivity menu = (MenuActivity) start(next);
        waitForRestrictionCheck(menu);
        return menu;
    }

    /** Waits until the AsyncTasks started with execute() so far have run, then runs what they posted to the main looper. */
    public static void finishBackgroundTasks() {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in submission order, so this countDown runs only
        // after every task queued before it has finished. Tasks sent to other executors are not
        // waited for.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        try {
            // After 10 s, await returns false rather than throwing. The result is not checked, so
            // the looper is idled regardless.
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // onPostExecute results are posted to the main looper, and this drains them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the launcher to the menu, with the menu's trial check done. */
    public static MenuActivity launchToMenu() {
        return splashToMenu(launch());
    }

    /** The check counts spots and tracks in background tasks; runs the main looper until both have reported. */
    public static void waitForRestrictionCheck(MenuActivity menu) {
        // Each pass first drains the main looper, so results posted by the background tasks can
        // set the flags. 500 passes with 10 ms sleeps give up after roughly 5 s plus idle time.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (menu.getMenuHelper().spotsLoaded && menu.getMenuHelper().tracksLoaded) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("restriction check did not finish");
    }

    /** The dialog on top, or null when none is showing. */
    public static Dialog shownDialog() {
        // The latest dialog may already be dismissed. The isShowing test turns that case into
        // null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** What a view tree shows: the texts of the TextViews and, in brackets, the images' descriptions. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // isShown is false when this view or any ancestor is hidden or detached. The early return
        // also skips the children, so a hidden subtree adds nothing.
        if (!view.isShown()) return out;
        // The walk is pre-order: a view's own text comes before its children's, in child-index
        // order. Buttons are TextViews, so their labels appear. Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            out.add("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
