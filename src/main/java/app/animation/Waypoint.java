package app.animation;

import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.model.Marker;

/**
 * Takes the LatLng once, at construction. A null marker throws here.
 */
public class Waypoint {
    public Marker marker;
    public LatLng latLng;


    public Waypoint(Marker marker) {
        this.marker = marker;
        latLng = marker.getPosition();
    }

    public LatLng getLatLng() {
        return latLng;
    }

}
