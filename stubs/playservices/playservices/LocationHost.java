// Stand-in for the fused location service of the Google Play services host APK, which is not on this machine. The real
// client library (play-services-location 17.0.0: GoogleApiClient's FusedLocationApi / SettingsApi,
// FusedLocationProviderClient, SettingsClient) stays; this is the service it binds to (notes/G-gms-seam.md, seam L1):
// a broker registered for the service's intent hands out an IGoogleLocationManagerService that takes its fixes from the
// platform LocationManager's GPS provider (so one ShadowLocationManager.simulateLocation reaches both the fused and the
// GPS-only path of the app) and answers settings checks from whether that provider is on.
package playservices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.IGmsServiceBroker;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationHost {
    static final String GMS = "com.google.android.gms";
    static final String ACTION = "com.google.android.location.internal.GoogleLocationManagerService.START";
    static final String DESCRIPTOR = "com.google.android.gms.location.internal.IGoogleLocationManagerService";

    /** One active request: the app's callback (LocationCallback or LocationListener transport) and what it asked. */
    static final class Request {
        final LocationRequest request;
        final Object transport;
        final boolean isCallback;
        boolean reportedAvailable;

        Request(LocationRequest request, Object transport, boolean isCallback) {
            this.request = request;
            this.transport = transport;
            this.isCallback = isCallback;
        }
    }

    // The client library keeps its connection to the service across tests (notes G §0, §2): one broker per process.
    private static IBinder broker;
    private static final List<Request> requests = new ArrayList<>();
    private static Application app;
    private static LocationManager platform;
    private static boolean listening;

    private static final LocationListener gps = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            for (Request r : active()) {
                if (r.isCallback) {
                    r.reportedAvailable = false;
                    Proxies.call(r.transport, Pinned.callbackTransportType, "onLocationAvailability", availability(false));
                }
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }
    };

    static synchronized void install(Application app) {
        requests.clear();
        listening = false;
        LocationHost.app = app;
        platform = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        if (broker == null) {
            Binder service = new Binder();
            service.attachInterface((IInterface) Proxies.of(Pinned.locationService, "fused location service", LocationHost::serve), DESCRIPTOR);
            broker = new IGmsServiceBroker.Stub() {
                @Override
                public void getService(IGmsCallbacks callbacks, GetServiceRequest request) throws android.os.RemoteException {
                    callbacks.onPostInitComplete(0, service, null);
                }
            };
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION).setPackage(GMS),
                new ComponentName(GMS, "com.google.android.location.internal.GoogleLocationManagerService"), broker);
    }

    /** The requests the app holds now (LocationRequest each), oldest first. */
    public static synchronized List<LocationRequest> activeRequests() {
        List<LocationRequest> out = new ArrayList<>();
        for (Request r : requests) {
            out.add(r.request);
        }
        return out;
    }

    /** The newest fix the platform's GPS provider has had, as the fused provider reports it. */
    public static synchronized Location lastLocation() {
        Location l = platform.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return l == null ? null : fused(l);
    }

    static boolean isAvailable() {
        return platform.isProviderEnabled(LocationManager.GPS_PROVIDER) && lastLocation() != null;
    }

    private static synchronized List<Request> active() {
        return new ArrayList<>(requests);
    }

    private static Location fused(Location l) {
        Location f = new Location(l);
        f.setProvider("fused");
        return f;
    }

    static LocationAvailability availability(boolean available) {
        try {
            return Pinned.availability.newInstance(available ? 0 : 1000, 1, 1, 0L, null);
        } catch (ReflectiveOperationException e) {
            throw Pinned.changed(e);
        }
    }

    private static void deliver(Location fix) {
        LocationResult result = LocationResult.create(Collections.singletonList(fused(fix)));
        for (Request r : active()) {
            if (!r.isCallback) {
                Proxies.call(r.transport, Pinned.listenerTransportType, "onLocationChanged", fused(fix));
                continue;
            }
            if (!r.reportedAvailable) {
                r.reportedAvailable = true;
                Proxies.call(r.transport, Pinned.callbackTransportType, "onLocationAvailability", availability(true));
            }
            Proxies.call(r.transport, Pinned.callbackTransportType, "onLocationResult", result);
        }
    }

    /** IGoogleLocationManagerService; the client may call it from its own "GoogleApiHandler" thread. */
    private static Object serve(Method m, Object[] a) throws Exception {
        Class<?>[] t = m.getParameterTypes();
        if (t.length == 1 && t[0] == Pinned.updateData) {
            update(a[0]);
            return null;
        }
        if (t.length == 1 && t[0] == String.class && m.getReturnType() == Location.class) {
            return lastLocation();
        }
        if (t.length == 1 && t[0] == String.class && m.getReturnType() == LocationAvailability.class) {
            return availability(isAvailable());
        }
        if (t.length == 3 && t[0] == LocationSettingsRequest.class) {
            // The LocationSettingsRequest in a[0] is never read, so the answer depends only on
            // whether GPS is on; the real service checks the requested priorities against the
            // device settings.
            boolean gpsOn = platform.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkOn = platform.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            List<String> present = platform.getAllProviders();
            Status status = gpsOn ? Status.RESULT_SUCCESS : new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                    "Location settings are not satisfied: GPS is off",
                    PendingIntent.getActivity(app, 0, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE));
            Proxies.call(a[1], Pinned.settingsCallback, null, new LocationSettingsResult(status, new LocationSettingsStates(gpsOn,
                    networkOn, false, present.contains(LocationManager.GPS_PROVIDER), present.contains(LocationManager.NETWORK_PROVIDER), false)));
            return null;
        }
        // Every other service method, such as geofencing or mock-mode calls, throws here; the real
        // service implements them.
        throw Proxies.unsupported("fused location service", m);
    }

    private static void update(Object data) throws ReflectiveOperationException {
        int op = (Integer) Pinned.op.get(data);
        Object callback = Pinned.callbackTransport.get(data), listener = Pinned.listenerTransport.get(data);
        Object transport = callback != null ? callback : listener;
        // A request made with a PendingIntent carries neither transport and fails here, whereas
        // the real fused location service accepts PendingIntent updates.
        if (transport == null) {
            throw new UnsupportedOperationException("Play services stand-in: location updates by PendingIntent are not provided");
        }
        IBinder key = ((IInterface) transport).asBinder();
        Request added = null;
        synchronized (LocationHost.class) {
            requests.removeIf(r -> ((IInterface) r.transport).asBinder() == key);
            if (op == 1) {
                added = new Request((LocationRequest) Pinned.request.get(Pinned.requestData.get(data)), transport, callback != null);
                requests.add(added);
                if (!listening) {
                    listening = true;
                    // One GPS listener with no minimum time or distance serves every request, so
                    // each platform GPS fix reaches all requests whatever interval or priority
                    // they asked for; the real fused provider honours each request's interval and
                    // also draws on other sources.
                    platform.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, gps, Looper.getMainLooper());
                }
            } else if (requests.isEmpty() && listening) {
                listening = false;
                platform.removeUpdates(gps);
            }
        }
        Object status = Pinned.statusCallback.get(data);
        if (status != null) {
            Proxies.call(status, Pinned.statusCallbackType, null, Pinned.statusResult.newInstance(Status.RESULT_SUCCESS));
        }
        if (added != null && added.isCallback) {
            added.reportedAvailable = isAvailable();
            Proxies.call(transport, Pinned.callbackTransportType, "onLocationAvailability", availability(added.reportedAvailable));
        }
    }

    private LocationHost() {
    }
}
