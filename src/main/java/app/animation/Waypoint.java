package app.animation;

import com.google.android.gms.maps.model.LatLng;

import d.d.a.a.h.j.f_2;

/**
 * Takes the LatLng once, at construction. A null fix throws here.
 */
public class Waypoint {
    public f_2 fix;
    public LatLng latLng;


    public Waypoint(f_2 gF) {
        fix = gF;
        latLng = fix.b();
    }

    public LatLng getLatLng() {
        return latLng;
    }

}
