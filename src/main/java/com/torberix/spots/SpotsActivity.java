/*
 * Runs the spots screen: a two-page pager whose list page and map page are both fed from one
 * cursor over the spots table, read on a worker thread by SpotsLoadTask. The first loadTabs call
 * can come from SpotsLoadTask.onPostExecute, SpotsPagerAdapter.finishUpdate or the 701 permission
 * result, depending on which of cursor, pager or location answer is ready last; spotsCursor,
 * dataLoaded, tabsLoaded and waitingForPermission carry that state. Adding a photo runs camera or
 * picker, then onActivityResult, then a load, rebuild and save chain of tasks joined by
 * pendingImage and pendingSpotId. The options menu switches units and map type.
 */
package com.torberix.spots;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.torberix.gofly.beta.R;
import com.torberix.utils.LocaleWrapper;

import app.device.Prefs;
import app.device.RestrictionChecker;
import app.device.SpotImageLoader;
import app.vario.db.VarioDatabaseHelper;
import app.drawer.NavDrawer;
import app.drawer.NavListener;
import app.location.PermissionChecker;
import app.spots.ActionsClickListener;
import app.spots.DeleteTrackListener;
import app.spots.ItemListener;
import app.spots.NoOpClickListener;
import app.spots.PhotoInfo;
import app.spots.SpotsActionHandler;
import app.spots.SpotsAdapter;
import app.spots.SpotsFragment;
import app.spots.SpotsFragmentHolder;
import app.spots.SpotsMapFragment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Acts as the callback target for its own tasks: ImageLoadTask and ImageSaveTask hold it as an
 * ItemListener and report back through onSpotImagesLoaded and onSpotImagesSaved on the main
 * thread. Page 0 of the pager is cast to SpotsFragment and page 1 to SpotsMapFragment throughout,
 * so the page order in SpotsPagerAdapter must stay as it is.
 */
public class SpotsActivity extends AppCompatActivity implements SpotsActionHandler, ItemListener, NavListener {

    /**
     * Set first thing in onCreate. The static querySpots and querySpotImages and takeSpotPhoto
     * read it, so it is null until an instance has been created.
     */
    public static Context appContext;
    public NavDrawer drawerHelper;

    /**
     * Holds a loaded cursor when it arrives before the tabs can take it. finishUpdate and the 701
     * permission result read it, and the map tab's empty hint checks its count.
     */
    public Cursor spotsCursor = null;

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public SpotsPagerAdapter pagerAdapter;
    public AppBarLayout appBar;
    public FloatingActionButton fab;

    /**
     * True from onCreate when the location permission check fails. While true, finishUpdate does
     * not load the tabs; the 701 permission result clears it when it loads them.
     */
    public boolean waitingForPermission = false;
    /**
     * The camera's output file. It goes into the saved state, so a capture started before the
     * activity was recreated still finds its file.
     */
    public File photoFile = null;
    public String currentPhotoPath;
    public Uri photoUri;

    /**
     * Static, so it outlives one activity instance. A null value means no fix yet; loadTabs then
     * passes zero coordinates to the list adapter.
     */
    public static Location lastLocation;

    /**
     * State of the image chain in flight. addImageToSpot and saveSpotImages replace it; both
     * callbacks ignore results whose spot id does not match it, and onSpotImagesSaved sets it to
     * null when the chain ends.
     */
    public PhotoInfo pendingImage = null;
    /**
     * Minus one means the next loadTabs rebuilds the whole list. onSpotImagesSaved sets it to the
     * saved spot, so the next loadTabs updates only that row and resets it to minus one.
     */
    public int selectedSpotId = -1;
    /**
     * The spot that the next camera or picker result belongs to. It is set before each launch and
     * kept in the saved state.
     */
    public int pendingSpotId = -1;
    /**
     * Set by the first loadTabs and never cleared in this class, so finishUpdate and the 701
     * result load the tabs at most once; later loads go through SpotsLoadTask.
     */
    public boolean tabsLoaded = false;
    /** The network updates that fetchLastLocation asks for when no fix is cached; removed at destroy. */
    public LocationListener locationListener;

    /**
     * Request codes that onActivityResult matches. Capture codes read the file at
     * currentPhotoPath; picker codes read the uri from the result intent.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 325;
    private static final int REQUEST_IMAGE_CAPTURE_TO_HEADER_LIST = 323;
    private static final int REQUEST_IMAGE_CAPTURE_TO_HEADER = 324;
    private static final int REQUEST_IMAGE_PICKER = 124;
    private static final int REQUEST_IMAGE_PICKER_TO_HEADER_LIST = 125;

    /**
     * Handled like REQUEST_IMAGE_PICKER, except that the picked image is added after the header
     * instead of replacing it.
     */
    private static final int REQUEST_IMAGE_PICKER_TO_HEADER_LIST_BETA = 123;

    public SpotsActivity() {
        new Handler();
    }

    @Override
    public void shareSpot(int spotId) {
        // the list's Share: the same text as the map panel's Share
        Cursor spot = VarioDatabaseHelper.getInstance(this).getReadableDatabase().rawQuery(
                "SELECT name, latitude, longitude FROM spots WHERE _id=?", new String[]{String.valueOf(spotId)});
        // The id is bound as a query argument. When no row matches, moveToFirst is false and
        // nothing is shared; the cursor is closed in both cases.
        if (spot.moveToFirst()) {
            ActionsClickListener.share(this, SpotsMapFragment.buildShareText(spot.getString(0), new LatLng(spot.getDouble(1), spot.getDouble(2))));
        }
        spot.close();
    }

    @Override
    public void showSpotDetails(int spotId) {
        // Switches to the map page with animation first. The spot is selected only if the map
        // fragment is registered through instantiateItem; otherwise the call is skipped.
        viewPager.setCurrentItem(1, true);
        if (pagerAdapter.getFragment(1) != null)
            ((SpotsMapFragment) pagerAdapter.getFragment(1)).selectSpot(spotId);
    }


    @Override
    public void refreshSpots() {
        // Starts a new background query; the result reaches the tabs through
        // SpotsLoadTask.onPostExecute.
        loadSpots();
    }

    @Override
    public void onOptionSelected() {
        getSupportActionBar().openOptionsMenu();
    }

    @Override
    public void hideFab() {
        // Moves the fab down by twice its height. showFab moves it back to 0.
        fab.animate().translationY(fab.getHeight() * 2).setInterpolator(new AccelerateInterpolator(2)).start();
    }

    @Override
    public void showFab() {
        // Example: a 56 px fab that hideFab moved down by 112 px returns to translation 0, slowing
        // as it arrives.
        fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
    }

    @Override
    public Location getLocation() {
        // May be null until fetchLastLocation or its listener supplies a fix.
        return lastLocation;
    }

    @Override
    public void saveSpotImages(String images, int spotId) {
        // This replaces pendingImage with a new PhotoInfo for the same spot id. onSpotImagesSaved
        // later matches the save result against this object.
        pendingImage = new PhotoInfo(images, spotId);
        // Both values travel as strings; ImageSaveTask writes index 0 and parses index 1 back into
        // an int.
        String[] params = {images, String.valueOf(spotId)};
        // The callback is this activity, so onPostExecute ends in onSpotImagesSaved on the main
        // thread.
        new ImageSaveTask(getApplicationContext(), this).execute(params);
    }

    @Override
    public void onSpotRemoved(int spotId) {
        // Only asks for confirmation: YES hands the id to DeleteTrackListener and NO to
        // NoOpClickListener, so no row is removed here.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete record?");
        builder.setPositiveButton("YES", new DeleteTrackListener(this, spotId));
        builder.setNegativeButton("NO", new NoOpClickListener(this));
        builder.create().show();
    }



    @Override
    public void takeSpotPhoto(final int requestCode, int spotId) {
        PackageManager pm = appContext.getPackageManager();

        // Without a camera feature only a toast is shown and pendingSpotId stays unchanged.
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Returns right after the request. Code 501 reaches the default case of
                    // onRequestPermissionsResult, which returns, so the capture starts on the next
                    // call after the grant.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 501);
                    return;
                }
            }
            PermissionChecker permissionChecker = new PermissionChecker(this);
            // When either storage check fails, the method returns without launching anything.
            if (permissionChecker.checkReadStoragePermission() && permissionChecker.checkWriteStoragePermission()) {
                android.content.Intent takePictureIntent = new android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                // Create the File where the photo should go
                try {
                    // When this throws, the intent still starts but without EXTRA_OUTPUT, and the
                    // cleared path makes onActivityResult skip the capture branches.
                    photoFile = createImageFile();
                    currentPhotoPath = photoFile.getAbsolutePath();
                    // From Android 7 a file:// uri may not leave the app, so the camera gets the
                    // file through the app's FileProvider (res/xml/file_paths).
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(photoFile)
                            : FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile));
                } catch (IOException ex) {
                    ex.printStackTrace();
                    currentPhotoPath = null;
                    photoFile = null;
                }
                // Set before the launch so the result, even after a recreation, is tied to this
                // spot.
                pendingSpotId = spotId;
                startActivityForResult(takePictureIntent, requestCode);
            }
        } else {
            Toast.makeText(appContext, "Camera not found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates an empty jpg in the app's own pictures folder, named by the yyyyMMdd_HHmmss
     * timestamp, an underscore and the unique part createTempFile adds. It also sets
     * currentPhotoPath, which the caller sets again from the returned file. It throws when
     * external storage is not mounted or the folder cannot be made.
     */
    public final File createImageFile() throws IOException {
        // Create an image file name
        File image = null;
        String storageState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(storageState)) {// we can read and write the media
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "" + timeStamp + "_";
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // mkdirs reports failure only through its return value, so the exists check below
            // decides whether a file is created.
            if (storageDir != null) storageDir.mkdirs();

            if (storageDir != null && storageDir.exists()) {
                image = File.createTempFile(imageFileName, ".jpg", storageDir);
            }
        }

        // Without a pictures folder there is no file; the caller's IOException branch handles it.
        if (image == null) throw new IOException("no pictures folder, storage " + storageState);
        // Save a file: path for use with ACTION_VIEW intents
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Builds the two pages and keeps its own map of live fragments. FragmentPagerAdapter calls
     * getItem only when the FragmentManager has no fragment for a page; after a recreation it
     * returns the restored one, so instantiateItem is where both cases are recorded.
     */
    public class SpotsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Page position to fragment, filled in instantiateItem and emptied in destroyItem;
         * getFragment returns null for a page not currently held.
         */
        public SparseArray<Fragment> fragments = new SparseArray<>();
        /**
         * Set to true in finishUpdate only. SpotsLoadTask and the 701 result read it to know that
         * the pages exist.
         */
        public boolean dataLoaded = false;

        public SpotsPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }



        @Override
        public int getCount() {
            // Page 0 is the list and page 1 the map; the casts elsewhere depend on this order.
            return 2;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased with the default locale. A position outside 0 and 1 gets
            // null.
            Locale locale = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.spots_tab_list_name).toUpperCase(locale);
                case 1:
                    return getString(R.string.spots_tab_map_name).toUpperCase(locale);
            }
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                // The map fragment receives the application context through setContext before it
                // is returned. Every position other than 1 gets a list fragment.
                case 1: {
                    SpotsMapFragment mapFragment = new SpotsMapFragment();
                    mapFragment.setContext(SpotsActivity.this.getApplicationContext());
                    return mapFragment;
                }
            }
            //default case:

            return new SpotsFragment();
        }

        public Fragment getFragment(int pos) {
            return fragments.get(pos);
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The super call returns either a new fragment from getItem or one the FragmentManager
            // restored, so recording it here keeps getFragment valid after recreation.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Forgets the page before the super call detaches it, so getFragment does not return a
            // fragment that is being torn down.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public boolean isDataLoaded() {
            return dataLoaded;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // Runs after the pager commits its fragment transaction, so the pages exist from here
            // on. If SpotsLoadTask already stored a cursor, no permission answer is pending and no
            // tab load has happened yet, the tabs load now.
            super.finishUpdate(container);
            dataLoaded = true;
            if (!tabsLoaded && spotsCursor != null && !waitingForPermission) {
                loadTabs(spotsCursor, lastLocation);
            }
        }
    }

    public void loadSpots() {
        SpotsLoadTask spotsLoadTask = new SpotsLoadTask(this);
        // The empty array is ignored by doInBackground.
        spotsLoadTask.execute(new Void[0]);
    }

    /**
     * Pushes a cursor into both pages: first the empty label, then the list, which is either
     * patched for one row or fully rebuilt, then the map.
     */
    public void loadTabs(Cursor cursor, Location location) {
        // Example: a cursor with 3 rows hides the empty label; a null cursor or one with 0 rows
        // shows it.
        if (cursor != null && cursor.getCount() >= 1) {
            TextView emptyTextView = (TextView) findViewById(R.id.empty);
            if (emptyTextView != null)
                emptyTextView.setVisibility(View.GONE);
        } else {
            TextView emptyTextView = (TextView) findViewById(R.id.empty);
            if (emptyTextView != null)
                emptyTextView.setVisibility(View.VISIBLE);

        }
        // Set before the fragments are checked, so it is true even when neither page is registered
        // yet.
        tabsLoaded = true;

        if (pagerAdapter.getFragment(0) != null) {
            if (selectedSpotId != -1) {//we need to update only one element - the one that is selected (updated)
                SpotsFragment spotsFragment = (SpotsFragment) pagerAdapter.getFragment(0);
                // The single-row path hands the adapter the new cursor and the spot id to update,
                // then resets the id so the next load rebuilds all rows.
                int spotId = selectedSpotId;
                RecyclerView.Adapter adapter = spotsFragment.recyclerView.getAdapter();
                ((SpotsAdapter) adapter).updateCursor(cursor, spotId);
                selectedSpotId = -1;
                spotsFragment.refreshing = false;
            } else {//we need to update all
                SpotsFragment spotsFragment = (SpotsFragment) pagerAdapter.getFragment(0);
                if (spotsFragment.recyclerView.getAdapter() == null) {
                    // The location is the list's reference point; with no fix the adapter gets 0.0
                    // and 0.0 as latitude and longitude.
                    SpotsAdapter spotsAdapter = location == null
                            ? new SpotsAdapter(Objects.requireNonNull(spotsFragment.getActivity()), cursor, 0.0, 0.0, spotsFragment)
                            : new SpotsAdapter(Objects.requireNonNull(spotsFragment.getActivity()), cursor, location.getLatitude(),
                            location.getLongitude(), spotsFragment);
                    spotsFragment.recyclerView.setAdapter(spotsAdapter);
                } else {
                    SpotsAdapter spotsAdapter = (SpotsAdapter) spotsFragment.recyclerView.getAdapter();
                    // Compared by identity: the same cursor object leaves the adapter as it is. A
                    // new one replaces it, and itemCount takes the new row count.
                    if (spotsAdapter.cursor != cursor) {
                        spotsAdapter.cursor = cursor;
                        // notify observers that the whole data set changed
                        spotsAdapter.notifyDataSetChanged();
                        spotsAdapter.itemCount = spotsAdapter.cursor.getCount();
                    }
                }
                spotsFragment.recyclerView.addOnScrollListener(new SpotsFragmentHolder(spotsFragment));
                // The list fragment gets the activity's fab when it has none yet.
                if (spotsFragment.addButton == null) {
                    Activity activity = spotsFragment.getActivity();
                    spotsFragment.addButton = (FloatingActionButton) activity.findViewById(R.id.fab);
                }
                spotsFragment.refreshing = false;
            }

        }

        // The map gets the same cursor as the list and then moves to lastLocation.
        if (pagerAdapter.getFragment(1) != null) {
            ((SpotsMapFragment) pagerAdapter.getFragment(1)).setSpotsCursor(cursor);
            ((SpotsMapFragment) pagerAdapter.getFragment(1)).moveToLastLocation();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The activity's resources, and so the page titles and menu strings, come from the context
        // LocaleWrapper.wrap returns.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before fetchLastLocation, which gets the location service through appContext.
        appContext = getApplicationContext();

        setContentView(R.layout.activity_spots_bis);

        PermissionChecker permissionChecker = new PermissionChecker(this);
        // With the permission, the last fix is read now. Without it, the flag holds back the first
        // tab load until the 701 permission result arrives.
        if (permissionChecker.checkLocationPermission()) {
            fetchLastLocation();
        } else {
            waitingForPermission = true;
        }

        appBar = (AppBarLayout) findViewById(R.id.my_appbar);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        pagerAdapter = new SpotsPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // With two pages, a limit of 2 keeps both attached, so paging does not destroy either.
        viewPager.setOffscreenPageLimit(2);

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);

        // Switching to the list restores the scrolling toolbar, the fab and the drawer; switching
        // to the map pins the toolbar, hides the fab and locks the drawer.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

                switch (tab.getPosition()) {
                    case 0: {
                        AppBarLayout.LayoutParams param = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
                        // Scroll with enter-always lets the toolbar scroll away with the list and
                        // come back on any upward scroll.
                        param.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);// scroll | enter always
                        toolbar.setLayoutParams(param);

                        // yBy of minus the translation brings the view back to translation 0; for
                        // example, a translation of -40 gives yBy(40). These animators start on
                        // the next frame without start().
                        appBar.animate().yBy(-appBar.getTranslationY()).setInterpolator(new AccelerateInterpolator(2));
                        viewPager.animate().yBy(-appBar.getTranslationY()).setInterpolator(new AccelerateInterpolator(2));

                        //restore previous state, if it was changed in case #1
                        showFab();
                        //unlock the drawer again
                        drawerHelper.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        break;
                    }
                    case 1: {
                        // The hint shows only when the map has no user marker visible, or is not
                        // registered yet, and there are no spots.
                        if (pagerAdapter.getFragment(1) == null || !((SpotsMapFragment) pagerAdapter.getFragment(1)).isUserMarkerVisible()) {
                            if (spotsCursor == null || spotsCursor.getCount() < 1) {
                                Toast.makeText(getApplicationContext(), getString(R.string.click_to_add_new_spot), Toast.LENGTH_SHORT).show();
                            }
                        }

                        fab.animate().translationY(fab.getHeight() * 2).setInterpolator(new AccelerateInterpolator(2)).start();
                        // Example: with the app bar at y 0 and a 56 px toolbar, both views move up
                        // by 56 px.
                        appBar.animate().yBy(-appBar.getY() - toolbar.getHeight()).setInterpolator(new AccelerateInterpolator(2));

                        viewPager.animate().yBy(-appBar.getY() - toolbar.getHeight()).setInterpolator(new AccelerateInterpolator(2));
                        // Taken before the scroll flags change, so the pager keeps the height it
                        // had; requestLayout runs only when the height differs.
                        int tmpHeight = viewPager.getHeight();

                        AppBarLayout.LayoutParams param = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
                        param.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);//no scroll flags make the AppBar stick to the top of the view
                        toolbar.setLayoutParams(param);

                        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();

                        if (lp.height != tmpHeight) {
                            lp.height = tmpHeight;//same height as viewPager height before start
                            viewPager.requestLayout();
                        }

                        //lock the drawer closed while the map is shown
                        drawerHelper.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                        break;
                    }

                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The query runs on a worker thread; its result is posted to the main thread, so it
        // arrives only after onCreate has returned and fab and drawerHelper are set.
        loadSpots();

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the list page the fab opens the map and places the default user marker. On
                // the map page it calls shareLocation.
                if (viewPager.getCurrentItem() == 0) {// we are in List view
                    viewPager.setCurrentItem(1, true);
                    if (pagerAdapter.getFragment(1) != null)
                        ((SpotsMapFragment) pagerAdapter.getFragment(1)).placeUserMarker(null);//place default user position
                } else {// we are in map view, so the user wants to drop a marker here
                    if (pagerAdapter.getFragment(1) != null)
                        ((SpotsMapFragment) pagerAdapter.getFragment(1)).shareLocation();
                }

            }
        });

        {
            RestrictionChecker restrictionChecker = new RestrictionChecker(this);
            restrictionChecker.checkRestriction(this);

        }


        // Runs last. The tab listener uses drawerHelper when the user switches tabs; position 1 is
        // marked both in checkedPosition and through checkItem.
        drawerHelper = new NavDrawer(this);
        drawerHelper.setUp();
        drawerHelper.checkedPosition = 1;
        drawerHelper.checkItem(1);
    }


    /**
     * Takes the clicked view and reloads all spots.
     */
    public void onSpotsListButtonClick(View view) {
        refreshSpots();
    }

    public void onScaleButtonClick(View view) {
        // Forwarded only if the map page is registered; the map receives null for the view.
        if (pagerAdapter.getFragment(1) != null)
            ((SpotsMapFragment) pagerAdapter.getFragment(1)).onScaleButtonClick(null);
    }

    /**
     * Forwarded to the map page's toggleMenu.
     */
    public void onMenuMoreIconClick(View view) {
        ((SpotsMapFragment) pagerAdapter.getFragment(1)).toggleMenu();
    }

    /**
     * Tries cached fixes first and listens for updates only if none is found. Below API 23 it
     * reads the network fix when fine location is granted, else the passive fix when coarse is
     * granted. From API 23 either permission allows the network fix, and the passive provider is
     * the fallback. The listener needs coarse location; without it, a rationale dialog or a
     * request with code 702 is shown and no updates are requested.
     */
    public void fetchLastLocation() {

        LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {

            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    // getLastKnownLocation returns null when the provider has no cached fix, which
                    // leads to the fallbacks below.
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if ((lastLocation == null) && ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }
            } else { // Android 6.0 (API 23) and newer
                if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        }

        if (lastLocation == null) {
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            } else {
                PermissionChecker permissionChecker = new PermissionChecker(this);
                if (permissionChecker.checkLocationPermission()) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }
            }
        }

        if (lastLocation == null) {// no last known location, listen for updates

            // The first fix after a null location moves the map to it; later fixes only replace
            // lastLocation. The listener stays registered until onDestroy.
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (lastLocation == null) {
                        lastLocation = location;

                        if (pagerAdapter != null && pagerAdapter.getFragment(1) != null)
                            ((SpotsMapFragment) pagerAdapter.getFragment(1)).moveToLastLocation();
                    } else {
                        lastLocation = location;
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };

            PermissionChecker permissionChecker = new PermissionChecker(this);

            //we shall check for permissions first
            boolean canRequestUpdates = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // marshmallow or newer
                if (ContextCompat.checkSelfPermission(permissionChecker.activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(permissionChecker.activity,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        permissionChecker.showPermissionDialog(Manifest.permission.ACCESS_COARSE_LOCATION, 702);
                    } else {
                        ActivityCompat.requestPermissions(permissionChecker.activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                702);
                    }

                    // The 702 result case only returns, so updates begin on a later call of this
                    // method after the grant.
                    canRequestUpdates = false;
                }
            }
            // Zero minimum time and distance deliver every update the network provider sends.
            if (canRequestUpdates)
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Saves the list's scroll state, the camera file and the pending spot;
        // onRestoreInstanceState reads the same keys.
        super.onSaveInstanceState(savedInstanceState);
        Parcelable listState = null;
        RecyclerView recyclerView = ((SpotsFragment) pagerAdapter.getFragment(0)).recyclerView;
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            listState = layoutManager.onSaveInstanceState();
        }
        if (listState != null)
            savedInstanceState.putParcelable("spots_activity.recycler.layout", listState);
        // The file may be null here; a null entry restores as null.
        savedInstanceState.putSerializable("com.torberix.android.camcon.EXTRA_FILENAME", photoFile);
        savedInstanceState.putInt("spots_activity.pending_spot", pendingSpotId);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // A camera started before the recreation still writes to this file, for this spot.
        photoFile = (File) savedState.getSerializable("com.torberix.android.camcon.EXTRA_FILENAME");
        // The path is rebuilt from the file, because onActivityResult reads currentPhotoPath, not
        // photoFile.
        if (photoFile != null) currentPhotoPath = photoFile.getAbsolutePath();
        // Minus one when the key is absent.
        pendingSpotId = savedState.getInt("spots_activity.pending_spot", -1);
        Parcelable listState;
        if (savedState.containsKey("spots_activity.recycler.layout")) {
            listState = savedState.getParcelable("spots_activity.recycler.layout");
            // The list state is applied only if the list page is registered and has its
            // RecyclerView; otherwise it is dropped.
            if (pagerAdapter.getFragment(0) != null) {
                RecyclerView recyclerView = ((SpotsFragment) pagerAdapter.getFragment(0)).recyclerView;
                if (recyclerView != null) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    layoutManager.onRestoreInstanceState(listState);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning true shows the inflated menu.
        getMenuInflater().inflate(R.menu.settings_map_units, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the units dialog and the map type dialog; every other item goes to the super
        // class.
        switch (item.getItemId()) {
            case R.id.settings_units: {

                // The OK handler compares the checked label with these strings, so index 0 means
                // metric and index 1 imperial.
                final CharSequence[] items = {"Metric (m, km)", "Imperial (ft, mi)"};

                final boolean metric = Prefs.isMetricUnitsSelected(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle("Units");
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        return;
                    }
                });

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ListView lw = ((AlertDialog) dialog).getListView();
                        // The dialog opens with the current unit checked, so a position is always
                        // selected when OK is pressed.
                        Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                        // Example: metric is true and the user picks "Imperial (ft, mi)"; it
                        // equals items[1] and metric is true, so false is saved and the spots
                        // reload. Picking the current unit saves nothing.
                        if ((checkedItem.toString().equals(items[0]) && !metric)
                                || (checkedItem.toString().equals(items[1]) && metric)) {
                            //value changed, save new value
                            Prefs.setMetricUnitsSelected(!metric, getApplicationContext());
                            refreshSpots();

                        }
                    }
                });

                // Preselects the current unit; the listener is empty because the choice is read
                // only when OK is pressed.
                builder.setSingleChoiceItems(items, !metric ? 1 : 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                    }
                });
                AlertDialog dialog = builder.create();

                dialog.show();

                return true;
            }
            case R.id.settings_map: {

                // Compared with the chosen type below to decide whether to save. It comes from
                // getMapType, the map's current type.
                final int currentMapType = ((SpotsMapFragment) pagerAdapter.getFragment(1)).getMapType();

                LayoutInflater inflater = getLayoutInflater();
                final View settingsView = inflater.inflate(R.layout.settings_map,
                        (ViewGroup) findViewById(R.id.settings_map_root_element));
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2
                        .setTitle("Spots - Map Options")
                        .setView(settingsView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                int mapType = com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL;
                                RadioGroup mapTypeGroup = (RadioGroup) settingsView.findViewById(R.id.radio_group_map_type);
                                // A missing group or no checked button gives minus one, which
                                // falls to the default case and means a normal map.
                                int checkedButtonId = mapTypeGroup == null ? -1 : mapTypeGroup.getCheckedRadioButtonId();
                                switch (checkedButtonId) {
                                    case R.id.radio_basic: {
                                        mapType = com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL;
                                        break;
                                    }
                                    case R.id.radio_satellite: {
                                        mapType = com.google.android.gms.maps.GoogleMap.MAP_TYPE_SATELLITE;
                                        break;
                                    }
                                    case R.id.radio_terrain: {
                                        mapType = com.google.android.gms.maps.GoogleMap.MAP_TYPE_TERRAIN;
                                        break;
                                    }
                                    case R.id.radio_hybrid: {
                                        mapType = com.google.android.gms.maps.GoogleMap.MAP_TYPE_HYBRID;
                                        break;
                                    }
                                    default: {
                                        mapType = com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL;
                                        break;
                                    }
                                }
                                // Writes to the VarioPref preferences and updates the map only
                                // when the choice differs from the map's type.
                                if (currentMapType != mapType) {
                                    // save the map type
                                    Prefs.prefs = getApplicationContext().getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
                                    Prefs.editor = Prefs.prefs.edit();
                                    Prefs.editor.putInt(Prefs.SettingKey.mapTypeSpots.toString(), mapType);
                                    Prefs.editor.apply();
                                    //update map layer
                                    ((SpotsMapFragment) pagerAdapter.getFragment(1)).setMapType(mapType);
                                }

                                return;

                            }
                        });
                // The radio buttons are checked after show, from the stored setting. A stored
                // value not in the switch leaves none checked, so OK then means a normal map.
                builder2.show();
                int currentSetting = Prefs.getMapTypeSpots(this);
                switch (currentSetting) {
                    case com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL:
                        ((RadioButton) settingsView.findViewById(R.id.radio_basic)).setChecked(true);
                        break;
                    case com.google.android.gms.maps.GoogleMap.MAP_TYPE_HYBRID:
                        ((RadioButton) settingsView.findViewById(R.id.radio_hybrid)).setChecked(true);
                        break;
                    case com.google.android.gms.maps.GoogleMap.MAP_TYPE_SATELLITE:
                        ((RadioButton) settingsView.findViewById(R.id.radio_satellite)).setChecked(true);
                        break;
                    case com.google.android.gms.maps.GoogleMap.MAP_TYPE_TERRAIN:
                        ((RadioButton) settingsView.findViewById(R.id.radio_terrain)).setChecked(true);
                        break;

                }

                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the updates requested in fetchLastLocation; the static lastLocation keeps its last
        // value.
        super.onDestroy();
        if (locationListener != null)
            ((LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);

    }

    public void onMapRadioButtonClicked(View view) {
        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.radio_basic:
                break;
            case R.id.radio_hybrid:
                break;
            case R.id.radio_satellite:
                break;
            case R.id.radio_terrain:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only code 701 does work; 1, 702 and any other code return without action.
        switch (requestCode) {
            case 1: {
                return;
            }
            case 701: {
                // If request is cancelled, the result arrays are empty.
                if (waitingForPermission) {
                    // A cancelled request gives an empty result array, so no fix is read, but the
                    // tabs may still load below without a location.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        fetchLastLocation();
                    }
                    // Loads the tabs here only when the pager has finished an update and no load
                    // has happened yet; the flag is cleared in the same step.
                    if (pagerAdapter.dataLoaded && !tabsLoaded) {
                        waitingForPermission = false;
                        loadTabs(spotsCursor, lastLocation);
                    }

                }
                return;
            }
            case 702: {
                return;
            }

            default: {
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        // This is the path chosen when the capture was launched. It is null when createImageFile
        // failed, and the capture branches then add nothing.
        String pathToNewPhoto = currentPhotoPath;
        // Camera branches take the saved file path; picker branches take the uri from the result
        // intent. Every branch except code 222 hands the image to addImageToSpot with
        // pendingSpotId.
        if (resultCode == RESULT_OK) {
            if ((requestCode == REQUEST_IMAGE_CAPTURE_TO_HEADER)) {
                // Paths of two characters or fewer are skipped. The map is told first, then the
                // image becomes the spot's header.
                if (pathToNewPhoto != null && pathToNewPhoto.length() > 2) {
                    Uri contentUri = SpotImageLoader.getImageContentUri(this, pathToNewPhoto);

                    //first notify map to create marker, then start the add process with async task
                    ((SpotsMapFragment) pagerAdapter.getFragment(1)).onImagePicked(contentUri);

                    addImageToSpot(contentUri, pendingSpotId, true);

                }

            } else if (requestCode == REQUEST_IMAGE_CAPTURE_TO_HEADER_LIST) {
                // Unlike the header capture, a null content uri skips both the map notice and the
                // add; the photo is appended after the header.
                if (pathToNewPhoto != null && pathToNewPhoto.length() > 2) {
                    Uri contentUri = SpotImageLoader.getImageContentUri(this, pathToNewPhoto);
                    if (contentUri != null) {
                        //first notify map to create marker, then start the add process with async task
                        ((SpotsMapFragment) pagerAdapter.getFragment(1)).onImagePicked(contentUri);
                        addImageToSpot(contentUri, pendingSpotId, false);
                    }
                }
            } else if (requestCode == REQUEST_IMAGE_PICKER_TO_HEADER_LIST_BETA) {
                Uri imageUri = data.getData();
                if (imageUri != null && imageUri.toString().length() > 2) {
                    // Called before the uri is stored in the spot's image list.
                    SpotImageLoader.persistUriPermission(data, this);
                    //first notify map to create marker, then start the add process with async task
                    ((SpotsMapFragment) pagerAdapter.getFragment(1)).onImagePicked(imageUri);
                    addImageToSpot(imageUri, pendingSpotId, false);
                }

            } else if (requestCode == REQUEST_IMAGE_PICKER) {
                Uri imageUri = data.getData();
                if (imageUri != null && imageUri.toString().length() > 2) {
                    SpotImageLoader.persistUriPermission(data, this);
                    //first notify map to create marker, then start the add process with async task
                    ((SpotsMapFragment) pagerAdapter.getFragment(1)).onImagePicked(imageUri);
                    addImageToSpot(imageUri, pendingSpotId, true);
                }

            } else if (requestCode == REQUEST_IMAGE_PICKER_TO_HEADER_LIST) {
                Uri imageUri = data.getData();
                if (imageUri != null && imageUri.toString().length() > 2) {
                    // Shows the picked image as the list header at once, then stores it as the
                    // spot's header.
                    SpotImageLoader.persistUriPermission(data, this);

                    SpotsFragment spotsFragment = ((SpotsFragment) pagerAdapter.getFragment(0));
                    RecyclerView recyclerView = spotsFragment.recyclerView;

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    ((SpotsAdapter) adapter).setHeaderImage(imageUri);

                    addImageToSpot(imageUri, pendingSpotId, true);
                }

            } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
                if (pathToNewPhoto != null && pathToNewPhoto.length() > 2) {
                    // Shows the photo as the list header right away, then stores it as the spot's
                    // header image.
                    Uri imageUri = SpotImageLoader.getImageContentUri(this, currentPhotoPath);
                    SpotImageLoader.getImageContentUri(this, currentPhotoPath);

                    SpotsFragment spotsFragment = ((SpotsFragment) pagerAdapter.getFragment(0));
                    RecyclerView recyclerView = spotsFragment.recyclerView;

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    ((SpotsAdapter) adapter).setHeaderImage(imageUri);

                    addImageToSpot(imageUri, pendingSpotId, true);
                }

            } else if (requestCode == 222) {
                // Missing extras give 0.0 for latitude and longitude; the share dialog is updated
                // only if the map page is registered.
                double lat = data.getDoubleExtra("latitude", 0);
                double lon = data.getDoubleExtra("longitude", 0);
                if (pagerAdapter.getFragment(1) != null)
                    ((SpotsMapFragment) pagerAdapter.getFragment(1)).updateShareDialogLocation(new LatLng(lat, lon));

            }
        }

    }

    public void openImagePicker(int requestCode, int spotId) {
        // Set before the launch so the result belongs to this spot. Below KitKat the MediaStore
        // picker is used; from KitKat an openable image document.
        pendingSpotId = spotId;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            android.content.Intent photoPickerIntent = new android.content.Intent(android.content.Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, requestCode);
        } else {
            android.content.Intent photoPickerIntent = new android.content.Intent(android.content.Intent.ACTION_OPEN_DOCUMENT);
            photoPickerIntent.addCategory(android.content.Intent.CATEGORY_OPENABLE);
            photoPickerIntent.setType("image/*");//specify an intent for images of all types
            startActivityForResult(photoPickerIntent, requestCode);
        }
    }

    public void onSpotsMapButtonOneClick(View view) {
        //not used
    }

    public static boolean isTabsLoaded(SpotsActivity activity) {
        // Static accessor, read by SpotsLoadTask.onPostExecute.
        return activity.tabsLoaded;
    }

    @Override
    public void onSpotImagesSaved(String spotId) {

        // Example: pendingImage.spotId 7 matches the string "7" from ImageSaveTask; a result for
        // another spot leaves the chain alone.
        if (pendingImage != null && String.valueOf(pendingImage.spotId).equals(spotId)) {
            // The map panel's images string follows what is stored now, so its next Remove cuts from it.
            SpotsMapFragment map = (SpotsMapFragment) pagerAdapter.getFragment(1);
            if (map != null && map.mRowId == pendingImage.spotId) map.mGalleryString = pendingImage.text;
            pendingImage.selected = true;
            pendingImage = null;
            photoUri = null;
            // Parses back the id that ImageSaveTask formatted, so the next loadTabs updates only
            // this row.
            selectedSpotId = Integer.valueOf(spotId);
            refreshSpots();

        }
    }

    @Override
    public void onSpotImagesLoaded(String catUriToAppend, String spotId) {
        if (pendingImage != null && String.valueOf(pendingImage.spotId).equals(spotId)) {
            // Appends the stored image list to pendingImage.text. A null text becomes the literal
            // "null" through StringBuilder.
            // A spot with no photos yet (image NULL) adds nothing to the text.
            if (catUriToAppend == null) catUriToAppend = "";
            pendingImage.text = new StringBuilder().append(pendingImage.text).append(catUriToAppend).toString();
            // Hands the uri, the combined list, the spot and the header flag on to the list
            // builder.
            updateSpotImagesInDBandReplaceCursor(pendingImage.uri, pendingImage.text, pendingImage.spotId, pendingImage.flag);

        }
    }

    public void pickImageForSpot(int requestCode, int pos) {
        PermissionChecker permissionChecker = new PermissionChecker(this);
        // Nothing launches without read storage permission, and pendingSpotId then stays
        // unchanged.
        if (permissionChecker.checkReadStoragePermission()) {
            pendingSpotId = pos;
            android.content.Intent photoPickerIntent = new android.content.Intent(android.content.Intent.ACTION_OPEN_DOCUMENT);
            photoPickerIntent.addCategory(android.content.Intent.CATEGORY_OPENABLE);
            photoPickerIntent.setType("image/*");//specify an intent for images of all types
            startActivityForResult(photoPickerIntent, requestCode);
        }
    }

    /**
     * Image handling is a chain of tasks. ImageLoadTask reads the row, then onSpotImagesLoaded rebuilds
     * the list, then ImageSaveTask writes it, then onSpotImagesSaved reloads the spots. pendingImage
     * carries the state between the steps.
     */
    public void addImageToSpot(Uri imageToAddUri, int spotID, boolean useItAsHeader) {
        String msg = "in SpotsActivity, imageToAdd:" + imageToAddUri.toString() + " SpotId:" + spotID;
        // The load callback reads the uri and header flag from this object, matched by spot id.
        pendingImage = new PhotoInfo(imageToAddUri, spotID, useItAsHeader);
        ImageLoadTask imageLoadTask = new ImageLoadTask(this);
        // The Integer array becomes the varargs array itself, which is why doInBackground can cast
        // it to Integer[].
        imageLoadTask.execute(new Integer[]{spotID});

    }

    /**
     * Builds the semicolon-separated image list, whose first entry is the header, and passes it to
     * saveSpotImages. Examples with new uri U: header into "a;b" gives "U;b"; header into ";b"
     * gives "U;b"; header into "a" gives "U"; append to "a;b" gives "a;b;U"; "" becomes header and
     * gives "U"; "a;;;b" is first collapsed to "a;b".
     */
    public void updateSpotImagesInDBandReplaceCursor(Uri uri, String imageList, int spotId, boolean asHeader) {
        if (imageList != null) {
            // collapse repeated separators
            imageList = imageList.replaceAll(";;+", ";");
        }
        // A spot's first photo is stored as the list's first entry (its header), not as ";uri".
        if (imageList == null || imageList.length() == 0) asHeader = true;
        String images;
        if (asHeader) {
            // the header image is the first entry of the list
            if (imageList == null) {
                images = String.valueOf(uri);
            } else if (imageList.startsWith(";")) {
                images = String.valueOf(uri).concat(imageList);
            } else {
                int indexOf = imageList.indexOf(";");
                images = indexOf == -1 ? uri.toString() : uri.toString().concat(imageList.substring(indexOf, imageList.length()));
            }
        } else {
            images = imageList == null ? new String(";" + uri) : imageList.concat(";" + uri);
        }
        // The combined list travels through saveSpotImages. The string given there as images is
        // what ImageSaveTask writes to the image column.
        saveSpotImages(images, spotId);
    }

    /**
     * Reads one spot's image column off the main thread. The callback fires only for exactly one
     * row with two columns, so a missing spot ends the chain with pendingImage still set.
     */
    public static class ImageLoadTask extends AsyncTask {
        public Cursor cursor = null;
        public int spotId = -1;
        public ItemListener callback = null;

        public ImageLoadTask(ItemListener app) {
            callback = app;
        }


        @Override
        public Object doInBackground(Object[] spotIds) {
            spotId = ((Integer[]) spotIds)[0];
            cursor = querySpotImages(spotId);
            // getCount makes the cursor run its query here on the worker thread rather than later
            // on the main thread.
            cursor.getCount();
            cursor.moveToFirst();
            return null;
        }

        @Override
        public void onPostExecute(Object aVoid) {
            if (cursor.getCount() == 1 && cursor.getColumnCount() == 2) {
                // Column 0 is _id read as a string. onSpotImagesLoaded compares it with
                // String.valueOf(pendingImage.spotId).
                callback.onSpotImagesLoaded(cursor.getString(1), cursor.getString(0));
            }
        }

    }

    /**
     * Writes the image list into the spot's row inside a transaction, then reports the spot id on
     * the main thread.
     */
    public static class ImageSaveTask extends AsyncTask {
        public Context context;
        public int spotId = -1;
        public ItemListener callback = null;

        public ImageSaveTask(Context context, ItemListener app) {
            this.context = context;
            callback = app;
        }


        @Override
        public Object doInBackground(Object[] params) {
            // Index 1 is the id that saveSpotImages formatted from an int, so parsing it back
            // succeeds.
            spotId = Integer.parseInt(((String[]) params)[1]);
            VarioDatabaseHelper.getInstance(context).getWritableDatabase().beginTransactionNonExclusive();
            try {
                android.content.ContentValues args = new android.content.ContentValues();
                args.put("image", ((String[]) params)[0]);

                SQLiteDatabase db = VarioDatabaseHelper.getInstance(context).getWritableDatabase();
                // The update is committed only if setTransactionSuccessful is reached; an
                // exception skips it, and endTransaction in finally rolls the change back.
                int rows = db.update(
                        "spots",
                        args,
                        "_id= ?",
                        new String[]{String.valueOf(((String[]) params)[1])});
                VarioDatabaseHelper.getInstance(context).getWritableDatabase().setTransactionSuccessful();
            } finally {
                VarioDatabaseHelper.getInstance(context).getWritableDatabase().endTransaction();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object aVoid) {
            // Reports completion with the id parsed in doInBackground. onSpotImagesSaved compares it
            // as a string.
            callback.onSpotImagesSaved(String.valueOf(spotId));
        }

    }

    /**
     * Stores the cursor where finishUpdate and the 701 result look for it, and returns the same
     * cursor.
     */
    public static Cursor setSpotsCursor(SpotsActivity callback, Cursor spotsCursor) {
        callback.spotsCursor = spotsCursor;
        return spotsCursor;
    }

    /**
     * Deletes one spot off the main thread and reloads the spots afterwards.
     */
    public class SpotDeleteTask extends AsyncTask {
        public SpotDeleteTask() {
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Takes the value under itemSelected from the first ContentValues; toString turns an
            // Integer 5 into "5" for the where argument.
            String spotId = ((android.content.ContentValues[]) params)[0].get("itemSelected").toString();
            try {
                VarioDatabaseHelper.getInstance(getApplicationContext())
                        .getWritableDatabase()
                        .delete("spots",
                                "_id=?",
                                new String[]{spotId});
            } catch (Exception e) {
                // A failed delete is only printed; the helper is closed and the spots still
                // reload.
                e.printStackTrace();
            } finally {
                VarioDatabaseHelper.getInstance(getApplicationContext()).close();
            }
            return spotId;
        }

        @Override
        public void onPostExecute(Object aVoid) {
            // Reloads the whole list whether or not the delete succeeded.
            refreshSpots();
        }
    }

    /**
     * Returns every spot with columns in the order _id, name, latitude, longitude, description,
     * rating, image, sorted by name. It uses the static appContext, so it needs an activity
     * created first.
     */
    public static Cursor querySpots() {
        String sql = String.format("SELECT _id, %s, %s, %s, %s , %s, %s FROM %s ORDER BY %s",
                "name",
                "latitude",
                "longitude",
                "description",
                "rating",
                "image",
                "spots",
                "name");

        return VarioDatabaseHelper.getInstance(appContext)
                .getReadableDatabase()
                .rawQuery(sql, null);
    }

    /**
     * Selects _id and image for one spot, with the id formatted into the SQL; ImageLoadTask acts
     * only when exactly one row comes back.
     */
    public static Cursor querySpotImages(int spotId) {
        String sql = String.format("SELECT _id, %s FROM %s WHERE _id=%d",
                "image",
                "spots",
                spotId);
        return VarioDatabaseHelper.getInstance(appContext)
                .getReadableDatabase()
                .rawQuery(sql, null);

    }

    /**
     * Queries all spots on a worker thread and, on the main thread, either stores the cursor or
     * loads the tabs with it.
     */
    public class SpotsLoadTask extends AsyncTask {

        public Cursor cursor = null;

        public SpotsLoadTask(SpotsActivity app) {
        }

        @Override
        public Object doInBackground(Object[] spotIds) {

            cursor = querySpots();
            // Forces the query to run on the worker thread, before the cursor reaches the main
            // thread.
            cursor.getCount();
            return null;
        }

        @Override
        public void onPostExecute(Object aVoid) {
            // Reads the static fix again, so a fix that arrived during the query is used.
            lastLocation = getLocation();
            // There are three outcomes. Without a location, before the first tab load and while
            // the location permission is pending, the cursor is only stored (the permission result
            // loads the tabs). Once the pager has finished an update, the tabs load now. Otherwise
            // the cursor is stored for the pager callback to use.
            if (lastLocation == null && !isTabsLoaded(SpotsActivity.this) && waitingForPermission) {
                setSpotsCursor(SpotsActivity.this, cursor);
            } else if (pagerAdapter.isDataLoaded()) {
                loadTabs(cursor, lastLocation);
            } else {
                setSpotsCursor(SpotsActivity.this, cursor);
            }


        }

    }
}
