// Stand-in for the maps renderer of the Google Play services host APK, which is not on this machine. The real client
// library (play-services-maps 17.0.0) stays; this is the host side behind its interfaces (ICreator, IMapFragmentDelegate,
// IMapViewDelegate, IGoogleMapDelegate, ICameraUpdateFactoryDelegate, ...), put where the client caches the creator it
// would load from the APK (notes/G-gms-seam.md, seam A). Maps keep what the app gives them and draw nothing: the map
// view is a plain FrameLayout. Tests reach a live map through maps()/mapIn(View) and act as a user would on it.
package playservices;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MapsHost {
    static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f, TILE_DP = 256f;
    private static final List<MapState> live = new ArrayList<>();
    private static Object creator;

    static void install() {
        synchronized (live) {
            live.clear();
        }
        try {
            if (creator == null) {
                creator = Proxies.of(Pinned.creatorCache.getType(), "creator", MapsHost::create);
            }
            Pinned.creatorCache.set(null, creator);
        } catch (IllegalAccessException e) {
            throw Pinned.changed(e);
        }
    }

    /** The maps whose view exists and that are not destroyed, oldest first. */
    public static List<MapState> maps() {
        synchronized (live) {
            return new ArrayList<>(live);
        }
    }

    /** The live map whose view is {@code root} or lies inside it (e.g. a fragment's view or an activity's decor view). */
    public static MapState mapIn(View root) {
        for (MapState map : maps()) {
            for (Object v = map.view; v instanceof View; v = ((View) v).getParent()) {
                if (v == root) {
                    return map;
                }
            }
        }
        throw new IllegalStateException("no live map in " + root);
    }

    private static Object create(Method m, Object[] a) {
        Class<?> type = m.getReturnType();
        switch (type.getSimpleName()) {
            case "IMapFragmentDelegate":
                return Proxies.of(type, "MapFragment", new MapState(null)::host);
            case "IMapViewDelegate":
                MapState state = new MapState((GoogleMapOptions) a[1]);
                state.context = (Context) ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                return Proxies.of(type, "MapView", state::host);
            case "ICameraUpdateFactoryDelegate":
                return Proxies.of(type, "CameraUpdateFactory", MapsHost::cameraUpdate);
            case "void":
                return null; // init(resources, client version)
            default:
                if (type == Pinned.iconFactory) {
                    return Proxies.of(type, "BitmapDescriptorFactory", MapsHost::icon);
                }
                throw Proxies.unsupported("creator", m);
        }
    }

    /** What BitmapDescriptorFactory was asked for; a marker keeps it as its icon. */
    public static final class Icon {
        public final String kind;
        public final Object arg;

        Icon(String kind, Object arg) {
            this.kind = kind;
            this.arg = arg;
        }

        @Override
        public String toString() {
            return kind + "(" + (arg == null ? "" : arg) + ")";
        }
    }

    private static Object icon(Method m, Object[] a) {
        Class<?> p = a.length == 0 ? null : m.getParameterTypes()[0];
        String kind = p == null || p == float.class ? "defaultMarker" : p == int.class ? "fromResource"
                : p == Bitmap.class ? "fromBitmap" : m.getName().equals("zza") ? "fromAsset"
                : m.getName().equals("zzb") ? "fromFile" : "fromPath";
        return ObjectWrapper.wrap(new Icon(kind, p == null ? null : a[0]));
    }

    static Icon iconOf(BitmapDescriptor d) {
        if (d == null) {
            return new Icon("defaultMarker", null);
        }
        try {
            return (Icon) ObjectWrapper.unwrap((IObjectWrapper) Pinned.descriptorWrapper.invoke(d));
        } catch (ReflectiveOperationException e) {
            throw Pinned.changed(e);
        }
    }

    /** A camera update: what CameraUpdateFactory's arguments make of a map's current camera. */
    interface CameraOp {
        CameraPosition apply(MapState map, CameraPosition from);
    }

    private static Object cameraUpdate(Method m, Object[] a) {
        CameraOp op;
        switch (m.getName()) {
            case "zoomIn": op = (s, c) -> zoomed(c, c.zoom + 1); break;
            case "zoomOut": op = (s, c) -> zoomed(c, c.zoom - 1); break;
            case "zoomTo": op = (s, c) -> zoomed(c, (Float) a[0]); break;
            case "zoomBy": op = (s, c) -> zoomed(c, c.zoom + (Float) a[0]); break;
            case "zoomByWithFocus": op = (s, c) -> s.viewport().zoomAround(c.zoom + (Float) a[0], (Integer) a[1], (Integer) a[2]); break;
            case "scrollBy": op = (s, c) -> s.viewport().scrolled((Float) a[0], (Float) a[1]); break;
            case "newCameraPosition": op = (s, c) -> (CameraPosition) a[0]; break;
            case "newLatLng": op = (s, c) -> new CameraPosition((LatLng) a[0], c.zoom, c.tilt, c.bearing); break;
            case "newLatLngZoom": op = (s, c) -> new CameraPosition((LatLng) a[0], (Float) a[1], c.tilt, c.bearing); break;
            case "newLatLngBounds": op = (s, c) -> s.viewport().fit((LatLngBounds) a[0], -1, -1, (Integer) a[1]); break;
            case "newLatLngBoundsWithSize": op = (s, c) -> s.viewport().fit((LatLngBounds) a[0], (Integer) a[1], (Integer) a[2], (Integer) a[3]); break;
            default: throw Proxies.unsupported("CameraUpdateFactory", m);
        }
        return ObjectWrapper.wrap(op);
    }

    static CameraPosition zoomed(CameraPosition c, float zoom) {
        return new CameraPosition(c.target, zoom, c.tilt, c.bearing);
    }

    /** Web-Mercator maths on a north-up, untilted map of 256 dp tiles: the camera target sits at the padded centre. */
    static final class Viewport {
        final CameraPosition camera;
        final int width, height, left, top, right, bottom;
        final double scale; // pixels per world (the world is 1 x 1)

        Viewport(CameraPosition camera, int width, int height, int[] padding, float density) {
            this.camera = camera;
            this.width = width;
            this.height = height;
            left = padding[0];
            top = padding[1];
            right = padding[2];
            bottom = padding[3];
            scale = TILE_DP * density * Math.pow(2, camera.zoom);
        }

        static double x(double lng) {
            return (lng + 180) / 360;
        }

        static double y(double lat) {
            double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
            return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
        }

        static LatLng latLng(double x, double y) {
            double lat = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
            return new LatLng(lat, (x - Math.floor(x)) * 360 - 180);
        }

        double cx() {
            return left + (width - left - right) / 2.0;
        }

        double cy() {
            return top + (height - top - bottom) / 2.0;
        }

        Point toScreen(LatLng p) {
            double dx = x(p.longitude) - x(camera.target.longitude);
            dx -= Math.rint(dx); // the shorter way round
            return new Point((int) Math.round(cx() + dx * scale),
                    (int) Math.round(cy() + (y(p.latitude) - y(camera.target.latitude)) * scale));
        }

        LatLng fromScreen(double px, double py) {
            double yy = Math.max(0, Math.min(1, y(camera.target.latitude) + (py - cy()) / scale));
            return latLng(x(camera.target.longitude) + (px - cx()) / scale, yy);
        }

        VisibleRegion visibleRegion() {
            LatLng nearLeft = fromScreen(left, height - bottom), nearRight = fromScreen(width - right, height - bottom);
            LatLng farLeft = fromScreen(left, top), farRight = fromScreen(width - right, top);
            return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
        }

        /** newLatLngBounds: the largest zoom that shows the bounds inside (w x h, or the padded map) less padding. */
        CameraPosition fit(LatLngBounds b, int w, int h, int padding) {
            if (w < 0 && (width == 0 || height == 0)) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                        + "Most likely, layout has not yet occured for the map view.");
            }
            double pw = Math.max(1, (w < 0 ? width - left - right : w) - 2 * padding);
            double ph = Math.max(1, (h < 0 ? height - top - bottom : h) - 2 * padding);
            double x0 = x(b.southwest.longitude), x1 = x(b.northeast.longitude);
            if (x1 < x0) {
                x1 += 1; // across 180 degrees
            }
            double y0 = y(b.northeast.latitude), y1 = y(b.southwest.latitude);
            double tile = scale / Math.pow(2, camera.zoom);
            double zoom = Math.min(log2(pw / (tile * (x1 - x0))), log2(ph / (tile * (y1 - y0))));
            return new CameraPosition(latLng((x0 + x1) / 2, (y0 + y1) / 2), (float) Math.min(zoom, MAX_ZOOM), 0, 0);
        }

        CameraPosition zoomAround(float zoom, int px, int py) {
            double k = Math.pow(2, camera.zoom - zoom);
            double fx = (px - cx()) / scale, fy = (py - cy()) / scale;
            return new CameraPosition(latLng(x(camera.target.longitude) + fx - fx * k,
                    y(camera.target.latitude) + fy - fy * k), zoom, camera.tilt, camera.bearing);
        }

        CameraPosition scrolled(float dx, float dy) {
            return new CameraPosition(fromScreen(cx() + dx, cy() + dy), camera.zoom, camera.tilt, camera.bearing);
        }

        private static double log2(double v) {
            return Math.log(v) / Math.log(2);
        }
    }

    /** A marker, polyline or circle on a map: what the app set, read back by the client and by tests. */
    public static final class Shape {
        public final String kind, id;
        final Object options;
        final Map<String, Object> props = new HashMap<>();
        final MapState map;
        Object self; // what the client wraps in Marker / Polyline / Circle
        boolean removed;

        Shape(MapState map, String kind, String id, Object options) {
            this.map = map;
            this.kind = kind;
            this.id = id;
            this.options = options;
        }

        /** A property as the app's getter would read it, e.g. "Position", "Title", "Icon", "Tag", "Points", "Radius". */
        public Object get(String property) {
            if (props.containsKey(property) || property.equals("Tag")) {
                Object v = props.get(property);
                return v instanceof List ? new ArrayList<>((List<?>) v) : v;
            }
            for (String getter : new String[]{"get" + property, "is" + property}) {
                try {
                    Object v = options.getClass().getMethod(getter).invoke(options);
                    return v instanceof List ? new ArrayList<>((List<?>) v) : v;
                } catch (NoSuchMethodException e) {
                    // try the other getter
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            throw new IllegalArgumentException(kind + " has no property " + property);
        }

        public LatLng position() {
            return (LatLng) get("Position");
        }

        public String title() {
            return (String) get("Title");
        }

        public Icon icon() {
            return (Icon) get("Icon");
        }

        public boolean isRemoved() {
            return removed;
        }

        public boolean isInfoWindowShown() {
            return map.infoWindowOf == this;
        }

        Object handle(Method m, Object[] a) {
            String n = m.getName();
            switch (n) {
                case "getId": return id;
                case "remove": map.remove(this); return null;
                case "showInfoWindow": map.showInfoWindow(this); return null;
                case "hideInfoWindow": map.closeInfoWindow(this); return null;
                case "isInfoWindowShown": return isInfoWindowShown();
                case "zzj": case "zzb": return a.length == 1 ? (Object) (a[0] == self) : (Object) System.identityHashCode(this); // equals / hashCode
                case "zze": props.put("Tag", ObjectWrapper.unwrap((IObjectWrapper) a[0])); return null;
                case "zzk": return ObjectWrapper.wrap(props.get("Tag"));
                case "zzg": props.put("Icon", ObjectWrapper.unwrap((IObjectWrapper) a[0])); return null;
                default:
                    if (n.startsWith("set")) {
                        props.put(n.substring(3), a.length > 1 ? a.clone() : a[0] instanceof List ? new ArrayList<>((List<?>) a[0]) : a[0]);
                        return null;
                    }
                    if (n.startsWith("get") || n.startsWith("is")) {
                        return get(n.replaceFirst("^(get|is)", ""));
                    }
                    throw Proxies.unsupported(kind, m);
            }
        }
    }

    /** One map: its view, camera, shapes, settings and the app's listeners; the tap/drag methods act as a user. */
    public static final class MapState {
        static final String[] UI_OPTIONS = {"ZoomControlsEnabled", "CompassEnabled", "ScrollGesturesEnabled",
                "ZoomGesturesEnabled", "TiltGesturesEnabled", "RotateGesturesEnabled", "MapToolbarEnabled",
                "ScrollGesturesEnabledDuringRotateOrZoom"};
        Context context;
        GoogleMapOptions options;
        View view;
        Object delegate;
        String lifecycle = "new";
        CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
        int mapType = 1;
        boolean myLocation;
        final int[] padding = new int[4];
        float minZoom = MIN_ZOOM, maxZoom = MAX_ZOOM;
        LatLngBounds targetBounds;
        final Map<String, Object> ui = new HashMap<>(), flags = new HashMap<>();
        final Map<String, Object[]> listeners = new HashMap<>(); // setter -> {wrapper, its interface}
        final List<Shape> markers = new ArrayList<>(), polylines = new ArrayList<>(), circles = new ArrayList<>();
        final List<Object[]> waitingForMap = new ArrayList<>();
        Shape infoWindowOf;
        View infoWindowView;
        int nextId;

        MapState(GoogleMapOptions options) {
            this.options = options;
        }

        public View view() { return view; }
        public CameraPosition camera() { return camera; }
        public int mapType() { return mapType; }
        public boolean isMyLocationEnabled() { return myLocation; }
        public int[] padding() { return padding.clone(); }
        public String lifecycle() { return lifecycle; }
        public boolean ui(String setting) { return (Boolean) ui.getOrDefault(setting, true); }
        public boolean hasListener(String setter) { return listeners.get(setter) != null && listeners.get(setter)[0] != null; }
        public List<Shape> markers() { return new ArrayList<>(markers); }
        public List<Shape> polylines() { return new ArrayList<>(polylines); }
        public List<Shape> circles() { return new ArrayList<>(circles); }
        public Shape infoWindowMarker() { return infoWindowOf; }
        /** The view the app's InfoWindowAdapter returned for the open info window (null: none or the default one). */
        public View infoWindowView() { return infoWindowView; }

        public Shape marker(String title) {
            for (Shape s : markers) {
                if (title.equals(s.get("Title"))) {
                    return s;
                }
            }
            throw new IllegalArgumentException("no marker titled " + title + " on the map");
        }

        // ---- what a user does ----

        /** A tap on the map where there is no marker: an open info window closes, then onMapClick. */
        public void tapMap(LatLng at) {
            closeInfoWindow(infoWindowOf);
            fire("setOnMapClickListener", null, at);
        }

        public void longPressMap(LatLng at) {
            fire("setOnMapLongClickListener", null, at);
        }

        /** A tap on a marker: onMarkerClick; unless it returns true, the info window opens and the camera centres on it. */
        public boolean tapMarker(Shape marker) {
            live(marker);
            Object handled = fire("setOnMarkerClickListener", null, marker.self);
            if (Boolean.TRUE.equals(handled)) {
                return true;
            }
            showInfoWindow(marker);
            move((s, c) -> new CameraPosition(marker.position(), c.zoom, c.tilt, c.bearing), null, 2); // REASON_API_ANIMATION
            return false;
        }

        /** A tap on the open info window of a marker; false when that window is not open. */
        public boolean tapInfoWindow(Shape marker) {
            if (infoWindowOf != marker) {
                return false;
            }
            fire("setOnInfoWindowClickListener", null, marker.self);
            return true;
        }

        /** A long press on a draggable marker and a drag to {@code to}; false (nothing happens) if it is not draggable. */
        public boolean dragMarker(Shape marker, LatLng to) {
            live(marker);
            if (!Boolean.TRUE.equals(marker.get("Draggable"))) {
                return false;
            }
            closeInfoWindow(infoWindowOf);
            fire("setOnMarkerDragListener", "zzb", marker.self);
            marker.props.put("Position", to);
            fire("setOnMarkerDragListener", "zzd", marker.self);
            fire("setOnMarkerDragListener", "zzc", marker.self);
            return true;
        }

        /** A pan by a finger: the camera moves by (dx, dy) pixels with REASON_GESTURE. */
        public void pan(float dx, float dy) {
            move((s, c) -> s.viewport().scrolled(dx, dy), null, 1);
        }

        // ---- host side ----

        Viewport viewport() {
            int w = view == null ? 0 : view.getWidth(), h = view == null ? 0 : view.getHeight();
            float density = (context != null ? context : view.getContext()).getResources().getDisplayMetrics().density;
            return new Viewport(camera, w, h, padding, density);
        }

        private void live(Shape s) {
            if (s.removed || s.map != this) {
                throw new IllegalArgumentException(s.kind + " " + s.id + " is not on this map");
            }
        }

        Object fire(String setter, String method, Object... args) {
            Object[] l = listeners.get(setter);
            return l == null || l[0] == null ? null : Proxies.call(l[0], (Class<?>) l[1], method, args);
        }

        void move(CameraOp op, Object[] callback, int reason) {
            CameraPosition to = op.apply(this, camera);
            float zoom = Math.max(minZoom, Math.min(maxZoom, to.zoom));
            LatLng t = to.target;
            if (targetBounds != null) {
                t = new LatLng(Math.max(targetBounds.southwest.latitude, Math.min(targetBounds.northeast.latitude, t.latitude)),
                        targetBounds.contains(new LatLng(targetBounds.southwest.latitude, t.longitude)) ? t.longitude
                                : targetBounds.getCenter().longitude);
            }
            // Tilt is only clamped to 0..90 here. The Maps SDK also limits tilt according to the
            // zoom level, so a tilt this stub keeps may be lowered there.
            camera = new CameraPosition(t, zoom, Math.max(0, Math.min(90, to.tilt)), ((to.bearing % 360) + 360) % 360);
            Proxies.post(() -> {
                fire("setOnCameraMoveStartedListener", null, reason);
                fire("setOnCameraMoveListener", null);
                fire("setOnCameraChangeListener", null, camera);
                if (callback != null) {
                    Proxies.call(callback[0], (Class<?>) callback[1], "onFinish");
                }
                fire("setOnCameraIdleListener", null);
            });
        }

        void remove(Shape s) {
            s.removed = true;
            markers.remove(s);
            polylines.remove(s);
            circles.remove(s);
            if (infoWindowOf == s) {
                infoWindowOf = null;
                infoWindowView = null;
            }
        }

        void showInfoWindow(Shape marker) {
            View shown = null;
            Object[] adapter = listeners.get("setInfoWindowAdapter");
            if (adapter != null && adapter[0] != null) {
                shown = (View) ObjectWrapper.unwrap((IObjectWrapper) Proxies.call(adapter[0], Pinned.infoWindowAdapter, "zzh", marker.self));
                if (shown == null) {
                    shown = (View) ObjectWrapper.unwrap((IObjectWrapper) Proxies.call(adapter[0], Pinned.infoWindowAdapter, "zzi", marker.self));
                }
            }
            if (shown == null && marker.get("Title") == null) {
                return; // the default window shows only a title
            }
            if (infoWindowOf != null && infoWindowOf != marker) {
                closeInfoWindow(infoWindowOf);
            }
            infoWindowOf = marker;
            infoWindowView = shown;
        }

        void closeInfoWindow(Shape marker) {
            if (marker != null && infoWindowOf == marker) {
                infoWindowOf = null;
                infoWindowView = null;
                fire("setOnInfoWindowCloseListener", null, marker.self);
            }
        }

        private Object add(List<Shape> list, String kind, Object options, Class<?> type) {
            Shape s = new Shape(this, kind, kind.substring(0, 1).toLowerCase() + nextId++, options);
            if (kind.equals("Marker")) {
                s.props.put("Icon", iconOf(((com.google.android.gms.maps.model.MarkerOptions) options).getIcon()));
            }
            s.self = Proxies.of(type, kind, s::handle);
            list.add(s);
            return s.self;
        }

        Object delegate() {
            if (delegate == null) {
                try {
                    delegate = Proxies.of(Class.forName("com.google.android.gms.maps.internal.IGoogleMapDelegate"), "map", this::map);
                } catch (ClassNotFoundException e) {
                    throw Pinned.changed(e);
                }
            }
            return delegate;
        }

        private void createView(Context c) {
            view = new FrameLayout(c);
            view.setContentDescription("Google Map");
            if (options != null) {
                if (options.getCamera() != null) {
                    camera = options.getCamera();
                }
                if (options.getMapType() != -1) {
                    mapType = options.getMapType();
                }
                for (String setting : UI_OPTIONS) {
                    try {
                        Object v = GoogleMapOptions.class.getMethod("get" + setting).invoke(options);
                        if (v != null) {
                            ui.put(setting, v);
                        }
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
                minZoom = options.getMinZoomPreference() != null ? options.getMinZoomPreference() : minZoom;
                maxZoom = options.getMaxZoomPreference() != null ? options.getMaxZoomPreference() : maxZoom;
                targetBounds = options.getLatLngBoundsForCameraTarget();
            }
            synchronized (live) {
                live.add(this);
            }
            for (Object[] cb : waitingForMap) {
                deliverMap(cb);
            }
            waitingForMap.clear();
        }

        private void deliverMap(Object[] callback) {
            Proxies.post(() -> Proxies.call(callback[0], (Class<?>) callback[1], null, delegate()));
        }

        /** IMapFragmentDelegate and IMapViewDelegate. */
        Object host(Method m, Object[] a) {
            switch (m.getName()) {
                case "onInflate":
                    options = (GoogleMapOptions) a[1];
                    lifecycle = "onInflate";
                    return null;
                case "onCreate":
                    Bundle state = a[0] == null ? null : ((Bundle) a[0]).getBundle("map_state");
                    if (options == null && state != null) {
                        state.setClassLoader(GoogleMapOptions.class.getClassLoader());
                        options = state.getParcelable("MapOptions");
                    }
                    lifecycle = "onCreate";
                    return null;
                case "onCreateView":
                    createView(((LayoutInflater) ObjectWrapper.unwrap((IObjectWrapper) a[0])).getContext());
                    return ObjectWrapper.wrap(view);
                case "getView":
                    if (view == null) {
                        createView(context);
                    }
                    return ObjectWrapper.wrap(view);
                case "getMapAsync":
                    Object[] ready = {a[0], m.getParameterTypes()[0]};
                    if (view == null) {
                        waitingForMap.add(ready);
                    } else {
                        deliverMap(ready);
                    }
                    return null;
                case "getMap":
                    return delegate();
                case "isReady":
                    return view != null;
                case "onDestroy":
                    synchronized (live) {
                        live.remove(this);
                    }
                    lifecycle = "onDestroy";
                    return null;
                default:
                    if (m.getName().startsWith("on")) {
                        lifecycle = m.getName();
                        return null;
                    }
                    throw Proxies.unsupported("map fragment", m);
            }
        }

        /** IGoogleMapDelegate: what GoogleMap asks of the host. */
        Object map(Method m, Object[] a) {
            String n = m.getName();
            switch (n) {
                case "getCameraPosition": return camera;
                // Always 21 in this stub, whatever the map type or camera target; the Maps SDK
                // returns the largest zoom available at the current camera position for the
                // current map type.
                case "getMaxZoomLevel": return MAX_ZOOM;
                case "getMinZoomLevel": return MIN_ZOOM;
                case "moveCamera": case "animateCamera": case "animateCameraWithCallback": case "animateCameraWithDurationAndCallback":
                    Object[] cb = n.endsWith("Callback") && a[a.length - 1] != null ? new Object[]{a[a.length - 1], m.getParameterTypes()[a.length - 1]} : null;
                    // The camera jumps to its end position at once, and the listeners and any
                    // callback are posted. No animation runs, so the callback only ever gets
                    // onFinish and stopAnimation has nothing to stop. The Maps SDK instead moves
                    // the camera over time, calls onCameraMove repeatedly and calls onCancel when
                    // an animation is interrupted.
                    move((CameraOp) ObjectWrapper.unwrap((IObjectWrapper) a[0]), cb, 3);
                    return null; // REASON_DEVELOPER_ANIMATION
                case "stopAnimation": return null;
                case "addMarker": return add(markers, "Marker", a[0], m.getReturnType());
                case "addPolyline": return add(polylines, "Polyline", a[0], m.getReturnType());
                case "addCircle": return add(circles, "Circle", a[0], m.getReturnType());
                case "clear":
                    List<Shape> all = new ArrayList<>(markers);
                    all.addAll(polylines);
                    all.addAll(circles);
                    for (Shape s : all) {
                        remove(s);
                    }
                    return null;
                case "getMapType": return mapType;
                case "setMapType": mapType = (Integer) a[0]; return null;
                case "isMyLocationEnabled": return myLocation;
                case "setMyLocationEnabled":
                    Context c = view != null ? view.getContext() : context;
                    if ((Boolean) a[0] && c.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && c.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
                    }
                    myLocation = (Boolean) a[0];
                    return null;
                case "getMyLocation": return myLocation ? LocationHost.lastLocation() : null;
                case "getUiSettings": return Proxies.of(m.getReturnType(), "UiSettings", this::uiSettings);
                case "getProjection":
                    // The Viewport maths ignores tilt and bearing even when the camera keeps them.
                    // The Maps SDK projection takes both into account, so screen points from this
                    // stub match it only for a north-up, untilted camera.
                    Viewport v = viewport(); // a snapshot, as the real projection is
                    return Proxies.of(m.getReturnType(), "Projection", (pm, pa) -> {
                        switch (pm.getName()) {
                            case "toScreenLocation": return ObjectWrapper.wrap(v.toScreen((LatLng) pa[0]));
                            case "fromScreenLocation":
                                Point p = (Point) ObjectWrapper.unwrap((IObjectWrapper) pa[0]);
                                return v.fromScreen(p.x, p.y);
                            case "getVisibleRegion": return v.visibleRegion();
                            default: throw Proxies.unsupported("Projection", pm);
                        }
                    });
                case "setPadding":
                    for (int i = 0; i < 4; i++) {
                        padding[i] = (Integer) a[i];
                    }
                    return null;
                case "setMinZoomPreference": minZoom = Math.max(MIN_ZOOM, (Float) a[0]); return null;
                case "setMaxZoomPreference": maxZoom = Math.min(MAX_ZOOM, (Float) a[0]); return null;
                case "resetMinMaxZoomPreference": minZoom = MIN_ZOOM; maxZoom = MAX_ZOOM; return null;
                case "setLatLngBoundsForCameraTarget": targetBounds = (LatLngBounds) a[0]; return null;
                case "setContentDescription":
                    if (view != null) {
                        view.setContentDescription((String) a[0]);
                    }
                    return null;
                case "setOnMapLoadedCallback":
                    listeners.put(n, new Object[]{a[0], m.getParameterTypes()[0]});
                    // The callback is posted as soon as it is set, even before layout, because
                    // nothing is rendered. The Maps SDK calls it only once the map has finished
                    // rendering.
                    Proxies.post(() -> fire(n, null));
                    return null;
                case "setIndoorEnabled": flags.put("IndoorEnabled", a[0]); return true;
                // Any style, even one that cannot be parsed, gives true here and changes nothing.
                // The Maps SDK returns false when it finds problems in the style.
                case "setMapStyle": return true;
                case "getFocusedBuilding": return null; // no buildings on a plain map
                case "useViewLifecycleWhenInFragment":
                    return options != null && Boolean.TRUE.equals(options.getUseViewLifecycleInFragment());
                case "getMapAsync": deliverMap(new Object[]{a[0], m.getParameterTypes()[0]}); return null;
                default:
                    if (n.startsWith("setOn") || n.equals("setInfoWindowAdapter") || n.equals("setLocationSource")) {
                        listeners.put(n, new Object[]{a[0], m.getParameterTypes()[0]});
                        return null;
                    }
                    if (n.startsWith("set") && n.endsWith("Enabled")) {
                        flags.put(n.substring(3), a[0]);
                        return null;
                    }
                    if (n.startsWith("is") && n.endsWith("Enabled")) {
                        return flags.getOrDefault(n.substring(2), !n.equals("isTrafficEnabled"));
                    }
                    if (n.startsWith("on")) {
                        lifecycle = n;
                        return null;
                    }
                    throw Proxies.unsupported("map", m);
            }
        }

        private Object uiSettings(Method m, Object[] a) {
            String n = m.getName();
            if (n.equals("setAllGesturesEnabled")) {
                for (String g : new String[]{"Scroll", "Zoom", "Tilt", "Rotate"}) {
                    ui.put(g + "GesturesEnabled", a[0]);
                }
                return null;
            }
            if (n.startsWith("set")) {
                ui.put(n.substring(3), a[0]);
                return null;
            }
            return ui(n.substring(2));
        }
    }

    private MapsHost() {
    }
}
