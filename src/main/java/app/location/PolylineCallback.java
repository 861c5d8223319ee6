/*
 * Receives the collected map points of a track once loading finishes.
 */
package app.location;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface PolylineCallback {

    public void onPolylineReady(List<LatLng> points);
}
