// Stand-in for the Google Play services host APK (com.google.android.gms: its maps renderer and fused location
// service) and the Play Store's presence, which are not on this machine. The app keeps the real client libraries
// (play-services-maps/-location 17.0.0) and knows nothing of this; the start command and the tests call
// PlayServicesHost.install(application) before the first screen, as a device would have Play services installed.
// Seams and evidence: notes/G-gms-seam.md (maps: seam A, MapsHost; location: seam L1, LocationHost).
package playservices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

public final class PlayServicesHost {
    static final int GMS_VERSION = 200400000;

    /**
     * Makes this process a device with Google Play services: registers the Play services and Play Store packages
     * (Google-signed, so the client's availability check passes), puts the maps host where the client looks for it
     * and the fused location service behind its bind intent. Call it before each test's (or run's) first screen: it
     * also drops every map and location request left from the previous one, since the client keeps its caches.
     */
    public static void install(Application app) {
        Pinned.resolve();
        for (String pkg : new String[]{LocationHost.GMS, "com.android.vending"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = pkg;
            // The version code is a fixed number and the version name a fixed string for both
            // packages, whereas on a real device each installed package reports its own versions.
            p.versionCode = GMS_VERSION;
            p.versionName = "stand-in";
            p.signatures = new Signature[]{new Signature(Pinned.googleCertificate)};
            p.applicationInfo = new ApplicationInfo();
            p.applicationInfo.packageName = pkg;
            p.applicationInfo.enabled = true;
            // Both packages point at the app's own APK file, whereas on a real device each
            // installed package has its own APK.
            p.applicationInfo.sourceDir = app.getApplicationInfo().sourceDir; // a real file, for createPackageContext
            p.applicationInfo.publicSourceDir = p.applicationInfo.sourceDir;
            shadowOf(app.getPackageManager()).installPackage(p);
        }
        MapsHost.install();
        LocationHost.install(app);
    }

    /**
     * Runs the main looper and the client library's own threads (its looper "GoogleApiHandler", which connects
     * FusedLocationProviderClient and SettingsClient, and its executor "GAC_Executor", which connects a
     * GoogleApiClient) until none has work left (at most 10 s).
     */
    public static void idle() {
        long deadline = System.currentTimeMillis() + 10_000;
        for (int quiet = 0; quiet < 2 && System.currentTimeMillis() < deadline; ) {
            boolean busy = clientThreadBusy();
            for (Looper l : ShadowLooper.getAllLoopers()) {
                if (l.getThread().isAlive() || l == Looper.getMainLooper()) {
                    ShadowLooper s = shadowOf(l);
                    busy |= !s.isIdle();
                    s.idle();
                }
            }
            quiet = busy ? 0 : quiet + 1;
            if (busy) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** A thread other than this one that is running the client library's code (not parked waiting for work). */
    private static boolean clientThreadBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = t.getKey().getState();
            if (t.getKey() != Thread.currentThread() && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
                for (StackTraceElement frame : t.getValue()) {
                    if (frame.getClassName().startsWith("com.google.android.gms.")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private PlayServicesHost() {
    }
}
