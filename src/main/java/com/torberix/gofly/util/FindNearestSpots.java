/*
 * Shows the stored flying spots as a list and as map markers around a point taken from the intent,
 * and lets the user pick one. onCreate requests the map asynchronously and starts LoadSpotsTask,
 * which queries the spots table off the UI thread and then fills the ListView and the markers. The
 * map and the query can finish in either order, so populateMarkers does nothing while the map is
 * missing, and onMapReady replays it from the adapter's cursor. Tapping a marker highlights it,
 * checks and scrolls to its list row, stores the spot id and name, and swaps the bottom text for
 * Cancel and OK buttons through showButtons.
 */
package com.torberix.gofly.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.vario.db.VarioDatabaseHelper;
import app.device.CancelClickListener;
import app.device.ConfirmClickListener;
import app.device.SpotItemClickListener;
import app.device.SpotsCursorAdapter;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torberix.gofly.beta.R;

import java.util.HashMap;

public class FindNearestSpots extends Activity implements OnMapReadyCallback {

    /**
     * Set to the running activity in onCreate. showButtons builds its buttons with it and
     * LoadSpotsTask opens the database through it, so both need onCreate to have run first.
     */
    public static Context instance;
    public GoogleMap map = null;
    /**
     * Centre of the search, read from the intent extras; it is 0 when an extra is missing.
     */
    public double latitude = 0;
    public double longitude = 0;
    public TextView bottomText;
    /**
     * Cached size of bottomText, where 0 means not measured yet. A view reports 0 until it has
     * been laid out, so several lifecycle methods retry the read.
     */
    public int bottomTextWidth=0;
    public int bottomTextHeight=0;
    public LinearLayout bottomLayout;
    public ListView listView = null;
    /**
     * Inserted directly into the ORDER BY clause of the spots query.
     */
    public String sortColumn = "name";
    public SpotsCursorAdapter adapter;
    /**
     * Maps each marker's id string to the spot's _id, taken from column 0 of the query.
     */
    public HashMap<String, Long> markerSpotIds = new HashMap<String,Long>();
    /**
     * Maps each spot marker to its cursor row, which is also its position in the ListView. The
     * highlight marker is never added here, and that is how clicks on it are told apart.
     */
    public HashMap<Marker,Integer> markerPositions = new HashMap<Marker, Integer>();
    /**
     * Stays -1 until a spot marker is tapped.
     */
    public long selectedSpotId = -1;
    public String selectedSpotName = "";
    public Marker selectedMarker = null;

    /**
     * Once bottomText is GONE the buttons are already shown, so this early return stops repeated
     * marker taps from adding more buttons.
     */
    public static void showButtons(final FindNearestSpots act) {
        if(act.bottomText.getVisibility()==View.GONE) return;

        if(act.bottomTextHeight==0){
            act.bottomTextHeight = act.bottomText.getHeight();
        }
        if(act.bottomTextWidth==0){
            act.bottomTextWidth = act.bottomText.getWidth();
        }

        // Each button gets half the text's width and its full height; for example, a bottomText
        // 800 px wide yields two 400 px buttons side by side.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(act.bottomTextWidth/2, act.bottomTextHeight);
        Button cancel = new Button(instance);
        cancel.setText("Cancel");
        cancel.setTextColor(Color.WHITE);
        cancel.setBackground(ContextCompat.getDrawable(instance, R.drawable.ripple_dark));

        cancel.setLayoutParams(params);
        cancel.setOnClickListener(new CancelClickListener(act));
        act.bottomLayout.addView(cancel,params);
        Button confirm = new Button(instance);
        confirm.setText("OK");
        confirm.setTextColor(Color.WHITE);
        confirm.setBackground(ContextCompat.getDrawable(instance, R.drawable.ripple_dark));
        confirm.setLayoutParams(params);
        confirm.setOnClickListener(new ConfirmClickListener(act));
        act.bottomLayout.addView(confirm);


        if(act.bottomTextHeight==0){
            act.bottomTextHeight = act.bottomText.getHeight();
        }
        if(act.bottomTextWidth==0){
            act.bottomTextWidth = act.bottomText.getWidth();
        }
        // The text is hidden only after its size has been read, because the button size is taken
        // from it.
        act.bottomText.setVisibility(View.GONE);
        act.bottomLayout.setVisibility(View.VISIBLE);
    }

    public void onSpotsCleared() {
    }


    public final void populateMarkers(Cursor cursor){
        // With no rows, no markers are added and no marker click listener is installed.
        if(cursor.getCount()>0){
            // The map may not be ready yet; in that case onMapReady calls this method again with
            // the adapter's cursor.
            if(map==null) return;
            markerSpotIds.clear();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Column indexes follow the SELECT in LoadSpotsTask: 0 is _id, 2 is latitude and 3
                // is longitude.
                double lat = cursor.getDouble(2);
                double lng = cursor.getDouble(3);
                MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(lat, lng));
                // An anchor of 0.5, 0.5 centres the icon on the spot instead of resting its bottom
                // edge on it.
                options.anchor(0.5F, 0.5F);
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.spot_marker));
                Marker marker = map.addMarker(options);
                markerSpotIds.put(marker.getId(), (long) cursor.getInt(0));
                markerPositions.put(marker,cursor.getPosition());
                cursor.moveToNext();
            }

            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // the highlight marker is no spot of the list
                    if (markerPositions.get(marker) == null) return true;

                    // The highlight is a default red marker (hue 0). It is created on the first
                    // tap and moved on later taps, so only one ever exists.
                    if (selectedMarker == null) {

                        MarkerOptions options = new MarkerOptions();
                        options.position(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude));
                        float alpha = 1.0f;
                        float hue = 0.0f;
                        options.alpha(alpha);
                        options.icon(BitmapDescriptorFactory.defaultMarker(hue));
                        selectedMarker = map.addMarker(options);

                    } else {
                        LatLng ll = marker.getPosition();
                        selectedMarker.setPosition(new LatLng(ll.latitude, ll.longitude));
                        selectedMarker.setVisible(true);
                    }
                    double rnd = Math.random() * 10;
                    rnd = Math.round(rnd);
                    // The stored row index is valid in the list because the adapter is built on
                    // this same cursor.
                    listView.setItemChecked(markerPositions.get(marker), true);
                    listView.smoothScrollToPosition(markerPositions.get(marker));
                    selectedSpotId = markerSpotIds.get(marker.getId());
                    // Moves the shared cursor to the tapped row and reads the name by column name
                    // rather than by index.
                    if (cursor.moveToPosition(markerPositions.get(marker))) {
                        selectedSpotName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    }
                    showButtons(FindNearestSpots.this);

                    // Returning false lets the map apply its default tap handling, which centres
                    // the camera on the marker and opens its info window.
                    return false;
                }
            });

        }
    }
    /**
     * Implementation of the OnMapReady callback.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        // Draws a 1000 metre circle around the search point with a white outline and a partly
        // transparent fill, then moves the camera there at zoom 13.
        CircleOptions options = new CircleOptions();
        options.center(new LatLng(latitude,longitude));

        float strokeWidth = 4;
        options.strokeColor(Color.parseColor("#FFFFFF"));
        options.strokeWidth(strokeWidth);
        options.fillColor(Color.parseColor("#6000CCFF"));
        float radius = 1000;
        options.radius(radius);

        this.map.addCircle(options);

        this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 13.0F));
        // spots that were loaded before the map was ready
        if (adapter != null) populateMarkers(adapter.getCursor());
    }

    /**
     * Requests the map from the map fragment.
     */
    public void setupMap() {
        // getMapAsync calls onMapReady on this activity once the map is available.
        final MapFragment mapFragment = ((MapFragment) this.getFragmentManager().findFragmentById(R.id.find_nearest_spots_map));

        mapFragment.getMapAsync(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance=this;
        setContentView(R.layout.find_nearest_spots);
        latitude = getIntent().getDoubleExtra("latitude", 0.0);
        longitude = getIntent().getDoubleExtra("longitude", 0.0);

        setupMap();
        // Before the first layout these size reads return 0, so onStart and onResume try again.
        bottomText = (TextView) findViewById(R.id.find_nearest_spots_bottom_text);
        if(bottomTextHeight==0){
            bottomTextHeight = bottomText.getHeight();
        }
        if(bottomTextWidth==0){
            bottomTextWidth = bottomText.getWidth();
        }

        bottomLayout = (LinearLayout) findViewById(R.id.find_nearest_spots_bottom_layout);
        // The query may finish before the map is ready. In that case populateMarkers returns
        // without adding markers.
        // onMapReady then adds them.
        new LoadSpotsTask().execute();




    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The map is still null if the activity is destroyed before onMapReady runs.
        if (map != null) {
            map.clear();
        }
        map = null;
        bottomLayout=null;
        listView=null;
    }

    @Override
    public  void onResume(){
        super.onResume();
        if(bottomTextHeight==0){
            bottomTextHeight = bottomText.getHeight();
        }
        if(bottomTextWidth==0){
            bottomTextWidth = bottomText.getWidth();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if(bottomTextHeight==0){
            bottomTextHeight = bottomText.getHeight();
        }
        if(bottomTextWidth==0){
            bottomTextWidth = bottomText.getWidth();
        }
    }

    /**
     * Loads the spots from the database using an AsyncTask
     */
    public class LoadSpotsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Opened in doInBackground, then handed to the adapter and to populateMarkers in
         * onPostExecute, where it stays in use as the adapter's data.
         */
        public Cursor spotCursor = null;
        public final FindNearestSpots outer = FindNearestSpots.this;

        @Override
        public Void doInBackground(Void... voids) {

            // Runs off the UI thread. With sortColumn set to "name", the statement reads SELECT
            // _id, name, latitude, longitude, description , rating, image FROM spots ORDER BY
            // name.
            SQLiteDatabase db = VarioDatabaseHelper.getInstance(FindNearestSpots.instance).getReadableDatabase();
            String sqlStatement = String.format("SELECT _id, %s, %s, %s, %s , %s, %s FROM %s ORDER BY %s",
                    "name", "latitude", "longitude", "description", "rating", "image", "spots", sortColumn);
            spotCursor = db.rawQuery(sqlStatement, null);
            // Runs the query on this background thread
            spotCursor.getCount();
            return null;
        }

        @Override
        public void onPostExecute(final Void result) {

            spotCursor.getCount();
            getParent();
            // onPostExecute runs on the UI thread, so the views can be changed here; the adapter
            // also receives the search point.
            adapter = new SpotsCursorAdapter(FindNearestSpots.this, spotCursor,
                    2, latitude, longitude);
            listView = (ListView) findViewById(R.id.find_nearest_spots_list);
            listView.setAdapter(adapter);

            // The listener is given the task itself; the task's outer field refers back to this
            // activity.
            listView.setOnItemClickListener(new SpotItemClickListener(this));

            populateMarkers(spotCursor);
        }
    }

}
