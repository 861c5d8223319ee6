package app.gps;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import c.w.z;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;

import d.d.a.a.c.m.k;
import d.d.a.a.c.n.q;

import app.animation.TrackRecorder;

import java.util.List;

/**
 * Owns the location client. The constructor builds it; a(Bundle) checks location settings and
 * requests updates, which LocationCallbackHandler forwards to a TrackRecorder.
 */
public class FusedLocationProvider implements k, d.d.a.a.c.m.e_2.b_2, d.d.a.a.c.m.e_2.c_2 {

    public d.d.a.a.c.m.e_2 apiClient;
    public LocationRequest locationRequest = null;
    public GpsCallback locationListener = null;
    public String tag = "FusedLocationProvider";
    public d.d.a.a.g.a locationCallback;
    public Context context;
    public boolean locationAvailable = false;

    /**
     * The context is later cast to Activity for settings resolutions, so callers pass an Activity
     * context.
     */
    public FusedLocationProvider(Context mainActiContext, GpsCallback listener) {
        this.context = mainActiContext;
        this.locationListener = listener;
        d.d.a.a.c.m.e_2.a builder = new d.d.a.a.c.m.e_2.a(this.context);
        d.d.a.a.c.m.a api = d.d.a.a.g.c_2.c_4;
        z.a((Object) api, (Object) "Api must not be null");
        builder.j.put(api, null);
        List scopes = api.a.a();
        builder.c_4.addAll(scopes);
        builder.b.addAll(scopes);
        z.a((Object) this, (Object) "Listener must not be null");
        builder.o.add(this);
        z.a((Object) this, (Object) "Listener must not be null");
        builder.p.add(this);
        this.apiClient = builder.a();
        this.apiClient.a();
        this.locationCallback = new LocationCallbackHandler(this);
    }

    @Override
    public void a(d.d.a.a.c.m.j result) {
        d.d.a.a.g.f_2 settingsResult = (d.d.a.a.g.f_2) result;
    }

    @Override
    public void a(d.d.a.a.c.a connectionResult) {
    }

    @Override
    public void a(int i) {
    }

    @Override
    public void a(Bundle bundle) {
        this.locationRequest = new LocationRequest();
        this.locationRequest.a(1000L);
        this.locationRequest.a(100);
        this.locationRequest = new LocationRequest();
        this.locationRequest.a(1000L);
        this.locationRequest.a(100);
        d.d.a.a.g.d_2.a settingsBuilder = new d.d.a.a.g.d_2.a();
        LocationRequest locationRequest2 = this.locationRequest;
        if (locationRequest2 != null) {
            settingsBuilder.a.add(locationRequest2);
        }
        // Its result comes back to this object's a(j) overload, which does nothing with it. The
        // next check on the same request reports to LocationSettingsCompleteListener.
        d.d.a.a.g.c_2.e.a(this.apiClient, settingsBuilder.a()).a(this);
        Context context2 = this.context;
        d.d.a.a.c.m.d_2 settingsClient = new d.d.a.a.g.h(context2);
        d.d.a.a.g.d_2 locationSettingsRequest = settingsBuilder.a();
        q.a(d.d.a.a.g.c_2.e.a(settingsClient.g_2, locationSettingsRequest), new d.d.a.a.g.e_2()).a(new LocationSettingsCompleteListener(this));
        // Below API 23 permissions are granted at install, so updates are requested without a
        // check. From 23 on they are requested only if either location permission check returns 0.
        // Without permission no updates are requested, and nothing here retries.
        boolean isVersionM = Build.VERSION.SDK_INT >= 23;
        if (!isVersionM || c.h.k.a.a(this.context, "android.permission.ACCESS_FINE_LOCATION") == 0 || c.h.k.a.a(this.context, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
            d.d.a.a.g.c_2.d_4.a(this.apiClient, this.locationRequest, this.locationCallback, null).a(new SettingsStatusToast(this));
        }
        LocationRequest locationRequest3 = new LocationRequest();
        locationRequest3.a(100);
        locationRequest3.a(1000L);
        d.d.a.a.g.d_2.a settingsBuilder2 = new d.d.a.a.g.d_2.a();
        settingsBuilder2.a.add(locationRequest3);
        settingsBuilder2.b = true;
        // A third check with its own request. Its result goes to ResolutionCallback, which may
        // start a resolution.
        d.d.a.a.g.c_2.e.a(this.apiClient, settingsBuilder2.a()).a(new ResolutionCallback(this));
    }

    /**
     * Returns early when no availability object comes back. Otherwise it asks the TrackRecorder
     * listener to check permission while location is unavailable.
     */
    public void checkAvailability() {
        LocationAvailability locationAvailability = d.d.a.a.g.c_2.d_4.a(this.apiClient);
        if (d.d.a.a.g.c_2.d_4 == null || locationAvailability == null) {
            return;
        }
        if (!locationAvailability.b()) {
            ((TrackRecorder) this.locationListener).checkLocationPermission();
        }
    }

    /**
     * Later resolutions and toasts use this context, so pass an Activity context.
     */
    public void updateContext(Context mainActiContext) {
        String contextString = "updateContext, context: " + mainActiContext;
        this.context = mainActiContext;
    }
}
