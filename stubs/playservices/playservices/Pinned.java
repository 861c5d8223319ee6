// Part of the stand-in for the Google Play services host APK (maps renderer and fused location service), which is not
// on this machine. This file holds the client libraries' obfuscated names that the stand-in relies on
// (play-services-maps/-location/-basement 17.0.0), looked up once, so that another library version fails here with a
// clear message instead of somewhere deep in a test.
package playservices;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.maps.model.BitmapDescriptor;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

final class Pinned {
    static final String BUILT_FOR = "play-services-maps/-location 17.0.0";

    // maps (notes/G-gms-seam.md §1)
    static Field creatorCache;             // maps.internal.zzbz.zzcl: the client's cached ICreator
    static Class<?> iconFactory;           // internal.maps.zze: BitmapDescriptorFactory's delegate
    static Class<?> markerDrag;            // maps.internal.zzat: zzb = start, zzd = drag, zzc = end
    static Class<?> infoWindowAdapter;     // maps.internal.zzh: zzh = getInfoWindow, zzi = getInfoContents
    static Method descriptorWrapper;       // BitmapDescriptor.zzb(): the wrapper the icon factory returned
    // fused location (notes/G-gms-seam.md §2, L1)
    static Class<?> locationService;       // internal.location.zzao: IGoogleLocationManagerService
    static Class<?> updateData;            // internal.location.zzbf: a request (op 1) or removal (op 2)
    static Field op, requestData, listenerTransport, callbackTransport, pendingIntent, statusCallback;
    static Field request;                  // internal.location.zzbd.zzdg: the LocationRequest
    static Class<?> statusCallbackType;    // internal.location.zzaj
    static Constructor<?> statusResult;    // internal.location.zzad(Status)
    static Class<?> callbackTransportType; // location.zzu: onLocationResult / onLocationAvailability
    static Class<?> listenerTransportType; // location.zzx: onLocationChanged
    static Class<?> settingsCallback;      // internal.location.zzaq
    static Constructor<LocationAvailability> availability; // (status < 1000 = available, int, int, long, zzaj[])
    // availability check (basement)
    static byte[] googleCertificate;       // common.zzh.zzx[0].getBytes()

    private static boolean resolved;

    static synchronized void resolve() {
        if (resolved) {
            return;
        }
        try {
            creatorCache = field("com.google.android.gms.maps.internal.zzbz", "zzcl");
            Class<?> creator = creatorCache.getType();
            creator.getMethod("zzc", IObjectWrapper.class);
            creator.getMethod("zze");
            creator.getMethod("zzf");
            iconFactory = Class.forName("com.google.android.gms.internal.maps.zze");
            iconFactory.getMethod("zza", String.class);
            iconFactory.getMethod("zzb", String.class);
            iconFactory.getMethod("zzc", String.class);
            Class<?> marker = Class.forName("com.google.android.gms.internal.maps.zzt");
            marker.getMethod("zzj", marker);
            marker.getMethod("zzj");
            marker.getMethod("zzg", IObjectWrapper.class);
            marker.getMethod("zze", IObjectWrapper.class);
            marker.getMethod("zzk");
            for (String shape : new String[]{"zzz", "zzh"}) {
                Class<?> c = Class.forName("com.google.android.gms.internal.maps." + shape);
                c.getMethod("zzb", c);
                c.getMethod("zzj");
                c.getMethod("zze", IObjectWrapper.class);
                c.getMethod("zzk");
            }
            markerDrag = Class.forName("com.google.android.gms.maps.internal.zzat");
            infoWindowAdapter = Class.forName("com.google.android.gms.maps.internal.zzh");
            for (String m : new String[]{"zzb", "zzc", "zzd"}) {
                markerDrag.getMethod(m, marker);
            }
            infoWindowAdapter.getMethod("zzh", marker);
            infoWindowAdapter.getMethod("zzi", marker);
            descriptorWrapper = BitmapDescriptor.class.getMethod("zzb");

            locationService = Class.forName("com.google.android.gms.internal.location.zzao");
            updateData = Class.forName("com.google.android.gms.internal.location.zzbf");
            locationService.getMethod("zza", updateData);
            op = field(updateData, "zzcg");
            requestData = field(updateData, "zzdl");
            listenerTransport = field(updateData, "zzdm");
            callbackTransport = field(updateData, "zzdn");
            pendingIntent = field(updateData, "zzbv");
            statusCallback = field(updateData, "zzcj");
            request = field(requestData.getType(), "zzdg");
            statusCallbackType = statusCallback.getType();
            statusResult = Class.forName("com.google.android.gms.internal.location.zzad")
                    .getConstructor(com.google.android.gms.common.api.Status.class);
            callbackTransportType = callbackTransport.getType();
            callbackTransportType.getMethod("onLocationResult", com.google.android.gms.location.LocationResult.class);
            callbackTransportType.getMethod("onLocationAvailability", LocationAvailability.class);
            listenerTransportType = listenerTransport.getType();
            settingsCallback = Class.forName("com.google.android.gms.internal.location.zzaq");
            availability = LocationAvailability.class.getDeclaredConstructor(int.class, int.class, int.class, long.class,
                    Class.forName("[Lcom.google.android.gms.location.zzaj;"));
            availability.setAccessible(true);

            Field certs = field("com.google.android.gms.common.zzh", "zzx");
            Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
            bytes.setAccessible(true);
            googleCertificate = (byte[]) bytes.invoke(Array.get(certs.get(null), 0));
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw changed(e);
        }
        resolved = true;
    }

    static IllegalStateException changed(Exception e) {
        return new IllegalStateException("Play services stand-in: the client library's internals are not those of "
                + BUILT_FOR + " (" + e + "); update playservices/Pinned.java and notes/G-gms-seam.md", e);
    }

    private static Field field(String owner, String name) throws ReflectiveOperationException {
        return field(Class.forName(owner), name);
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private Pinned() {
    }
}
