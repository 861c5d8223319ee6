/*
 * Drives ACRA's crash reporting inside Robolectric and checks what the user and the mail app
 * receive. The first test raises a report on a worker thread while the main looper's clock is
 * advanced. It then inspects the latest toast and the first posted notification, and, after
 * registering an activity that takes mailto intents, the intent that tapping the notification
 * starts. The second test runs ACRA's reflection collector for the build-config field alone and
 * reads the JSON it produces. Both tests use the application Robolectric built from the manifest,
 * so ACRA is already initialised when a test body runs.
 */
package com.torberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.torberix.gofly.beta.R;

import java.time.Duration;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.builder.ReportBuilder;
import org.acra.collector.ReflectionCollector;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.data.CrashReportData;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Crash reporting as MainApplication's ACRA annotations set it up: toast, notification, mail. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    /**
     * The manifest's application, used by both tests for strings, system services and shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void reportShowsToastAndNotificationAndSendMailsIt() throws Exception {
        // An uncaught exception ends the process after the report; the reporter's own call stops short
        // of that. It waits for the toast's time, so it runs aside while the main clock goes on.
        Thread crash = new Thread(() -> ACRA.getErrorReporter().handleException(new IllegalStateException("test crash")));
        crash.start();
        // Each round moves the main looper's clock on by one second, so the toast's wait can
        // elapse and queued main-thread work runs. It then gives the reporter thread up to 100 ms
        // of real time. The loop ends only once that thread has returned.
        while (crash.isAlive()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            crash.join(100);
        }

        assertEquals(app.getString(R.string.acra_test), ShadowToast.getTextOfLatestToast());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The channel is looked up by the id carried on the first posted notification, and its
        // display name is compared as a plain string.
        assertEquals("GoFly", manager.getNotificationChannel(
                shadowOf(manager).getAllNotifications().get(0).getChannelId()).getName().toString());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.text), notification.extras.getString(Notification.EXTRA_TEXT));
        // The action array is expected in this order: sending at index 0, discarding at index 1.
        assertEquals("Send", notification.actions[0].title.toString());
        assertEquals("Discard", notification.actions[1].title.toString());

        // A mail app to take the report; tapping the notification sends (sendOnClick).
        ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // A compose activity is registered with a filter for ACTION_SENDTO, the mailto scheme and
        // the default category, so the report's mail intent has an activity to resolve to.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
        notification.contentIntent.send();
        // Sending the PendingIntent only queues the work; idling the main looper runs it before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The scheme-specific part of the mailto URI is the recipient.
        assertEquals("crash.reports@mail.example", mail.getData().getSchemeSpecificPart());
        String report = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body holds the report as key=value lines. Matching the trailing newline keeps the
        // check from passing on a longer version number that starts with the same digits.
        assertTrue(report.contains("APP_VERSION_CODE=59\n"));
        assertTrue(report.contains("java.lang.IllegalStateException: test crash"));
    }

    @Test
    public void reportCarriesTheBuildConfigFields() throws Exception {
        // Under Robolectric android.os.Build has an instance field, so the collector stops at BUILD
        // before BUILD_CONFIG; here it collects BUILD_CONFIG alone, with the app's annotations.
        CrashReportData data = new CrashReportData();
        // The configuration is built from the application's annotations and then limited to
        // BUILD_CONFIG, so the collector fills only that field into data.
        new ReflectionCollector().collect(app,
                new CoreConfigurationBuilder(app).setReportContent(ReportField.BUILD_CONFIG).build(),
                new ReportBuilder(), data);
        // The collected field is a JSON object whose keys are the build-config constant names read
        // below.
        JSONObject buildConfig = new JSONObject(data.getString(ReportField.BUILD_CONFIG));
        assertEquals("com.torberix.gofly.beta", buildConfig.getString("APPLICATION_ID"));
        assertEquals(59, buildConfig.getInt("VERSION_CODE"));
        assertEquals("1.59", buildConfig.getString("VERSION_NAME"));
    }
}
