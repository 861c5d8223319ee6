package com.torberix.gofly.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import c.w.z;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.torberix.gofly.beta.R;

import d.d.a.a.h.b_2;
import d.d.a.a.h.d_2;
import d.d.a.a.h.j.f_2;
import d.d.a.a.h.j.g;

/**
 * Lets the user pick a point on a map and returns it as latitude and longitude extras with
 * RESULT_OK. Cancel finishes without setting a result, so the caller gets RESULT_CANCELED.
 */
public class GetLocationFromMap extends Activity implements d_2{
    public b_2 map=null;
    public f_2 marker = null;
    public double latitude = 0, longitude=0;
    public TextView latitudeText = null;
    public TextView longitudeText = null;

    public void loadMap() {
        // Retrieve the MapFragment and request the map.
        final MapFragment mapFragment = ((MapFragment) this.getFragmentManager().findFragmentById(R.id.get_location_map));
        mapFragment.a(GetLocationFromMap.this);
    }
    public final void updateCoordinateText(){
        String msg;
        // String.format uses the default locale, so the decimal separator may be a comma. For
        // example, 46.5 shows as "46.500000".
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
        ImageButton btn = (ImageButton) findViewById(R.id.get_location_buttonTwo);
        // The starting point is 0 when the extra is absent.
        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);

        loadMap();

    }


    public void onGetLocationCancelClick(View view) {
        GetLocationFromMap.this.finish();
    }

    public void onGetLocationOkClick(View view) {
        // The marker is set only once the map is ready. Until then, OK shows the toast instead of
        // returning a result.
        if(marker==null){
            Toast.makeText(getApplicationContext(),
                    "Point a location for a spot",
                    Toast.LENGTH_LONG).show();
        }else {
            Intent intent = new Intent();
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void a(b_2 notMap) {
        map = notMap;
        map.b(z.a(new LatLng(latitude, longitude), 13.0F));

        g spot = new g();
        final LatLng spotPos = new LatLng(latitude, longitude);

        spot.a(spotPos);
        spot.c_4 = "Spot Location ";
        spot.h = true;
        spot.n = 1.0f;
        spot.e = z.a(210.0F);
         marker = map.a(spot);
        updateCoordinateText();
        // From API 23 permissions are granted at runtime, so this call is made only when fine or
        // coarse location is granted. On earlier versions they are granted at install.
        if(Build.VERSION.SDK_INT>=23) {
            if (c.h.k.a.a(GetLocationFromMap.this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    c.h.k.a.a(GetLocationFromMap.this,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.a(true);
            }
        } else{
            map.a(true);
        }
        map.e().a(true);
        map.a(new b_2.c_2() {
            @Override
            public void a(LatLng point) {
                // A tap moves the existing marker rather than adding a second one, and the fields
                // follow the tapped point.
                if(marker==null){
                    g ps = new g();
                    LatLng spotPos = point;
                    ps.a(spotPos);
                    ps.c_4 = "Spot Location ";
                    ps.h = true;
                    ps.n = 1.0f;
                    ps.e = z.a(180.0F);
                    marker = map.a(ps);
                }else {
                    marker.a(point);
                }
                latitude = point.b;
                longitude = point.c_4;
                updateCoordinateText();
            }
        });
        map.a(new b_2.d_2() {
            // Returning false keeps the map's default marker click behaviour.
            @Override
            public boolean a(f_2 marker) {
                return false;
            }
        });
        map.a(new b_2.e_2(){
            @Override
            public void a(f_2 marker) {
                // The first two callbacks copy the marker position into the fields and the text.
                // The third leaves them unchanged.
                latitude = marker.b().b;
                longitude = marker.b().c_4;
                updateCoordinateText();
            }

            @Override
            public void b(f_2 marker) {
                latitude = marker.b().b;
                longitude = marker.b().c_4;
                updateCoordinateText();
            }

            @Override
            public void c(f_2 marker) {
            }
        });

    }

}
