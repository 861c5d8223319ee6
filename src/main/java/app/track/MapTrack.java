/*
 * Collects a track's bounds and its start and end marker details apart from any map view. Points
 * included in boundsBuilder make up the area returned by getBounds, and the two inner Marker
 * objects carry a title, position and snippet each.
 */
package app.track;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Holds the bounds builder and the start and end marker data of a track.
 */

public class MapTrack {
    public boolean hasBounds = false;

    public LatLngBounds.Builder boundsBuilder;
    public Marker startMarker, endMarker;
    public LatLng southWest, northEast;


    public MapTrack() {
        this.southWest = null;
        this.northEast = null;
        this.boundsBuilder = new LatLngBounds.Builder();

        this.startMarker = new Marker();
        this.endMarker = new Marker();

    }

    /**
     * LatLngBounds.Builder.build throws IllegalStateException when no point has been included yet.
     */
    public LatLngBounds getBounds() {
        return this.boundsBuilder.build();
    }


    /**
     * An inner, non-static class, so each Marker instance belongs to a MapTrack.
     */
    public class Marker {
        public String title;
        public LatLng position;
        public String snippet;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setPosition(LatLng position) {
            this.position = position;
        }

    }

    ;


} // class
