/*
 * Lets the user pick a location on a map and returns it to the calling activity. The starting
 * point comes from the latitude and longitude extras. onMapReady centres the map there and drops a
 * draggable marker. Map clicks and marker drags move the pick and update the coordinate fields and
 * their labels. The OK handler returns those fields in a RESULT_OK intent under the same extra
 * names, while Cancel finishes without setting a result.
 */
package com.torberix.gofly.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torberix.gofly.beta.R;

public class GetLocationFromMap extends Activity implements OnMapReadyCallback{
    /**
     * Available only after onMapReady, which also attaches the click and drag listeners.
     */
    public GoogleMap map=null;
    public Marker marker = null;
    /**
     * The current pick, shown in the labels and returned by the OK handler; it is 0 when an extra
     * is missing.
     */
    public double latitude = 0, longitude=0;
    public TextView latitudeText = null;
    public TextView longitudeText = null;

    public void loadMap() {
        // Retrieve the MapFragment and request the map.
        final MapFragment mapFragment = ((MapFragment) this.getFragmentManager().findFragmentById(R.id.get_location_map));
        mapFragment.getMapAsync(GetLocationFromMap.this);
    }
    /**
     * Formats to six decimals; for example, a latitude of 47.1234567 shows as "Latitude:
     * 47.123457".
     */
    public final void updateCoordinateText(){
        String msg;
        msg = new StringBuilder("Latitude: ").append(String.format("%.6f",latitude)).toString();
        latitudeText.setText(msg);
        msg = new StringBuilder("Longitude: ").append(String.format("%.6f",longitude)).toString();
        longitudeText.setText(msg);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_location);
        latitudeText = (TextView) findViewById(R.id.get_location_textLat);
        longitudeText = (TextView) findViewById(R.id.get_location_textLng);;
        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);

        loadMap();

    }


    public void onGetLocationCancelClick(View view) {
        GetLocationFromMap.this.finish();
    }

    public void onGetLocationOkClick(View view) {
        // The marker is created in onMapReady, so tapping OK before the map is ready shows a toast
        // instead of returning a point.
        if(marker==null){
            Toast.makeText(getApplicationContext(),
                    "Point a location for a spot",
                    Toast.LENGTH_LONG).show();
        }else {
            Intent intent = new Intent();
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
            // The caller reads the result from the same "latitude" and "longitude" keys it sent
            // in.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 13.0F));

        MarkerOptions spot = new MarkerOptions();
        final LatLng spotPos = new LatLng(latitude, longitude);

        spot.position(spotPos);
        spot.title("Spot Location ");
        spot.draggable(true);
        spot.alpha(1.0f);
        // The starting marker uses hue 210.
        spot.icon(BitmapDescriptorFactory.defaultMarker(210.0F));
         marker = map.addMarker(spot);
        updateCoordinateText();
        // From API 23 the location permissions are granted at runtime, so the my-location layer is
        // turned on only if fine or coarse access was granted. Older versions grant these
        // permissions at install.
        if(Build.VERSION.SDK_INT>=23) {
            if (ContextCompat.checkSelfPermission(GetLocationFromMap.this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(GetLocationFromMap.this,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
            }
        } else{
            map.setMyLocationEnabled(true);
        }
        map.getUiSettings().setZoomControlsEnabled(true);
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // A marker is created only if none exists; otherwise the existing marker is moved,
                // so the map shows a single pick.
                if(marker==null){
                    MarkerOptions options = new MarkerOptions();
                    options.position(point);
                    options.title("Spot Location ");
                    options.draggable(true);
                    options.alpha(1.0f);
                    options.icon(BitmapDescriptorFactory.defaultMarker(180.0F));
                    marker = map.addMarker(options);
                }else {
                    marker.setPosition(point);
                }
                latitude = point.latitude;
                longitude = point.longitude;
                updateCoordinateText();
            }
        });
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            // Returning false keeps the map's default marker click behaviour.
            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }
        });
        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener(){
            @Override
            public void onMarkerDragStart(Marker marker) {
                // The drag start and every drag step copy the marker's position. The final
                // position is therefore already stored when the drag ends, and onMarkerDragEnd has
                // nothing left to do.
                latitude = marker.getPosition().latitude;
                longitude = marker.getPosition().longitude;
                updateCoordinateText();
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                latitude = marker.getPosition().latitude;
                longitude = marker.getPosition().longitude;
                updateCoordinateText();
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
            }
        });

    }

}
