package app.animation;

import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.model.Marker;

/**
 * Takes the LatLng once, at construction. A null fix throws here.
 */
public class Waypoint {
    public Marker fix;
    public LatLng latLng;


    public Waypoint(Marker marker) {
        fix = marker;
        latLng = fix.getPosition();
    }

    public LatLng getLatLng() {
        return latLng;
    }

}
