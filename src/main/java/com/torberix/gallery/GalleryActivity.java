/*
 * Shows the images attached to each stored spot in a swipeable pager, with a toolbar spinner for
 * picking the spot. On create, a background task reads every row of the spots table into the spot
 * list and name array and turns the intent's row id into a spinner position. When the task
 * finishes, the spinner is set up, and its selection listener parses the spot's image text into
 * pager items and refreshes the share intent. Adding and deleting photos go through PhotoPicker,
 * which reports back through onImageReady so the selected spot and the pager are rebuilt. A search
 * mode swaps the spinner for an autocomplete field over the spot names.
 */
package com.torberix.gallery;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.internal.view.SupportMenuItem;
import androidx.viewpager.widget.ViewPager;

import com.torberix.utils.LocaleWrapper;

import com.torberix.gofly.beta.R;

import app.gallery.GalleryAutocompleteItemClickListener;
import app.gallery.GalleryFocusChangeListener;
import app.gallery.GalleryItem;
import app.gallery.GalleryListener;
import app.gallery.GalleryPagerAdapter;
import app.gallery.GallerySpot;
import app.gallery.DepthPageTransformer;
import app.gallery.GallerySpinnerAdapter;
import app.device.NoOpClickListener;
import app.device.PhotoPicker;
import app.device.RemoveImageListener;
import app.device.SpotImageLoader;
import app.location.PermissionChecker;
import app.vario.db.VarioDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself as the listener to the pager adapter and the photo picker; onImageReady and
 * logStatus are its listener callbacks.
 */
public class GalleryActivity extends AppCompatActivity implements GalleryListener {


    public ViewPager viewPager;
    public GalleryPagerAdapter pagerAdapter;
    public Spinner spinner;
    /**
     * Last MotionEvent action seen by the pager's touch listener.
     */
    public int touchAction;

    /**
     * True while the toolbar shows the autocomplete field instead of the spinner;
     * onCreateOptionsMenu then inflates no menu.
     */
    public boolean searchMode = false;

    public Toolbar toolbar;
    public ShareActionProvider shareProvider;

    public AutoCompleteTextView autocompleteText;
    public ImageButton autocompleteDeleteButton;
    /**
     * Spot names in database order, filled by SpotLoaderTask; they feed the autocomplete adapter,
     * so they are null until the task has run.
     */
    public String[] spotNames;
    /**
     * Name that selectSpotByName matches against the spinner titles.
     */
    public String spotName = "";

    /**
     * Created only when the add-photo item is chosen with both storage permissions;
     * onActivityResult forwards results to it only once it is set.
     */
    public PhotoPicker photoManager = null;

    public String logTag = "GalleryAct";
    public TextView emptyView;
    public Intent shareIntent = new Intent(Intent.ACTION_SEND);
    /**
     * Pager items for the selected spot; loadImagesForSpot clears and refills this same list and
     * builds a new adapter over it.
     */
    public List<GalleryItem> imageItems = new ArrayList<>();
    /**
     * Spot row id from the launching intent, or -1; SpotLoaderTask turns it into the first spinner
     * position.
     */
    public int rowId = -1;
    /**
     * Uri text of an image to show once the spot's images load; it is cleared when matched, and
     * values of 3 characters or fewer are not searched for.
     */
    public String moveToUri = "";
    /**
     * Page index from the intent; loadImagesForSpot uses it once if it is in range, then resets it
     * to -1.
     */
    public int startImagePosition = -1;
    /**
     * Page to restore on reload; loadImagesForSpot resets it to 0 at its end, so it only carries
     * over when set just before a reload, as onImageReady does.
     */
    public int activePagePosition = -1;

    /**
     * While true, onCreate loads the spots from the database; setupSpinner clears it once a
     * spinner exists.
     */
    public boolean needsSpotLoad = true;

    public List<GallerySpot> spots = new ArrayList<>();
    public GallerySpinnerAdapter spinnerAdapter;
    /**
     * Spinner position to select, or the last one selected; -1 means none. It is set by the loader
     * from rowId, by the selection listener and by the name search.
     */
    public int activeSpinnerPosition = -1;

    /**
     * Used to remove pending hideToolbarRunnable callbacks when the toolbar is touched or a menu
     * item is chosen.
     */
    public Handler handler = new Handler();

    @Override
    public void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleWrapper before the activity uses it, so its
        // resources resolve through the wrapped context.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    public boolean dispatchTouchEvent(MotionEvent motionEvent) {

        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Position of the last ACTION_DOWN on the pager, truncated to whole pixels; it is compared on
     * ACTION_UP to tell a tap from a swipe.
     */
    public int downY = -1;
    public int downX = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_slide_new);

        // Bind the views.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toolbar's up arrow behaves like the back button.
                    GalleryActivity.this.onBackPressed();
                }
            });
        }

        emptyView = (TextView) findViewById(R.id.empty_tv);

        shareIntent.setType("text/plain");

        PermissionChecker checker = new PermissionChecker(this);
        checker.checkReadStoragePermission();


        // Instantiate a ViewPager and a PagerAdapter.
        viewPager = (ViewPager) findViewById(R.id.pager);

        // The true flag makes the pager draw its pages in reverse order while DepthPageTransformer
        // animates them.
        viewPager.setPageTransformer(true, new DepthPageTransformer());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once a swipe settles, the share intent is rebuilt so it refers to the image now
                // on screen.
                if (state
                        == ViewPager.SCROLL_STATE_IDLE) {
                    // With no selection the position is -1, and buildShareIntent would have no
                    // spot title to read.
                    if (spinner.getSelectedItemPosition() > -1) {
                        pushShareIntent(buildShareIntent());
                    }
                }
            }
        });

        rowId = getIntent().getIntExtra("rowID", -1);
        // The image hints are read only when a spot row was passed in.
        if (rowId > -1) {
            moveToUri = getIntent().getStringExtra("imageUri");
            startImagePosition = getIntent().getIntExtra("imagePosition", -1);

        }

        String stringListImages = getIntent().getStringExtra("stringImages");
        if (stringListImages != null) {
            stringListImages.length();
        }
        if (spinner == null) {
            spinner = (Spinner) findViewById(R.id.toolbar_spinner);
        }
        // The spots are read off the main thread; setupSpinner then runs from onPostExecute.
        if (needsSpotLoad) {
            SpotLoaderTask task = new SpotLoaderTask();
            task.execute();
        } else {
            setupSpinner();
        }

        RelativeLayout layout = findViewById(R.id.gallery_rel_lay);
        layout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the default handling.
                return false;
            }
        });

        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A short tap without movement toggles the toolbar
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Limits are 200 ms and 50 px per axis. For example, a down at (100,100) and
                    // an up at (130,140) after 150 ms toggles; the same up after 250 ms, or an up
                    // at (160,100), does not.
                    if (event.getEventTime() - event.getDownTime() < 200) {
                        if (Math.abs(event.getY() - downY) < 50 && Math.abs(event.getX() - downX) < 50) {
                            toggleToolbarVisibility();
                        }
                    }
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                }

                touchAction = event.getAction();
                // Returning false lets the pager still handle the event and scroll.
                return false;
            }
        });

        toolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the toolbar cancels a pending auto-hide.
                handler.removeCallbacks(hideToolbarRunnable);
                return false;
            }
        });
        // Dim the system bars
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    public Runnable hideToolbarRunnable = new Runnable() {
        @Override
        public void run() {
            // Hides only a fully shown toolbar; moving it up by its bottom edge puts it fully
            // above the top.
            if (toolbar.getTranslationY() == 0) {
                toolbar.animate().translationY(-toolbar.getBottom()).setInterpolator(new AccelerateInterpolator()).start();
            }
        }
    };

    /**
     * Acts only at rest: fully shown (translation 0) slides up, fully hidden (translation minus
     * bottom) slides back. Mid-animation the translation lies between these, and the call does
     * nothing.
     */
    public final void toggleToolbarVisibility() {
        if (getSupportActionBar() == null) {
            return;
        }

        if (toolbar.getTranslationY() == 0) {
            toolbar.animate().translationY(-toolbar.getBottom()).setInterpolator(new AccelerateInterpolator()).start();
        } else if (toolbar.getTranslationY() == -toolbar.getBottom()) {
            toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    /**
     * Runs once the spots are loaded and builds the adapter over the shared spots list. It then
     * applies the position found from rowId.
     */
    public final void setupSpinner() {

        spinnerAdapter = new GallerySpinnerAdapter(spots, this);

        if (spinner != null) {

            spinner.setAdapter(spinnerAdapter);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // The selected view's tag is read as the spot's image text. A missing tag, or
                    // one of 1 character or fewer, counts as no images: the empty view shows, the
                    // pager is emptied and the share intent is removed.
                    if (selectedItemView != null) {
                        if (selectedItemView.getTag() != null) {
                            if (selectedItemView.getTag().toString().length() > 1) {
                                String spotImages = selectedItemView.getTag().toString();

                                emptyView.setVisibility(View.GONE);


                                loadImagesForSpot(spotImages);
                                Intent shareIntent = buildShareIntent();
                                pushShareIntent(shareIntent);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);


                                loadImagesForSpot("");
                                pushShareIntent(null);
                            }
                        } else {
                            emptyView.setVisibility(View.VISIBLE);


                            loadImagesForSpot("");
                            pushShareIntent(null);
                        }
                    }
                    // The position is recorded even when the view is null.
                    activeSpinnerPosition = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
            applySpinnerSelection();
            needsSpotLoad = false;
        }
    }

    /**
     * Moves the spinner to activeSpinnerPosition unless it is already there or is negative. A
     * position past the end is clamped and stored back; for example, 7 with 5 spots selects and
     * stores 4.
     */
    public final void applySpinnerSelection() {
        if (activeSpinnerPosition == spinner.getSelectedItemPosition()) {
            return;
        }

        if (activeSpinnerPosition < 0) {
            return;
        }

        if (activeSpinnerPosition >= spinnerAdapter.getCount()) {
            activeSpinnerPosition = spinnerAdapter.getCount() - 1;
            spinner.setSelection(activeSpinnerPosition, true);
        } else {
            spinner.setSelection(activeSpinnerPosition, true);
        }
    }

    /**
     * Parses the image text into uris and rebuilds the pager. The page is chosen in this order:
     * the intent's start position if in range, else the page whose uri text equals moveToUri, else
     * activePagePosition clamped to the last page.
     */
    public void loadImagesForSpot(String imagesCsv) {

        List<Uri> imageUriList = SpotImageLoader.parseUriList(imagesCsv, true);

        // Even with no images a new adapter is set, so pages of the previous spot disappear.
        if (imageUriList.size() < 1) {
            imageItems.clear();
            pagerAdapter = new GalleryPagerAdapter(getApplicationContext(), imageItems, this);
            viewPager.setAdapter(pagerAdapter);
            return;
        }

        imageItems.clear();
        for (int i = 0; i < imageUriList.size(); i++) {
            GalleryItem item = new GalleryItem();
            item.uri = imageUriList.get(i);
            imageItems.add(item);
        }
        pagerAdapter = new GalleryPagerAdapter(getApplicationContext(), imageItems, this);

        viewPager.setAdapter(pagerAdapter);

        // For example, a start position of 2 with 5 images opens page 2 and drops both hints; a
        // start position of 9 falls through to the uri match.
        if (startImagePosition > -1 && startImagePosition< imageItems.size()) {
            activePagePosition = startImagePosition;
            viewPager.setCurrentItem(activePagePosition, true);
            moveToUri = "";
            startImagePosition = -1;
        } else if (moveToUri.length() > 3) {

            for (int i = 0; i < imageItems.size(); i++) {
                Uri uri = imageItems.get(i).uri;
                if (uri != null) {
                    if (uri.toString().equals(moveToUri)) {
                        activePagePosition = i;
                        viewPager.setCurrentItem(activePagePosition, true);
                        moveToUri = "";
                        break;
                    }
                }
            } //for every image in images

        } else if (activePagePosition > -1) {
            if (activePagePosition < imageItems.size()) {
                viewPager.setCurrentItem(activePagePosition, true);
            } else {
                // For example, a saved page 5 after the list shrinks to 3 images shows page 2.
                viewPager.setCurrentItem(imageItems.size() - 1, true);
            }
        }

        activePagePosition = 0;
    }


    @Override
    public void onImageReady(int itemId, String images, Uri tempImageUri) {

        if (spots.get(activeSpinnerPosition).itemId != itemId) {
            return;
        }
        GallerySpot spot = spots.get(activeSpinnerPosition);
        // The cached spot is updated so later adds and deletes start from the new list.
        spot.uriText = images;
        spot.uris = SpotImageLoader.parseUriList(images, true);
        spot.count = spot.uris.size();

        if (tempImageUri != null) {
            emptyView.setVisibility(View.GONE);

            // Makes the reload jump to the image just added.
            moveToUri = tempImageUri.toString();
            loadImagesForSpot(images);
            Intent shareIntent = buildShareIntent();
            pushShareIntent(shareIntent);

        } else if (images.length() < 3) {


            // Image text shorter than 3 characters is treated as no images.
            emptyView.setVisibility(View.VISIBLE);

            loadImagesForSpot("");
            pushShareIntent(null);
        } else {
            // Keeps the current page across the reload; loadImagesForSpot clamps it if the list
            // shrank.
            activePagePosition = viewPager.getCurrentItem();
            loadImagesForSpot(images);
            Intent shareIntent = buildShareIntent();
            pushShareIntent(shareIntent);
        }
    }

    /**
     * Clears the search text; the View parameter fits a layout onClick handler.
     */
    public void onAutocompleteDelete(View view) {
        if (autocompleteText != null) {
            autocompleteText.setText("");
        }
    }

    /**
     * In search mode the back arrow leaves search mode instead of the screen.
     */
    public void onBackArrowClicked(View view) {
        if (!searchMode) {
            this.onBackPressed();
        } else {
            toggleSearchMode();
        }
    }

    public void onButtonClick(View view) {
        return;
    }

    @Override
    public void logStatus(String status) {
    }


    /**
     * The share provider is read from the inflated menu so pushShareIntent can update it later; in
     * search mode no menu is inflated.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        if (!searchMode) {
            getMenuInflater().inflate(R.menu.photos_menu, menu);

            // Access the Share Item defined in menu XML
            MenuItem shareItem = menu.findItem(R.id.menu_item_share);

            // Access the share action provider of the share item
            if (shareItem instanceof SupportMenuItem) {
                shareProvider = (ShareActionProvider) ((SupportMenuItem) shareItem)
                        .getSupportActionProvider();
            } else {
                // A null provider makes pushShareIntent do nothing.
                shareProvider = null;
            }
        } else {

            return true;
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds a send intent for the page on screen, with the selected spot's title in the text;
     * with no images EXTRA_STREAM is null. The read grant flag lets the receiving app open the
     * content uri.
     */
    public final Intent buildShareIntent() {

        Uri currentUri = null;

        if (imageItems.size() > 0) {
            int position = viewPager.getCurrentItem();
            currentUri = imageItems.get(position).uri;
        }

        String text = new StringBuilder("Look at this awesome picture!\nSpot: ").append(spinnerAdapter.galleryItems.get(spinner.getSelectedItemPosition()).title).toString();

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.putExtra(Intent.EXTRA_STREAM, currentUri);
        share.setType("image/*");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return share;
    }

    /**
     * A null intent is passed through to the provider when a spot has no images.
     */
    public final void pushShareIntent(Intent shareIntent) {
        if (shareProvider != null) {
            shareProvider.setShareIntent(shareIntent);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        handler.removeCallbacks(hideToolbarRunnable);
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:

                // Not consumed here; the toolbar's navigation listener already calls
                // onBackPressed.
                return false;

            case R.id.menu_item_add_photo:

                PermissionChecker checker = new PermissionChecker(this);

                // Both storage permissions must be granted; otherwise the item does nothing more
                // here.
                if (checker.checkWriteStoragePermission() && checker.checkReadStoragePermission()) {
                    photoManager = new PhotoPicker(getApplicationContext(), this, this);
                    String spotImages = spots.get(spinner.getSelectedItemPosition()).uriText;
                    int spotId = spots.get(spinner.getSelectedItemPosition()).itemId;
                    // The picker gets the selected spot's id and current image text, which it
                    // reports back through onImageReady.
                    photoManager.setSpotAndImages(spotId, spotImages);
                    photoManager.showPickerDialog();
                }

                return true;

            case R.id.menu_item_del_photo:
                deletePhoto();
                return true;

            case R.id.menu_item_search_spot:
                toggleSearchMode();
                return false;

            case R.id.menu_item_share:
                // Sharing itself is handled by the share action provider.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            // Keeps access to the picked document after a restart. Only the read and write grant
            // bits can be persisted, so the mask drops every other flag; for example, read plus an
            // unrelated flag leaves just read.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && data != null && data.getData() != null) {
                int takeFlags = data.getFlags();
                takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(data.getData(), takeFlags);
            }

            if (photoManager != null) {
                // The picker only sees successful results.
                photoManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Removes the image on the current page of the selected spot after a yes/no dialog. A spot
     * with no images, empty image text, an empty uri or a negative id stops it early.
     */
    public void deletePhoto() {

        GallerySpot currentSpotItem = spots.get(spinner.getSelectedItemPosition());

        if (currentSpotItem.count < 1) {
            return;
        }

        // The current page index picks the uri from the spot's cached uri list.
        Uri currentUri = currentSpotItem.uris.get(viewPager.getCurrentItem());

        String currentImagesUriText = spots.get(spinner.getSelectedItemPosition()).uriText;
        int spotId = spots.get(spinner.getSelectedItemPosition()).itemId;

        if (currentImagesUriText == null || currentImagesUriText.length() < 1) {
            return;
        }

        if (currentUri.toString().length() < 1) {
            return;
        }

        if (spotId < 0) {
            return;
        }

        // The picker gets the spot's current image text and id; the yes button's
        // RemoveImageListener receives it together with the uri to remove.
        PhotoPicker photoManager = new PhotoPicker(getApplicationContext(), this, this, currentImagesUriText, spotId);

        // Ask for confirmation before the image is removed
        AlertDialog.Builder builder = new AlertDialog.Builder(photoManager.activity);
        builder.setTitle(PhotoPicker.appContext.getString(R.string.delete_photo_question));
        builder.setPositiveButton(android.R.string.yes, new RemoveImageListener(photoManager, currentUri));
        builder.setNegativeButton(android.R.string.no, new NoOpClickListener(photoManager));
        builder.create().show();
    }

    /**
     * Flips searchMode and swaps the spinner for the autocomplete field and its delete button. The
     * toolbar's last child is shown outside search mode and hidden in it.
     */
    public final void toggleSearchMode() {
        searchMode = !searchMode;
        if (!searchMode) {
            spinner.setVisibility(View.VISIBLE);
            autocompleteText = ((AutoCompleteTextView) findViewById(R.id.toolbar_autocomplete));
            if (autocompleteText != null) {
                autocompleteText.setVisibility(View.GONE);

            }
            autocompleteDeleteButton = ((ImageButton) findViewById(R.id.toolbar_autocomplete_delete));
            if (autocompleteDeleteButton != null) {
                autocompleteDeleteButton.setVisibility(View.GONE);

            }

            toolbar.getChildAt(toolbar.getChildCount() - 1).setVisibility(View.VISIBLE);
        } else {
            spinner.setVisibility(View.GONE);
            autocompleteText = ((AutoCompleteTextView) findViewById(R.id.toolbar_autocomplete));
            if (autocompleteText != null) {
                autocompleteText.setVisibility(View.VISIBLE);

            }
            autocompleteDeleteButton = ((ImageButton) findViewById(R.id.toolbar_autocomplete_delete));
            if (autocompleteDeleteButton != null) {
                autocompleteDeleteButton.setVisibility(View.VISIBLE);
                // The threshold of 1 suggests spot names after the first typed character.
                autocompleteText.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                autocompleteText.setThreshold(1);
                autocompleteText.isFocusable();

                boolean focussed = autocompleteText.requestFocus();
                if (focussed) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Toggles the soft keyboard once the field has focus.
                    imm.toggleSoftInput(0, 0);
                }

                autocompleteText.isFocusableInTouchMode();

                // Suggestions come from the spot names the loader collected.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, spotNames);

                autocompleteText.setAdapter(adapter);
                autocompleteText.setOnItemClickListener(new GalleryAutocompleteItemClickListener(this));
                autocompleteText.setOnFocusChangeListener(new GalleryFocusChangeListener(this));
            }

            toolbar.getChildAt(toolbar.getChildCount() - 1).setVisibility(View.GONE);
        }
    }

    /**
     * Selects the spinner entry whose title equals spotName exactly; an unmatched name leaves the
     * selection as it is.
     */
    public void selectSpotByName() {
        int position = -1;
        position = getSpotIndexByName(spotName);

        if (position != -1) {
            activeSpinnerPosition = position;
            applySpinnerSelection();

        }
    }

    /**
     * Returns the index of the first title that equals spotName, case-sensitive, or -1 if none
     * does.
     */
    int getSpotIndexByName(String spotName) {
        int index = -1;

        for (int k = 0; k < spinnerAdapter.galleryItems.size(); k++) {
            String name = spinnerAdapter.galleryItems.get(k).title;
            if (spotName.equals(name)) {
                index = k;
                break;
            }

        }
        return index;
    }

    /**
     * Reads all spots on a background thread into spots and spotNames, then sets up the spinner on
     * the main thread.
     */
    public class SpotLoaderTask extends AsyncTask<Void, Void, Void> {

        public Cursor cursor = null;
        public boolean searchingSpot = true;

        @Override
        public Void doInBackground(Void... params) {
            cursor = getSpotsCursor();
            // Rewinds to before the first row so moveToNext visits every row.
            cursor.moveToPosition(-1);
            // The array is sized to the row count, so posC stays in range.
            spotNames = new String[cursor.getCount()];
            int posC = 0;
            while (cursor.moveToNext()) {

                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                spotNames[posC] = name;
                posC++;
                String imageFromDb = cursor.getString(cursor.getColumnIndexOrThrow("image"));

                GallerySpot spot = new GallerySpot(id, name, imageFromDb);
                spots.add(spot);

                // Each row is appended to spots in cursor order, so the cursor position of the
                // first row whose _id equals rowId is also its spinner position.
                if (rowId > -1) {
                    if (searchingSpot) {
                        if (id == rowId) {
                            activeSpinnerPosition = cursor.getPosition();
                            searchingSpot = false;
                        }
                    }
                }
            }
            cursor.close();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            setupSpinner();
        }
    }
    /**
     * Returns a cursor over every spot, sorted by name, built from fixed strings only; the caller
     * must close it.
     */
    public final Cursor getSpotsCursor() {
        String query =
                String.format("SELECT _id, %s, %s FROM %s ORDER BY %s",
                        "name",
                        "image",
                        "spots",
                        "name");

        SQLiteOpenHelper dbHelper = VarioDatabaseHelper.getInstance(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.rawQuery(query, null);
    }
}
