/*
 * Shows the stored tracks in a RecyclerView by reading the track table joined with spots through
 * an SQL query whose ORDER BY comes from the spinner's sort mode and the ascending/descending
 * toggle. Queries run in AsyncTasks, and their cursors reach setCursorAdapter on the UI thread,
 * which installs a fresh ArchiveAdapter, restores the scroll position and re-enables sorting. The
 * spinner position and sort order are saved to the VarioPref shared preferences in onStop and read
 * back in onCreate, and the instance state Bundle also keeps the spinner and list state. A
 * per-track context menu opens a track in ResultActivity, exports it as GPX through a loader, or
 * asks before deleting it. The options menu edits the unit and map-type preferences.
 */
package com.torberix.archive;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.torberix.gofly.beta.R;
import com.torberix.result.ResultActivity;
import com.torberix.utils.LocaleWrapper;

import app.archive.ArchiveAdapter;
import app.archive.ArchiveCancelClickListener;
import app.archive.ArchiveDeleteClickListener;
import app.device.Prefs;
import app.drawer.NavDrawer;
import app.drawer.NavListener;
import app.gps.GpxExporter;
import app.loader.TrackLoaderCallbacks;
import app.location.PermissionChecker;
import app.spots.PositionListener;
import app.vario.db.VarioDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

// Lists recorded tracks, sortable by date, length, spot or distance
public class ArchiveActivity extends AppCompatActivity implements PositionListener, NavListener {
    public Toolbar toolbar;
    public Spinner navSpinner;
    public ImageView sortImage;
    public RecyclerView recyclerView;
    /**
     * Codes kept in sortMode; getOrderClause maps each one to its ORDER BY columns, and spinner
     * positions 0 to 3 map to them in this order.
     */
    public static final int SORT_DATE = 101;
    public static final int SORT_LENGTH = 102;
    public static final int SORT_SPOT = 103;
    public static final int SORT_DISTANCE = 104;
    public NavDrawer navDrawer;
    /**
     * First visible list position to scroll back to after the next adapter swap; 0 means no
     * scroll, and a new sort mode or direction resets it so the list starts at the top.
     */
    public int lastFirstVisiblePosition = 0;
    /**
     * Stays -1 until the spinner selects an item; getOrderClause treats it, like any unknown code,
     * as date order.
     */
    public int sortMode = -1;
    /**
     * 1 means ascending; every other value, including the default -1, gives descending. The value
     * is saved in onStop and read in restoreSettings.
     */
    public int order = -1;
    public boolean resumed = false;

    public String prefsName="VarioPref";
    public String logTag="Archive Act";
    /**
     * False until a cursor is installed, and cleared again by each sort toggle, so taps on the
     * sort button while a load is pending are ignored instead of flipping the order twice.
     */
    public boolean sortEnabled=false;

    /**
     * Deletes one track row by its _id off the UI thread, then re-queries the archive in the same
     * background call so the rebuilt list no longer shows the row.
     */
    public class DeleteTrackTask extends AsyncTask<ContentValues, Void, String> {
        public Cursor cursor = null;

        protected String doInBackground(ContentValues... cont) {
            ContentValues values = cont[0];
            // The row id arrives as the itemSelected entry of the first ContentValues; any further
            // varargs are not read.
            String rowId = values.get("itemSelected").toString();
            try {
                SQLiteDatabase db = VarioDatabaseHelper.getInstance(getApplicationContext()).
                        getWritableDatabase();
                db.delete("track", "_id=?", new String[]{rowId});

            } catch (Exception ex) {
                ex.printStackTrace();
            }  finally {
                VarioDatabaseHelper.getInstance(getApplicationContext()).close();
            }

            // The re-query runs whether the delete succeeded or threw, so the list is refreshed
            // either way.
            cursor = ArchiveActivity.queryArchive(ArchiveActivity.this);
            // getCount makes the cursor run its query now, on this background thread, rather than
            // lazily on the UI thread when the adapter first reads it.
            cursor.getCount();

            return rowId;
        }


        public void onPostExecute(String rowId) {
            // The new cursor replaces the old one, whose rows still include the deleted track.
            setCursorAdapter(cursor);
        }

    }


    /**
     * Static, but it reads the sort state from the given activity. Example: with sortMode
     * SORT_SPOT and order 1, the query ends in ORDER BY name ASC , date ASC ; with the defaults it
     * ends in ORDER BY date DESC . The LEFT OUTER JOIN keeps tracks that have no matching spot,
     * and their name column is NULL.
     */
    public static Cursor queryArchive(ArchiveActivity archiveActivity) {
        SQLiteDatabase db = VarioDatabaseHelper.getInstance(archiveActivity.getApplicationContext()).
                getReadableDatabase();
        String query = String.format("SELECT track._id, %s, %s, %s, %s FROM %s" +
                        " LEFT OUTER JOIN %s ON %s = %s ORDER BY %s",
                "date", "length", "name",
                "distance", "track",
                "spots", "spots._id",
                "track.spot_id", archiveActivity.getOrderClause());

        return db.rawQuery(query, null);
    }

    /**
     * Spot order adds date as a tie-breaker, so tracks at the same spot stay in date order. The
     * direction suffix carries its own spaces, so the pieces join without extra separators.
     */
    public String getOrderClause() {
        String orderClause =  "";
        String sortDirection = getSortDirection();
        switch (sortMode) {
            case ArchiveActivity.SORT_DATE  : orderClause = "date" + sortDirection;
                break;
            case ArchiveActivity.SORT_LENGTH  : orderClause = "length" + sortDirection;
                break;
            case ArchiveActivity.SORT_SPOT : orderClause = "name" + sortDirection
                    + "," + "date" + sortDirection;
                break;
            case ArchiveActivity.SORT_DISTANCE  : orderClause = "distance" + sortDirection;
                break;
            default:  orderClause = "date" + sortDirection;
        }

        return orderClause;
    }

    public String getSortDirection() {
        String sortDirection= " DESC ";
        if (order== 1) {
            sortDirection= " ASC ";
        }
        return sortDirection;
    }

    /**
     * Runs queryArchive with the current sort state on a background thread and passes the cursor
     * to setCursorAdapter on the UI thread; each loadTracks call starts a new task.
     */
    public class LoadCursorTask extends AsyncTask<Void, Void, Void> {
        public Cursor cursor = null;

        protected Void doInBackground(Void... voids) {
            cursor = ArchiveActivity.queryArchive(ArchiveActivity.this);
            // As in DeleteTrackTask, this forces the query to run before the cursor leaves the
            // background thread.
            cursor.getCount();
            return null;
        }
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onPostExecute(Void result) {
            setCursorAdapter(cursor);
        }
    }


    public void loadTracks() {
        new LoadCursorTask().execute();
    }

    /**
     * Must run after sortImage and navSpinner are found; onCreate calls it before the selection
     * listener is attached. An ascending order turns the arrow 180 degrees, which matches the
     * state that onSortButtonClick's animation leaves.
     */
    public void restoreSettings() {
        SharedPreferences settings = getSharedPreferences(prefsName, MODE_PRIVATE);

        order=settings.getInt("order", -1);
        if (order==1) {
            sortImage.setRotationX(180);
        }

        int spinnerItem=settings.getInt("spinnerItem", 0);
        navSpinner.setSelection(spinnerItem);

    }

    /**
     * The activity's base context is the one LocaleWrapper.wrap returns, so resource lookups go
     * through that wrapped context.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    /**
     * NavListener callback that opens the action bar's options menu, the one built in
     * onCreateOptionsMenu.
     */
    @Override
    public void onOptionSelected() {
        getSupportActionBar().openOptionsMenu();
    }

    public void onMapRadioButtonClicked(View view) {
    }

    /**
     * Builds the spinner's closed view and its dropdown rows from one list of option labels, with
     * the prefixes "by " and "sort by ".
     */
    public class SortOrderAdapter extends BaseAdapter {
        public List<String> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view may have been inflated from the dropdown layout, so its tag decides
            // reuse; any view not tagged NON_DROPDOWN is replaced by a fresh inflation.
            if (convertView == null || !convertView.getTag().toString().equals("NON_DROPDOWN")) {
                convertView = getLayoutInflater().inflate(
                        R.layout.toolbar_spinner_item_archive,
                        parent, false);
                convertView.setTag("NON_DROPDOWN");
            }

            ((TextView) convertView.findViewById(R.id.text1)).setText("by "+itemText(position));
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null || !convertView.getTag().toString().equals("DROPDOWN")) {
                convertView = getLayoutInflater().inflate(
                        R.layout.toolbar_spinner_item_dropdown,
                        parent, false);
                convertView.setTag("DROPDOWN");
            }

            ((TextView) convertView.findViewById(R.id.text1)).setText(
                    "sort by "+itemText(position));
            return convertView;
        }

        /**
         * Returns an empty string for a position outside the list instead of throwing.
         */
        public final String itemText(int position) {
            return (position >= 0 && position < items.size()) ? items.get(position) : "";
        }

    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_archive);
        sortImage = (ImageView) findViewById(R.id.image_sort);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The order of these labels fixes the spinner positions used by the listener below: 0
        // date, 1 length, 2 spot, 3 distance.
        List<String> sortOrderOptions = new ArrayList<>();
        sortOrderOptions.add(getString(R.string.spinner_order_date));
        sortOrderOptions.add(getString(R.string.spinner_order_length));
        sortOrderOptions.add(getString(R.string.spinner_order_spot));
        sortOrderOptions.add(getString(R.string.spinner_order_distance));

        SortOrderAdapter sortOrderAdapter = new SortOrderAdapter();
        sortOrderAdapter.items.addAll(sortOrderOptions);

        navSpinner = (Spinner) findViewById(R.id.spinner_nav);
        navSpinner.setAdapter(sortOrderAdapter);

        restoreSettings();

        navSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // A new sort mode starts the list from the top.
                lastFirstVisiblePosition=0;
                // A position outside 0 to 3 leaves sortMode unchanged, but the list still reloads.
                switch (position) {
                    case 0 :  sortMode=SORT_DATE;
                        break;
                    case 1 : sortMode=SORT_LENGTH;
                        break;
                    case 2 : sortMode=SORT_SPOT;
                        break;
                    case 3: sortMode=SORT_DISTANCE;
                        break;
                }

                loadTracks();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
                ArchiveActivity.this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The context menu handler below reads each menu item's id as the track row id.
        registerForContextMenu(recyclerView);

        Button archiveButton=(Button)findViewById(R.id.archiveButton);
        archiveButton.setVisibility(View.INVISIBLE);

        navDrawer = new NavDrawer(this);
        navDrawer.setUp();
        // checkedPosition and checkItem both get drawer position 2 for this screen.
        navDrawer.checkedPosition = 2;
        navDrawer.checkItem(2);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll position so that setCursorAdapter can scroll back to it after the list
        // is rebuilt on resume.
        lastFirstVisiblePosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // These keys match the ones written in onSaveInstanceState.
        if (savedInstanceState.containsKey("selected_navigation_item")) {
            navSpinner.setSelection(savedInstanceState.getInt("selected_navigation_item"));
        }
        if (savedInstanceState.containsKey("archive_activity.recycler.layout")) {
            Parcelable recyclerViewState = savedInstanceState.getParcelable("archive_activity.recycler.layout");
            // The layout manager restores the saved scroll state itself.
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Writes the spinner position and sort direction that restoreSettings reads in the next
        // onCreate; commit writes synchronously before it returns.
        SharedPreferences.Editor settings=getSharedPreferences(prefsName, MODE_PRIVATE).edit();
        settings.putInt("spinnerItem", navSpinner.getSelectedItemPosition());
        settings.putInt("order", order);
        settings.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Captured at start, before onResume reloads the list, from the layout manager that still
        // holds the previous adapter's position.
        lastFirstVisiblePosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume follows onCreate, where the spinner selection already loads the tracks
        if (!resumed)  {
           resumed=true;
        } else {
            loadTracks();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Alongside the preferences, the Bundle keeps the spinner position and the layout
        // manager's scroll state for onRestoreInstanceState.
        int navigate = navSpinner.getSelectedItemPosition();
        outState.putInt("selected_navigation_item", navigate);
        Parcelable recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
        outState.putParcelable("archive_activity.recycler.layout", recyclerViewState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPositionChanged( int itemId, int count) {

        int rowID=itemId;

        Intent trackIntent = new Intent(getApplicationContext(), ResultActivity.class);
        trackIntent.putExtra("rowID", rowID);
        startActivity(trackIntent);

    }

    /**
     * Does nothing while sortEnabled is false. Otherwise it flips order between 1 and -1, so -1
     * (descending) becomes 1 (ascending), turns the arrow by 180 degrees over 300 ms, and reloads
     * from the top.
     */
    public void onSortButtonClick(View view) {
        if (sortEnabled==true) {
            sortEnabled=false;
            if (order==1) {
                order=-1;
            } else {
                order=1;
            }
            lastFirstVisiblePosition=0;
            sortImage.animate().rotationXBy(180).setDuration(300).start();
            loadTracks();
        }
    }

    /**
     * Called on the UI thread by both tasks. A new ArchiveAdapter is built for each cursor instead
     * of swapping the cursor into the old adapter; the method then scrolls to the saved position,
     * if any, and re-enables the sort button.
     */
    public void setCursorAdapter(Cursor cursor) {

        ArchiveAdapter adapter= new ArchiveAdapter(this, cursor);
        recyclerView.setAdapter(adapter);

        if (lastFirstVisiblePosition != 0) {
            ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPosition(lastFirstVisiblePosition);
        }
         sortEnabled=true;

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

            // The action is chosen by comparing the item title with localized strings, and each
            // branch treats the item id as the track row id.
            if (item.getTitle().equals(getString(R.string.open))) {
                int rowID= item.getItemId();

                Intent trackIntent = new Intent(getApplicationContext(), ResultActivity.class);
                trackIntent.putExtra("rowID", rowID);
                startActivity(trackIntent);
            } else if (item.getTitle().equals(getString(R.string.save_as_gpx))) {

                int rowID= item.getItemId();

                PermissionChecker permissionChecker=new PermissionChecker(this);
                // Below Android M, storage permission is granted at install time, so the runtime
                // check applies only on newer versions.
                if ( (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (permissionChecker.checkWriteStoragePermission()))  {

                    GpxExporter gpxExporter=new GpxExporter(ArchiveActivity.this);

                    TrackLoaderCallbacks loaderCallbacks = new TrackLoaderCallbacks(gpxExporter.activity,
                            rowID, gpxExporter);
                    // Id 2 names this loader within the activity's LoaderManager.
                    // The loader of an earlier export goes first, so this track's points are loaded.
                    gpxExporter.activity.getLoaderManager().destroyLoader(2);
                    gpxExporter.activity.getLoaderManager().initLoader(2, null, loaderCallbacks);
                }

            } else if (item.getTitle().equals(getString(R.string.delete))) {

                 final long rowID= item.getItemId();

                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle( "Delete record?");

                // The row id goes to ArchiveDeleteClickListener; this method itself deletes
                // nothing.
                builder.setPositiveButton("YES", new ArchiveDeleteClickListener(this, rowID));

                builder.setNegativeButton("NO", new ArchiveCancelClickListener(this));
                builder.create().show();

            } else {
                // A title matching none of the three goes to the superclass; the matched ones
                // return true as handled.
                return super.onContextItemSelected(item);
            }

        return true;
    }

    /**
     * Inside one transaction on the writable database, it steps through the table list and the
     * spots column list, closing each cursor, then opens the options menu. The button wired to it
     * is hidden in onCreate.
     */
    public void onArchiveButtonClick(View view) {

        SQLiteDatabase sql= VarioDatabaseHelper.getInstance(getApplicationContext()).
                getWritableDatabase();
        sql.beginTransaction();

        try {

        String query = "SELECT name FROM sqlite_master WHERE type='table'";
        Cursor cursor=  VarioDatabaseHelper.getInstance(getApplicationContext()).
                    getWritableDatabase().rawQuery(query, null);

            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    cursor.moveToNext();
                }
            }
            cursor.close();

            String columnsQuery = "PRAGMA table_info(spots)";
            Cursor columnsCursor=  VarioDatabaseHelper.getInstance(getApplicationContext()).
                    getWritableDatabase().rawQuery(columnsQuery, null);
            if (columnsCursor.moveToFirst()) {
                do {
                } while (columnsCursor.moveToNext());
            }
            columnsCursor.close();

           sql.setTransactionSuccessful();
           } finally {
               // endTransaction in finally ends the transaction even if a query throws, and it
               // commits only when setTransactionSuccessful was reached.
               sql.endTransaction();
           }

        openOptionsMenu();
    }

    public void onBackArrowClicked(View view) {
        onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings_map_units, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.settings_units) {
            // Index 0 is metric and 1 is imperial; setSingleChoiceItems below pre-checks 0 when
            // metric units are set and 1 otherwise.
            final CharSequence[] units = {"Metric (m, km)", "Imperial (ft, mi)"};
            final boolean metric = Prefs.isMetricUnitsSelected(this);

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle( "Units");



            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                    dialog.dismiss();

                }

            });


            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                    ListView listView = ((AlertDialog) dialog).getListView();
                    // The choice is taken from the dialog's list view at the moment OK is pressed.
                    Object checkedItemText = listView.getAdapter().getItem(listView.getCheckedItemPosition());
                    // Save only when the selection differs from the current setting
                    if ((checkedItemText.toString().equals(units[0])&&(!metric))
                            ||(checkedItemText.toString().equals(units[1])&&(metric))) {

                        // Example: metric is true and Imperial is checked, so the second test
                        // holds and false is stored; the track list is reloaded after the change.
                        Prefs.setMetricUnitsSelected(!metric, getApplicationContext());

                        loadTracks();
                    }

                }
            });

            // Checking an entry only moves the mark in the list; the OK handler above reads the
            // choice.
            builder.setSingleChoiceItems(units, !metric ? 1 : 0, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                }


            });
            builder.create().show();
        } else if (id == R.id.settings_map) {

            // Captured before the dialog opens, so the OK handler compares the new choice against
            // the setting as it was then.
            final int mapType=Prefs.getMapTypeResult(this);

            final View mapView = getLayoutInflater().inflate(R.layout.settings_map,
                    (ViewGroup) findViewById(R.id.settings_map_root_element));


            final AlertDialog.Builder builder= new AlertDialog.Builder(this);
            builder.setTitle("Spots - Map Options")
                    .setView(mapView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int radioButtonID=-1;
                            // Map types are 1 basic, 2 satellite, 3 terrain and 4 hybrid; when no
                            // button is checked, the result stays 1.
                            int result = 1;

                            RadioGroup radioGroup = (RadioGroup) mapView.findViewById(R.id.radio_group_map_type);
                            if (radioGroup!=null) {
                                radioButtonID = radioGroup.getCheckedRadioButtonId();
                            }

                            if (radioButtonID == R.id.radio_basic) {
                                result= 1;
                            } else if (radioButtonID == R.id.radio_satellite) {
                                result= 2;
                            } else if (radioButtonID == R.id.radio_terrain) {
                                result= 3;
                            } else if (radioButtonID == R.id.radio_hybrid) {
                                result= 4;
                            }

                            // Only a changed choice is written to Prefs.
                            if (mapType!= result) {
                                Prefs.setMapTypeResult(result, getApplicationContext());
                            }

                        }
                    });
            builder.show();


            // The radio button for the saved type is checked after the dialog is shown; a stored
            // value outside 1 to 4 leaves none checked.
            switch (mapType) {
                case 1 : ((RadioButton)mapView.findViewById(R.id.radio_basic)).setChecked(true);
                    break;
                case 2 : ((RadioButton)mapView.findViewById(R.id.radio_satellite)).setChecked(true);
                    break;
                case 3 : ((RadioButton)mapView.findViewById(R.id.radio_terrain)).setChecked(true);
                    break;
                case 4 : ((RadioButton)mapView.findViewById(R.id.radio_hybrid)).setChecked(true);
                    break;

            }

            // Only the map branch returns here; the units branch shows its dialog and then falls
            // through to the superclass call below.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
