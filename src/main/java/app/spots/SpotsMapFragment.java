/*
 * Shows saved spots as markers on a Google map held in a child SupportMapFragment, and drives a
 * draggable bottom panel with the selected spot's name, rating, distance, description, photos and
 * visit stats. The host's spots cursor feeds addMarkersFromCursor once the map is ready. A marker
 * tap or selectSpot sets mRowId, moves the shared pointing marker and runs LoadOneSpotCursorTask,
 * whose UI-thread half fills the panel, rebuilds the photo strip and starts SpotInfo's track task.
 * The panel's place is tracked by PANEL_STATE and the measured heights, and each panel move also
 * animates the map's bottom padding so the camera re-centres above it. The host activity must
 * implement SpotsActionHandler.
 */
package app.spots;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.torberix.utils.Formatters;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.torberix.gallery.GalleryActivity;
import com.torberix.gofly.beta.R;
import com.torberix.spots.SpotsActivity;

import app.device.Prefs;
import app.device.SpotImageLoader;
import util.log.LogHelper;
import app.location.ScaleBarView;
import app.location.SpotDialog;
import app.vario.db.VarioDatabaseHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

public class SpotsMapFragment extends Fragment implements OnMapReadyCallback {

    public boolean mMarkerClickObserver;
    public TextView nameView;
    public RatingBar ratingBar;
    public TextView distanceView;
    public ImageView photoView;
    public TextView descriptionView;
    /**
     * The host activity, cast in onAttach; used for the last location, the FAB, taking photos and
     * saving image lists.
     */
    public SpotsActionHandler callback;
    /**
     * Offsets between the panel's position and the finger's raw screen position, taken on
     * ACTION_DOWN so that the panel keeps its distance to the finger while dragged instead of
     * jumping under it.
     */
    public float dragOffsetX;
    public float dragOffsetY;
    /**
     * Container of the panel; made visible the first time a spot is selected by id or by marker
     * tap.
     */
    public RelativeLayout mSlidingLayout;
    public LinearLayout mGalleryLayout;
    public LinearLayout mMenuLayout;
    /**
     * Spots list from the host, read by addMarkersFromCursor with the id at column 0 and
     * coordinates at 2 and 3; kept so that onMapReady can add the markers when the cursor arrived
     * before the map.
     */
    public Cursor mCursor = null;
    public Marker mUserMarker = null;
    /**
     * The SpotDialog last opened by shareLocation or editSpot, kept so that
     * updateShareDialogLocation can move its location while it is open.
     */
    public SpotDialog mShareDialogHelper = null;
    /**
     * Heights in px, all -1 until measured: onMapReady sets the status bar, screen and map
     * heights, and the global layout listener in initViews sets the panel and header heights.
     */
    public int mStatusBarHeight = -1;
    public int mSCREEN_HEIGHT = -1;
    public int mMAP_HEIGHT = -1;
    public int mPANEL_HEIGHT = -1;
    public int mPANEL_HEADER_HEIGHT = -1;
    public int mToolbarHeight = -1;
    public int mTabsHeight = -1;
    /**
     * Minimum press time in ms before releasing a header drag can settle the panel instead of
     * leaving the release to the click listener.
     */
    public int dragDelayMs = 300;
    public LinearLayout bottomPanel = null;
    public LinearLayout bottomPanelHeader = null;
    /**
     * -1 means the panel is parked below the screen by resetPanel; the other two values only need
     * to differ from -1 and from each other.
     */
    public int PANEL_STATE = -1;
    public int PANEL_STATE_HIDDEN = 222;
    public int PANEL_STATE_EXPANDED = 333;
    /**
     * Midpoint between the two resting y positions of the panel, computed once by
     * isPanelBeyondThreshold and cached afterwards.
     */
    public int mPANEL_MID_THRESHOLD = -1;
    public float mInitialZoom = -1.0f;
    public ScaleBarView mScaleBar = null;
    public ImageButton mScaleButton = null;
    public Context mContext = null;
    public Activity mActivity = null;
    /**
     * The spot's ';'-separated image list from the image column, entry 0 being the header photo;
     * null when the column is null.
     */
    public String mGalleryString = null;
    public boolean mMenuVisible = false;
    public float mRating = 0.0f;
    /**
     * Id of the spot shown in the panel, -1 while none is selected; onMapReady parks the panel
     * when it is still -1.
     */
    public int mRowId = -1;
    /**
     * addSpotMarker puts each marker in both maps under the same spot id; the marker click handler
     * reads this one, focusMarkerForSpot the weak one, and removeSpotMarker edits both.
     */
    public HashMap<Marker, Integer> mMarkerToSpotIdMap = new HashMap<>();
    public WeakHashMap<Marker, Integer> mWeakMarkerToSpotIdMap = new WeakHashMap<>();
    /**
     * Chooses where onImagePicked sends the next picked image: true for the header photo, false
     * for the strip. It is reset after each pick and whenever a strip dialog option is chosen.
     */
    public boolean mHeaderToImage = false;
    public SupportMapFragment mapFragment = null;
    public GoogleMap mGoogleMap = null;
    public Location mLastLocation = null;
    /**
     * A single reusable marker placed over the selected spot by setPointingMarker and tagged 0 so
     * the marker click handler skips it.
     */
    public Marker mPointingMarker = null;
    /**
     * Guards addMarkersFromCursor so each map gets its spot markers once; cleared in onDestroyView
     * when the map goes.
     */
    public boolean mMarkersLoaded = false;
    /**
     * Set by the header long-click; not read.
     */
    public boolean dataLoaded = false;
    public SpotInfo mSpotInfo = null;
    public SpotViews mSpotViews = null;
    public String logTag = "SpotsMapFragment";

    /**
     * Needs onMapReady to have run, since mGoogleMap is null before it.
     */
    public int getMapType() {
        return mGoogleMap.getMapType();
    }

    /**
     * Uses the panel's current name text and the pointing marker's position, so a spot must be on
     * screen.
     */
    public final String buildShareText() {
        return buildShareText(nameView.getText(), mPointingMarker.getPosition());
    }

    /**
     * The share text of a spot, for the panel's Share and the list's Share.
     */
    public static String buildShareText(CharSequence name, LatLng position) {
        // For name "Ridge" at 46.5, 7.25 the lines read "lat:46.500000" and "lng:7.250000", and
        // the link ends in "query=46.5,7.25"; the lat/lng lines go through String.format with the
        // default locale, while the link uses Double's own string form.
        String description = "Hey! Check out this spot:\n";
        description += name + "\n";
        description += "lat:" + String.format("%.6f", position.latitude) + "\n";
        description += "lng:" + String.format("%.6f", position.longitude) + "\n";
        description += "https://www.google.com/maps/search/?api=1&query=" + position.latitude + "," + position.longitude;
        return description;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; when no such resource
        // exists the id is 0 and the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void hideMenu() {
        // The menu is looked up lazily in the fragment's own view, so this needs onCreateView to
        // have run.
        if (mMenuLayout == null)
            mMenuLayout = (LinearLayout) getView().findViewById(R.id.spots_map_menu_layout1);

        if (mMenuLayout.getVisibility() == View.VISIBLE) {
            mMenuLayout.setVisibility(View.GONE);
            mMenuVisible = false;
        }
    }

    public void hideUserMarker() {
        if (mUserMarker != null) {
            mUserMarker.setVisible(false);
        }
        // The host's FAB goes with the user marker: placeUserMarker shows it and this hides it.
        callback.hideFab();
    }

    public final void showHowToDialog() {
        // Full-screen hint about long-clicking the spot thumbnail, shown from
        // LoadOneSpotCursorTask when the hint is due; the window background is made transparent so
        // only the layout shows.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.how_to_use_map_long_click);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        final CheckBox dontShowAgainBox = (CheckBox) dialog.findViewById(R.id.dont_show_again_chbox);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Button yesButton = (Button) dialog.findViewById(R.id.dialog_close_button);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (photoView != null) {
                    photoView.setBackgroundColor(Color.parseColor("#039be5"));
                    // Flashes the header photo: alpha goes from 1.0 to 0.2 over 1000 ms, repeated
                    // 3 times in reverse, so four runs of about 4 seconds in all, and the selector
                    // background comes back when it ends.
                    Animation animation = new AlphaAnimation(1.0f, 0.2f);
                    animation.setDuration(1000);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setRepeatCount(3);
                    animation.setRepeatMode(Animation.REVERSE);
                    photoView.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            photoView.setBackgroundResource(R.drawable.spot_menu_selector);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }
                if (dontShowAgainBox.isChecked()) {
                    // -1 disables the hint for good
                    Prefs.setDisplayDateThumbnailLongClick(getActivity(), -1L);
                } else {
                    // Storing the current time restarts the wait checked in LoadOneSpotCursorTask,
                    // so the hint comes back after 8 more days.
                    long timestamp = System.currentTimeMillis();
                    Prefs.setDisplayDateThumbnailLongClick(getActivity(), timestamp);
                }
            }
        });
    }

    public void loadMap() {
        if (mapFragment != null) {
            // onMapReady is called back once the map is ready, so map code must wait for it.
            mapFragment.getMapAsync(this);
        }
    }

    public void initViews() {
        // The panel and its text views live in the activity's layout, so they are found through
        // getActivity() rather than through the fragment's view.
        bottomPanel = (LinearLayout) getActivity().findViewById(R.id.bottom_panel);

        bottomPanelHeader = (LinearLayout) getActivity().findViewById(R.id.spots_map_header_layout1);

        if (bottomPanel != null) {
            bottomPanelHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap switches states: from EXPANDED, where only the header shows,
                    // collapsePanel raises the whole panel; from HIDDEN or the parked state,
                    // expandPanel leaves only the header showing.
                    if (PANEL_STATE == PANEL_STATE_EXPANDED) {
                        collapsePanel(bottomPanel);
                    } else {
                        expandPanel(bottomPanel);
                    }
                }
            });

            bottomPanelHeader.setOnTouchListener(new View.OnTouchListener() {

                public long mStartTime = 0;
                public float startY = 0;

                @Override
                public boolean onTouch(View view, MotionEvent e) {

                    switch (e.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            mStartTime = System.currentTimeMillis();
                            // Returning false on ACTION_DOWN lets the header's own touch handling
                            // go on, so a plain tap still reaches the click listener above.
                            dragOffsetX = bottomPanel.getX() - e.getRawX();
                            dragOffsetY = bottomPanel.getY() - e.getRawY();
                            startY = bottomPanel.getY();
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            // A zero duration moves the panel straight to the finger's y on every
                            // move event, with no easing lag.
                            bottomPanel.animate()
                                    .y(e.getRawY() + dragOffsetY)
                                    .setDuration(0)
                                    .start();
                            break;

                        default:
                            return false;
                        case MotionEvent.ACTION_UP:
                            // a long enough drag past the middle toggles the panel
                            if ((System.currentTimeMillis() - mStartTime) > dragDelayMs && isPanelBeyondThreshold(bottomPanel)) {
                                // isPanelBeyondThreshold is true while the panel is still on its
                                // own state's side of the midpoint, so togglePanel settles it back
                                // to its resting y; clearing the pressed state and returning true
                                // consume the release so the click listener does not also switch
                                // states. Short presses, or drags across the midpoint, return
                                // false and are left to the header's click handling.
                                bottomPanelHeader.setPressed(false);
                                togglePanel(bottomPanel);
                                return true;
                            }
                    }

                    return false;
                }
            });

            ViewTreeObserver vto = bottomPanel.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on its first call so the heights are measured once, after the first
                    // layout pass gives real sizes.
                    bottomPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    int PANEL_HEIGHT = bottomPanel.getMeasuredHeight();

                    mPANEL_HEADER_HEIGHT = bottomPanelHeader.getHeight();

                    // Pins the header to its measured height through its layout params, so later
                    // changes to the panel's height keep the header's size.
                    resetWidgetHeight(bottomPanelHeader, mPANEL_HEADER_HEIGHT);

                    mPANEL_HEIGHT = PANEL_HEIGHT;
                }
            });
        }

        mSlidingLayout = (RelativeLayout) getActivity().findViewById(R.id.spots_sliding_layout);

        nameView = (TextView) getActivity().findViewById(R.id.spots_map_text1);
        distanceView = (TextView) getActivity().findViewById(R.id.spots_map_text3);
        ratingBar = (RatingBar) getActivity().findViewById(R.id.spots_map_rating_bar);

        photoView = (ImageView) getActivity().findViewById(R.id.spots_img1);
        descriptionView = (TextView) getActivity().findViewById(R.id.spots_map_desc_text);
    }

    public boolean isUserMarkerVisible() {
        return mUserMarker != null && mUserMarker.isVisible();
    }

    public void startSpotInfoTask() {
        SpotInfo spotInfo = mSpotInfo;
        // Gives SpotInfo a reference to this fragment before its TracksLoadTask runs; a spot id of
        // 0 starts no task.
        spotInfo.tracks = this;
        if (spotInfo.spotId != 0) {
            spotInfo.new TracksLoadTask().execute(new Integer[]{spotInfo.spotId});
        }
    }

    public final float getClampedZoom() {
        // Clamps the current camera zoom into 5 to 13: zoom 15 gives 13, zoom 3 gives 5 and zoom 9
        // stays 9. Camera moves in this class go through it, so the map never zooms out past 5 or
        // in past 13 on a move.
        float mapZoom = mGoogleMap.getCameraPosition().zoom;

        if (mGoogleMap != null) {
            if (mapZoom > 13.0f) {
                return 13.0f;
            }
            if (mapZoom < 5.0f) {
                return 5.0f;
            }
        }
        return mapZoom;
    }

    public void moveToLastLocation() {
        if (callback.getLocation() != null) {
            mLastLocation = callback.getLocation();
            if (mGoogleMap != null) {
                // The my-location layer is turned on only before runtime permissions (API 23) or
                // when fine or coarse location has been granted.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mGoogleMap.setMyLocationEnabled(true);
                }
                // Jumps without animation, unlike moveCamera(LatLng), which animates.
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), getClampedZoom()));
            }
        }
    }

    public void shareLocation() {
        // Only a visible user marker can be shared; the dialog starts at its position in manual
        // mode.
        if (mUserMarker != null && mUserMarker.isVisible()) {
            mShareDialogHelper = new SpotDialog(getActivity());
            mShareDialogHelper.fragment = this;
            mShareDialogHelper.activity = getActivity();
            mShareDialogHelper.location = mUserMarker.getPosition();
            mShareDialogHelper.manualMode = true;
            mShareDialogHelper.showDialog();
        }
    }

    public void editSpot() {
        if (mPointingMarker != null && mPointingMarker.isVisible()) {
            mShareDialogHelper = new SpotDialog(getActivity());
            mShareDialogHelper.fragment = this;
            mShareDialogHelper.activity = getActivity();
            mShareDialogHelper.location = mPointingMarker.getPosition();
            // Editing mode carries the spot id together with the name and description exactly as
            // the panel shows them.
            mShareDialogHelper.editing = true;
            mShareDialogHelper.spotId = mRowId;
            mShareDialogHelper.nameText = nameView.getText().toString();
            mShareDialogHelper.descriptionText = descriptionView.getText().toString();

            mShareDialogHelper.manualMode = true;
            mShareDialogHelper.showDialog();
        }
    }

    public void showRatingDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle("Rate this Spot");
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.rating_dialog, null);
        builder.setView(dialogView);

        final RatingBar bar = (RatingBar) dialogView.findViewById(R.id.spots_ratingbar);
        if (bar != null) {
            // Five stars in half steps, starting from the rating the panel currently shows.
            bar.setMax(5);
            bar.setNumStars(5);
            bar.setStepSize(0.5f);
            bar.setRating(ratingBar.getRating());
        }

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing is written when the rating is unchanged. The row id travels as a double
                // because the task takes a single Double array.
                if (mRating != bar.getRating()) {
                    mRating = bar.getRating();
                    ratingBar.setRating(mRating);
                    Double[] values = {(double) mRating, (double) mRowId};
                    new UpdateRatingTask().execute(values);
                    hideMenu();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    public final void showScaleButton() {
        // Slides the scale button back from where collapsePanel moved it; a button already at 0 is
        // left alone.
        if (mScaleButton.getTranslationX() != 0) {
            mScaleButton.animate().translationX(0).setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    public void toggleMenu() {
        if (mMenuLayout == null)
            mMenuLayout = (LinearLayout) getView().findViewById(R.id.spots_map_menu_layout1);

        if (!mMenuVisible) {
            // Items are built once, on the first open: each image's view id is its index, 0 to 3
            // in the order star, directions, share, edit, and all four share one
            // ActionsClickListener bound to this fragment.
            if (mMenuLayout.getChildCount() < 1) {
                int[] imageIds = new int[]{
                        R.drawable.ic_star_blue,
                        R.drawable.ic_directions_blue,
                        R.drawable.ic_share_blue,
                        R.drawable.ic_edit_blue
                };
                for (int i = 0; i < imageIds.length; i++) {
                    mMenuLayout.addView(createMenuItem(imageIds[i], i));
                }
            }
            mMenuLayout.setVisibility(View.VISIBLE);
            mMenuVisible = true;
        } else {
            mMenuLayout.setVisibility(View.GONE);
            mMenuVisible = false;
        }
    }

    /**
     * Drops the map and pointing-marker references; methods that check mGoogleMap for null then
     * skip their map work. The spot markers go with the map, so a new map gets them again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }
        mGoogleMap = null;
        mPointingMarker = null;
        mUserMarker = null;
        mMarkersLoaded = false;
        mMarkerToSpotIdMap.clear();
        mWeakMarkerToSpotIdMap.clear();
    }

    public void showSpotStats() {
        // Needs mSpotViews from LoadOneSpotCursorTask and mSpotInfo filled by its track task.
        mSpotViews.trackCountView.setText(String.valueOf(mSpotInfo.trackCount));
        TextView lastVisitView = mSpotViews.lastVisitView;
        LogHelper.appendAndSetText(new StringBuilder().append(getString(R.string.last_visit)), mSpotInfo.dateText, lastVisitView);
        TextView longestTimeView = mSpotViews.longestTimeView;
        LogHelper.appendAndSetText(new StringBuilder().append(getString(R.string.longest_time)), mSpotInfo.lengthText, longestTimeView);
        mSpotViews.longestDistanceView.setText(getString(R.string.longest_distance) + mSpotInfo.getDistanceLabel());
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void expandPanel(View panel) {
        ViewGroup ll = (ViewGroup) panel;
        // Leaves only the header above the map's bottom edge: y becomes mMAP_HEIGHT minus the
        // header height, e.g. 1820 − 100 = 1720.
        ll.getLayoutParams().height = mPANEL_HEIGHT;

        // Padding animates only on a change of state, so repeated calls do not restart it.
        if (PANEL_STATE != PANEL_STATE_EXPANDED) {
            animatePanelPadding(mPANEL_HEADER_HEIGHT);
        }

        ll.animate()
                .y(mMAP_HEIGHT - mPANEL_HEADER_HEIGHT)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(300)
                .start();

        PANEL_STATE = PANEL_STATE_EXPANDED;

        showScaleButton();
    }

    public void collapsePanel(View panel) {
        ViewGroup ll = (ViewGroup) panel;
        // Raises the whole panel: y becomes mMAP_HEIGHT minus the panel height, e.g. 1820 − 600 =
        // 1220, and the scale button slides right by twice its width.
        if (PANEL_STATE != PANEL_STATE_HIDDEN) {
            animatePanelPadding(mPANEL_HEIGHT);
        }

        ll.animate()
                .y(mMAP_HEIGHT - mPANEL_HEIGHT)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(300)
                .start();

        PANEL_STATE = PANEL_STATE_HIDDEN;

        if (mScaleButton.getTranslationX() == 0) {
            mScaleButton.animate().translationX(mScaleButton.getWidth() * 2).setInterpolator(new AccelerateInterpolator()).start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void resetPanel(View panel) {
        // Parks the panel at the screen height, below the visible map, with zero map padding;
        // state -1 then makes the next expandPanel or collapsePanel animate the padding again.
        ViewGroup container = (ViewGroup) panel;
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = mPANEL_HEIGHT;
        animatePanelPadding(0);
        container.animate()
                .y(mSCREEN_HEIGHT)
                .setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(300).start();
        PANEL_STATE = -1;
        showScaleButton();
    }

    public View createAddButton(int imgResourceId) {
        // Builds the last cell of the photo strip: a 125 dp square holding a 110 dp image that
        // offers picking from the gallery or taking a photo.
        LinearLayout linearLayout = new LinearLayout(mContext);
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, getResources().getDisplayMetrics());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(pixels, pixels));
        linearLayout.setGravity(Gravity.CENTER);
        ImageView imageView = new ImageView(mContext);
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(px, px));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundResource(R.drawable.spot_menu_selector);
        imageView.setImageResource(imgResourceId);
        imageView.setFocusable(true);
        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[] imgOptions = new String[]{
                        getString(R.string.select_from_gallery),
                        getString(R.string.take_a_picture),
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(SpotsMapFragment.this.mActivity);
                builder.setTitle(getString(R.string.add_image));
                builder.setItems(imgOptions, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the flag makes onImagePicked put the result in the strip. The
                        // gallery option needs the host to be a SpotsActivity.
                        mHeaderToImage = false;
                        if (which == 0) {
                            ((SpotsActivity) mActivity).pickImageForSpot(123, mRowId);
                        } else if (which == 1) {
                            callback.takeSpotPhoto(323, mRowId);
                        }
                    }
                });

                builder.show();
            }
        });

        linearLayout.addView(imageView);
        return linearLayout;
    }

    public void loadSpot(int rowID) {
        new LoadOneSpotCursorTask().execute(rowID);
    }

    public void selectSpot(int rowID) {
        // Sets mRowId first because the marker lookup, the loaded panel and later dialogs all read
        // it.
        mRowId = rowID;

        if (mSlidingLayout.getVisibility() != View.VISIBLE) {
            mSlidingLayout.setVisibility(View.VISIBLE);
        }
        // Moves the pointing marker only if a marker for this id exists; the panel is loaded
        // either way.
        focusMarkerForSpot(rowID);
        loadSpot(rowID);
    }

    public void openGalleryAt(int pos) {
        // Opens the gallery screen for the current spot at the given image position, with request
        // code 0.
        Intent intent = new Intent(getActivity(), GalleryActivity.class);
        intent.putExtra("rowID", mRowId);
        intent.putExtra("imagePosition", pos);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppBarLayout mAppBar = (AppBarLayout) getActivity().findViewById(R.id.my_appbar);
        mAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            }
        });
    }

    public void animatePanelPadding(int endHeight) {
        // animates the "BottomPadding" property from the panel's current offset to endHeight
        ObjectAnimator animation = ObjectAnimator.ofInt(this, "BottomPadding", mMAP_HEIGHT - (int) bottomPanel.getY(), endHeight);
        animation.setDuration(300);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the padding settles, the selected spot is re-centred in the new free area
                // above the panel.
                if (mPointingMarker != null && mPointingMarker.isVisible()) {
                    if (mGoogleMap != null) {
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mPointingMarker.getPosition(), getClampedZoom()));
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animation.start();
    }

    /**
     * The "BottomPadding" property of animatePanelPadding: the map keeps this many px free at its
     * bottom, so the camera centre stays above the panel.
     */
    public void setBottomPadding(int px) {
        if (mGoogleMap != null) {
            mGoogleMap.setPadding(0, 0, 0, px);
        }
    }

    public void setMapType(int mapType) {
        mGoogleMap.setMapType(mapType);
    }

    public void onScaleButtonClick(View view) {
        RelativeLayout mapTab = (RelativeLayout) getActivity().findViewById(R.id.spots_map_tab);

        // Created once as a 200 dp square, centred below topLayout in the map tab and bound to the
        // map; its y is half the panel's y, halfway between the top and the panel's top edge.
        // Later clicks only move and refresh it.
        if (mScaleBar == null) {
            int size = (int) (getResources().getDisplayMetrics().density * 200.0f);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.topLayout);
            mScaleBar = new ScaleBarView(mActivity, mGoogleMap);
            mScaleBar.setLayoutParams(layoutParams);
            mScaleBar.setY((bottomPanel.getY() / 2));
            mapTab.addView(mScaleBar);
        } else {
            mScaleBar.setY((bottomPanel.getY() / 2));
            mScaleBar.refresh();
        }
    }

    public void setSpotsCursor(Cursor cursor) {
        // Works in either order: with the map ready the markers are added now, otherwise
        // onMapReady adds them from the kept cursor.
        mCursor = cursor;
        if (mCursor != null && mCursor.getCount() > 0) {
            addMarkersFromCursor(mCursor);
        }
    }

    public final void attachPressFilter(View v) {
        // Tints the image's drawable while pressed and clears the tint on release or cancel;
        // returning false leaves the view's own click and long-click handling in place.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ImageView imageDown = (ImageView) v;
                        imageDown.getDrawable().setColorFilter(1996488704, PorterDuff.Mode.SRC_ATOP);
                        imageDown.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ImageView imageUpCancel = (ImageView) v;
                        imageUpCancel.getDrawable().clearColorFilter();
                        imageUpCancel.invalidate();
                        break;
                }
                return false;
            }
        });
    }

    public final void resetWidgetHeight(View widget, int height) {
        // Writes the height back through setLayoutParams so the new size is applied on the next
        // layout.
        ViewGroup.LayoutParams params = widget.getLayoutParams();
        params.height = height;
        widget.setLayoutParams(params);
    }

    /**
     * Removes the image at the given position from the ';'-separated images string and stores the result.
     */
    public void removeImage(String imagesString, int imgPos) {
        String newImages;
        // Runs of ';' are collapsed first so empty entries inside the list disappear: "uA;;uB"
        // becomes "uA;uB".
        if (imagesString != null && imagesString.length() > 1 && imagesString.contains(";")) {
            newImages = imagesString.replaceAll(";;+", ";");
        } else {
            newImages = imagesString;
        }
        // Negative positions and strings shorter than 2 characters are left as they are.
        if (imgPos >= 0 && (newImages == null || newImages.length() >= 2)) {
            String imgPartAfter = "";
            // A single entry with no ';' removed at position 0 empties the list.
            if (newImages != null && !newImages.contains(";") && imgPos == 0) {
                newImages = "";
            } else if (imgPos != 0 || !newImages.startsWith(";")) {
                int counter = 0;
                int index = -1;
                // Walks to the ';' that ends entry imgPos − 1; for "uA;uB;uC" and position 1,
                // index becomes 2. A position past the last entry leaves the loop early and the
                // list unchanged.
                while (counter < imgPos) {
                    int x = newImages.indexOf(";", index + 1);
                    if (x == -1) {
                        break;
                    }
                    counter++;
                    index = x;
                }
                if (counter == imgPos) {
                    // Keeps the text before index and the text from the next ';' on: position 1
                    // gives "uA" + ";uC" = "uA;uC", position 0 gives "" + ";uB;uC" with the header
                    // slot left empty, and position 2 gives "uA;uB".
                    int y = newImages.indexOf(";", index + 1);
                    String imgPartBefore;
                    if (index > 1) {
                        imgPartBefore = newImages.substring(0, index);
                    } else {
                        imgPartBefore = "";
                    }
                    if (y != -1 && y < newImages.length()) {
                        imgPartAfter = newImages.substring(y, newImages.length());
                    }
                    newImages = imgPartBefore + imgPartAfter;
                }
            }
        }

        // The result is stored through the host even when no entry was cut.
        callback.saveSpotImages(newImages, mRowId);

        // Position 0 is the header image. A gallery cell's id is its position (a spot's first
        // photo added through the strip is entry 0, see addGalleryImage).
        if (imgPos == 0) {
            photoView.setImageResource(R.drawable.ic_insert_photo_black_36dp);
        }
        View cell = mGalleryLayout.findViewById(imgPos);
        if (cell != null) {
            cell.setVisibility(View.GONE);
            // The entries after a cut one move down a place, and so do their cells' ids (the
            // header slot at 0 keeps its ';', so nothing moves then).
            cell.setId(View.NO_ID);
            for (int i = 0; imgPos > 0 && i < mGalleryLayout.getChildCount(); i++) {
                View later = mGalleryLayout.getChildAt(i);
                if (later.getId() > imgPos) later.setId(later.getId() - 1);
            }
        }
    }

    public boolean isPanelBeyondThreshold(View panel) {
        if (mPANEL_MID_THRESHOLD == -1) {
            // Example: a map of 1820, a panel of 600 and a header of 100 put the rests at 1220 and
            // 1720 and the midpoint at 1220 + 250 = 1470. The result is true while the panel is
            // still on its own state's side: HIDDEN above 1470, EXPANDED below it.
            mPANEL_MID_THRESHOLD = (mMAP_HEIGHT - mPANEL_HEIGHT) + ((mPANEL_HEIGHT - mPANEL_HEADER_HEIGHT) / 2);
        }
        return (PANEL_STATE == PANEL_STATE_HIDDEN && panel.getY() < mPANEL_MID_THRESHOLD)
                || (PANEL_STATE == PANEL_STATE_EXPANDED && panel.getY() > mPANEL_MID_THRESHOLD);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.spots_map_tab, container, false);
        // Only the scale button comes from this layout; the panel and text views are in the
        // activity's layout.
        mScaleButton = (ImageButton) v.findViewById(R.id.scaleButton);
        return v;
    }

    public void addGalleryImage(Uri uri) {
        LinearLayout gallery = mGalleryLayout;
        if (gallery != null) {
            // The new cell is inserted before the last child, the add button. Its id is the new
            // image's position: the count of stored entries, "a;b;c" gives 3 (a spot's first photo
            // is stored as entry 0).
            int position = TextUtils.isEmpty(mGalleryString) ? 0 : mGalleryString.split(";").length;
            // String.split drops trailing empty entries, so "a;b;" also counts 2, while a leading
            // ';' counts as one entry.
            gallery.addView(createImageLayout(uri, position), mGalleryLayout.getChildCount() - 1);
        }
    }

    /**
     * Creates the pointing marker on first use and reuses it afterwards. It is marked with 0, the
     * value the marker click handler checks through getTag(). The camera then moves to the point.
     */
    public void setPointingMarker(LatLng point) {
        // Hiding the user marker first keeps only one of the two markers showing at a time.
        hideUserMarker();
        if (mPointingMarker == null) {
            MarkerOptions options = new MarkerOptions();
            options.position(point);
            options.visible(true);
            options.alpha(1.0f);
            options.icon(BitmapDescriptorFactory.defaultMarker(0.0f));
            mPointingMarker = mGoogleMap.addMarker(options);
        } else {
            mPointingMarker.setPosition(point);
            mPointingMarker.setVisible(true);
        }
        mPointingMarker.setTag(Integer.valueOf(0));

        moveCamera(point);
    }

    public View createImageLayout(final Uri uri, int imgId) {
        // A strip cell of 160×120 dp holding a 155×110 dp image; its id is the image's list
        // position, and -1 leaves the cell without one.
        final LinearLayout linearLayout = new LinearLayout(mContext);
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(pixels, px));

        linearLayout.setGravity(Gravity.CENTER);
        final ImageView imageView = new ImageView(mContext);
        int imageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());
        int imageWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 155, getResources().getDisplayMetrics());

        imageView.setLayoutParams(new ViewGroup.LayoutParams(imageWidth, imageHeight));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundResource(R.drawable.spot_menu_selector);
        loadImageInto(uri, imageView);
        linearLayout.addView(imageView);

        if (imgId != -1) {
            linearLayout.setId(imgId);
        }
        // The tag keeps the URI string, which the Open option reads back.
        imageView.setTag(uri.toString());
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String[] imgOptions = new String[]{
                        getString(R.string.open),
                        getString(R.string.remove_picture),
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(SpotsMapFragment.this.mActivity);
                builder.setTitle(getString(R.string.spot_images));
                builder.setItems(imgOptions, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mHeaderToImage = false;
                        if (which == 0) {
                            String imageUri = imageView.getTag().toString();
                            openGalleryUri(imageUri);
                        } else if (which == 1) {
                            // Removal needs a set position and a known list; confirmDeleteImage
                            // asks before removeImage cuts the entry.
                            if (linearLayout != null
                                    && linearLayout.getId() != -1
                                    && mGalleryString != null) {
                                confirmDeleteImage(mGalleryString, linearLayout.getId());
                            }
                        }
                    }
                });

                builder.show();

                // Records that the user has opened the thumbnail menu.
                Prefs.setUserOpenedMapSpotThumbnail(true, getActivity());

                return false;
            }
        });
        // The same press tint as attachPressFilter, set up here for each new cell.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ImageView imageDown = (ImageView) v;
                        imageDown.getDrawable().setColorFilter(1996488704, PorterDuff.Mode.SRC_ATOP);
                        imageDown.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ImageView imageUpCancel = (ImageView) v;
                        imageUpCancel.getDrawable().clearColorFilter();
                        imageUpCancel.invalidate();
                        break;
                }
                return false;
            }
        });
        return linearLayout;
    }

    public void expandPanelAnimated(View panel) {
        final ViewGroup ll = (ViewGroup) panel;
        Runnable endAction = new Runnable() {
            @Override
            public void run() {
                ll.animate()
                        .y(mMAP_HEIGHT - mPANEL_HEADER_HEIGHT)
                        .setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200)
                        .start();
            }
        };

        // drop the panel off screen first, then slide it back up to the header position
        ll.animate()
                .y(mSCREEN_HEIGHT)
                .setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(100)
                .withEndAction(endAction)
                .start();

        // State is set at once, before the 100 ms drop and 200 ms rise finish;
        // LoadOneSpotCursorTask uses this when the panel is already expanded, so a newly chosen
        // spot visibly replaces the old one.
        PANEL_STATE = PANEL_STATE_EXPANDED;

        showScaleButton();
    }

    public final Cursor queryRowFor(int rowId) {
        // Columns come back as _id 0, name 1, description 2, rating 3, latitude 4, longitude 5,
        // image 6; %d writes the id as a plain integer. The caller owns the cursor and must close
        // it.
        String query = String.format("SELECT _id, %s, %s, %s, %s, %s, %s FROM %s WHERE _id=%d",
                "name", "description", "rating", "latitude", "longitude", "image", "spots", Integer.valueOf(rowId));
        return VarioDatabaseHelper.getInstance(mContext).getReadableDatabase().rawQuery(query, null);
    }

    public void updateShareDialogLocation(LatLng point) {
        // Lets map code move the open dialog's location; with no dialog yet nothing happens.
        if (mShareDialogHelper != null) {
            mShareDialogHelper.setLocation(point);
        }
    }

    public void updatePointingMarker(LatLng point) {
        if (mPointingMarker != null && point != null) {
            mPointingMarker.setPosition(point);
        }
    }

    /**
     * Moves the pointing marker to the first marker mapped to rowID in the weak map. An id with no
     * marker changes nothing.
     */
    public void focusMarkerForSpot(int rowID) {
        // containsValue first avoids walking the entries when no marker carries the id.
        if (mWeakMarkerToSpotIdMap.containsValue(rowID)) {
            for (Map.Entry<Marker, Integer> entry : mWeakMarkerToSpotIdMap.entrySet()) {
                if (entry.getValue().equals(rowID)) {
                    setPointingMarker(entry.getKey().getPosition());
                    return;
                }
            }
            return;
        }
        if (mWeakMarkerToSpotIdMap.isEmpty()) {
            mMarkerToSpotIdMap.isEmpty();
        }
    }

    public void togglePanel(View panel) {
        // Re-applies the current state's position: EXPANDED gets expandPanel, HIDDEN or parked
        // gets collapsePanel, so the header drag can settle the panel back to its resting y.
        if (PANEL_STATE == PANEL_STATE_EXPANDED) {
            expandPanel(panel);
        } else {
            collapsePanel(panel);
        }
    }

    /**
     * Markers are added only once per map, because mMarkersLoaded blocks later calls until
     * onDestroyView drops the map, and nothing runs until the map exists. This cursor's layout
     * differs from queryRowFor: id at 0, latitude at 2, longitude at 3.
     */
    public final void addMarkersFromCursor(Cursor spots) {
        if (spots != null && spots.getCount() > 0 && mGoogleMap != null && !mMarkersLoaded) {
            // Each row gives one marker: id from column 0, latitude from 2, longitude from 3.
            spots.moveToFirst();
            while (!spots.isAfterLast()) {
                double latitude = spots.getDouble(2);
                double longitude = spots.getDouble(3);
                addSpotMarker(new LatLng(latitude, longitude), Integer.valueOf(spots.getInt(0)));
                spots.moveToNext();
            }

            // The click listener is set together with the markers, once per map.
            mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // markers tagged with 0 are the pointing and user markers, not spots
                    if (marker.getTag() == null || !marker.getTag().equals(0)) {
                        clearMarkerSelection();
                        callback.hideFab();
                        if (mPointingMarker != null) {
                            mPointingMarker.isVisible();
                        }
                        // For a spot marker the pointing marker is placed on it, the id is looked
                        // up in the strong map, the panel is shown and the spot loaded. Returning
                        // true in every case stops the map's default marker handling, the info
                        // window and camera move.
                        setPointingMarker(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude));

                        if (mMarkerToSpotIdMap != null) {
                            mRowId = mMarkerToSpotIdMap.get(marker).intValue();
                            if (mMarkerToSpotIdMap.get(marker) != null) {
                                mRowId = mMarkerToSpotIdMap.get(marker).intValue();
                            }

                            if (mSlidingLayout.getVisibility() != View.VISIBLE) {
                                mSlidingLayout.setVisibility(View.VISIBLE);
                            }
                            loadSpot(mRowId);
                        }
                    }
                    return true;
                }
            });

            mMarkersLoaded = true;
        }
        if (mWeakMarkerToSpotIdMap.isEmpty()) {
            mMarkerToSpotIdMap.isEmpty();
        }
    }

    public void replaceSpotMarker(LatLng location, Integer spotID) {
        // Used when a spot moves: its old markers go and one is added at the new location.
        removeSpotMarker(spotID);
        addSpotMarker(location, spotID);
    }

    public void removeSpot(Integer spotID) {
        // Also hides the pointing marker and parks the panel, since the spot shown there is gone.
        removeSpotMarker(spotID);
        if (mPointingMarker != null)
            mPointingMarker.setVisible(false);

        resetPanel(bottomPanel);
    }

    public void moveCamera(LatLng location) {
        // Animated, with the zoom from getClampedZoom; skipped without a map.
        if (mGoogleMap != null) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, getClampedZoom()));
        }
    }

    public void onImagePicked(Uri imageUri) {
        // A null URI, such as from a cancelled pick, adds nothing but still resets the flag.
        if (imageUri != null) {
            if (mHeaderToImage) {
                loadImageInto(imageUri, photoView);
            } else {
                addGalleryImage(imageUri);
            }
        }
        mHeaderToImage = false;
    }

    public void openGalleryUri(String imageName) {
        Intent intent = new Intent(getActivity(), GalleryActivity.class);
        intent.putExtra("rowID", mRowId);
        intent.putExtra("imageUri", imageName);
        startActivityForResult(intent, 0);
    }

    public void addSpotMarker(LatLng location, Integer spotID) {
        MarkerOptions spotMarkerOptions = new MarkerOptions();
        spotMarkerOptions.position(location);
        // Anchor 0.5, 0.5 centres the icon on the point. Needs a map; each new marker enters both
        // maps with the same id.
        spotMarkerOptions.anchor(0.5f, 0.5f);
        spotMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.spot_marker));

        Marker currentSpotMarker = mGoogleMap.addMarker(spotMarkerOptions);
        mMarkerToSpotIdMap.put(currentSpotMarker, spotID);
        mWeakMarkerToSpotIdMap.put(currentSpotMarker, spotID);
    }

    public View createMenuItem(int imgResourceId, int index) {
        LinearLayout linear = new LinearLayout(mContext);
        linear.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linear.setGravity(Gravity.CENTER);
        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundResource(R.drawable.spot_menu_selector);
        imageView.setId(index);
        imageView.setImageResource(imgResourceId);
        imageView.setOnClickListener(new ActionsClickListener(this));

        linear.addView(imageView);
        return linear;
    }

    public void removeSpotMarker(Integer spotID) {
        // Acts only when both maps know the id. Every marker with that id is taken off the map,
        // then all their entries are removed through the values() views, which write through to
        // the maps.
        if (mMarkerToSpotIdMap.containsValue(spotID) && mWeakMarkerToSpotIdMap.containsValue(spotID)) {
            for (Map.Entry<Marker, Integer> entry : mMarkerToSpotIdMap.entrySet()) {
                if (entry.getValue().equals(spotID)) {
                    entry.getKey().remove();
                }
            }
            for (Map.Entry<Marker, Integer> entry : mWeakMarkerToSpotIdMap.entrySet()) {
                if (entry.getValue().equals(spotID)) {
                    entry.getKey().remove();
                }
            }
            mMarkerToSpotIdMap.values().removeAll(Collections.singleton(spotID));
            mWeakMarkerToSpotIdMap.values().removeAll(Collections.singleton(spotID));
        }
    }

    public void placeUserMarker(LatLng location) {
        if (mContext != null) {
            // The toast shows first, even when no map exists.
            Toast.makeText(mContext, getString(R.string.click_plus_to_confirm), Toast.LENGTH_LONG).show();
        }

        // Without a location the camera's centre is used, or 0,0 when there is no map, in which
        // case no marker is placed anyway.
        if (location == null && mGoogleMap != null) {
            location = mGoogleMap.getCameraPosition().target;
        } else if (location == null && mGoogleMap == null) {
            location = new LatLng(0.0, 0.0);
        }
        // The pointing marker is hidden and the panel parked, so the new user marker is the only
        // selection.
        if (mPointingMarker != null) {
            mPointingMarker.setVisible(false);
            resetPanel(bottomPanel);
        }
        if (mGoogleMap != null) {
            if (mUserMarker == null) {
                MarkerOptions options = new MarkerOptions();
                options.position(location);
                options.alpha(1.0f);
                options.icon(BitmapDescriptorFactory.defaultMarker(210.0f));
                mUserMarker = mGoogleMap.addMarker(options);
            } else {
                mUserMarker.setPosition(location);
                mUserMarker.setVisible(true);
            }
            // Tagged 0 like the pointing marker, so the marker click handler skips it.
            mUserMarker.setTag(Integer.valueOf(0));

            callback.showFab();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof Activity) {
            activity = (Activity) activity;
        }

        // The host must implement SpotsActionHandler; otherwise attaching fails with a
        // ClassCastException naming the activity.
        try {
            callback = (SpotsActionHandler) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SpotsInterface");
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Sizes the map from the screen before anything else, because every panel position is
        // derived from mMAP_HEIGHT.
        mGoogleMap = map;

        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        int mapType = Prefs.getMapTypeSpots(mActivity);

        mGoogleMap.setMapType(mapType);

        Toolbar toolbar = ((Toolbar) getActivity().findViewById(R.id.my_toolbar));
        mToolbarHeight = toolbar.getHeight();
        mTabsHeight = ((TabLayout) getActivity().findViewById(R.id.tablayout)).getHeight();

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getActivity().getWindow().getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        mSCREEN_HEIGHT = metrics.heightPixels;

        mStatusBarHeight = getStatusBarHeight();

        ViewGroup.LayoutParams params = mapFragment.getView().getLayoutParams();

        boolean hasMenuKey = ViewConfiguration.get(getContext()).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        if (hasMenuKey || hasBackKey) {
            // without a navigation bar the real display height is used
            DisplayMetrics outMetrics = new DisplayMetrics();
            Display realDisplay = getActivity().getWindowManager().getDefaultDisplay();
            realDisplay.getRealMetrics(outMetrics);
            int h = outMetrics.heightPixels;
            mSCREEN_HEIGHT = h;
        }

        // Example: a screen of 2000 px, a status bar of 60 and tabs of 120 give a map of 1820 px.
        params.height = mSCREEN_HEIGHT - mStatusBarHeight - mTabsHeight;

        mapFragment.getView().setLayoutParams(params);

        mMAP_HEIGHT = params.height;

        FrameLayout frameLay = (FrameLayout) getActivity().findViewById(R.id.fragment_container_for_map);
        ViewGroup.LayoutParams frameParams = frameLay.getLayoutParams();
        // The map's container is made 200 px taller than the map itself.
        frameParams.height = mMAP_HEIGHT + 200;
        frameLay.setLayoutParams(frameParams);

        if (mGoogleMap != null) {
            mLastLocation = callback.getLocation();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mGoogleMap.setMyLocationEnabled(true);
            }

            if (mLastLocation != null) {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), getClampedZoom()));
            }
            // With no spot selected yet the panel starts parked below the screen; resetPanel uses
            // the bottomPanel found by initViews.
            if (mRowId == -1) {
                resetPanel(bottomPanel);
            }
            // A map tap checks three cases in order. A present pointing marker whose isVisible() is true
            // gets the panel reset. Otherwise a present user marker with isVisible() true goes to
            // hideUserMarker. Otherwise a user marker is placed at the tapped point.
            mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {
                    if (mPointingMarker != null && mPointingMarker.isVisible()) {
                        mPointingMarker.setVisible(false);
                        resetPanel(bottomPanel);
                    } else if (mUserMarker != null && mUserMarker.isVisible()) {
                        hideUserMarker();
                    } else {
                        placeUserMarker(point);
                    }
                }
            });

            // Adds the markers if the cursor arrived before the map; setSpotsCursor covers the
            // other order.
            if (mCursor != null && mCursor.getCount() > 0)
                addMarkersFromCursor(mCursor);

            mGoogleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                public void onCameraIdle() {
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity is kept for dialogs, the scale bar and the map type preference.
        mActivity = getActivity();

        mapFragment = new SupportMapFragment();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container_for_map, mapFragment);
        transaction.commit();
        // Running the transaction now makes the map fragment exist before getMapAsync and
        // initViews.
        getChildFragmentManager().executePendingTransactions();

        loadMap();

        initViews();
    }

    public void loadImageInto(Uri uri, ImageView imageView) {
        // The requested size is the view's measured size, or its layout params size before layout,
        // as for cells just built with fixed dp sizes. Decoding runs in SpotImageLoader's
        // BitmapWorkerTask with the current row id and image list.
        int reqH = (imageView.getHeight() > 0) ? imageView.getHeight() : imageView.getLayoutParams().height;
        int reqW = (imageView.getWidth() > 0) ? imageView.getWidth() : imageView.getLayoutParams().width;

        SpotImageLoader imageLoader = new SpotImageLoader();
        SpotImageLoader.LoadParams params = new SpotImageLoader.LoadParams(uri, reqH, reqW);

        imageLoader.new BitmapWorkerTask(imageView, mRowId, mGalleryString, getActivity()).execute(params);
    }

    public final void confirmDeleteImage(final String imagePath, final int imgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Delete record?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty list has nothing to remove, so a toast shows instead.
                if (imagePath.length() > 0) {
                    removeImage(imagePath, imgId);
                } else {
                    Toast.makeText(getActivity(), "Nothing to delete...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void clearMarkerSelection() {
    }

    public class UpdateRatingTask extends AsyncTask<Double, Void, Void> {
        @Override
        public Void doInBackground(Double... values) {
            // Writes the rating from values[0] to the row whose _id is values[1], inside a
            // transaction on a background thread.
            VarioDatabaseHelper.getInstance(mContext).getWritableDatabase().beginTransactionNonExclusive();
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("rating", values[0]);
                int result = VarioDatabaseHelper.getInstance(mContext).getWritableDatabase().update(
                        "spots",
                        contentValues,
                        "_id= ?",
                        new String[]{String.valueOf(values[1])});

                VarioDatabaseHelper.getInstance(mContext).getWritableDatabase().setTransactionSuccessful();
            } finally {
                LogHelper.release(mContext);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            ((SpotsActivity) getActivity()).refreshSpots();
        }
    }

    public class LoadOneSpotCursorTask extends AsyncTask<Integer, String, Void> {
        /**
         * This task's own cursor, which hides the fragment's mCursor inside the task, so closing
         * it leaves the spots cursor open.
         */
        public Cursor mCursor = null;
        public int dbId = -1;
        public boolean checkThumbs = false;
        public final SpotsMapFragment fragment = SpotsMapFragment.this;

        @Override
        public Void doInBackground(Integer... rowIds) {
            dbId = rowIds[0];
            // Runs on a background thread; moveToFirst puts the cursor on the single row for
            // onPostExecute.
            mCursor = queryRowFor(dbId);
            int cCount = mCursor.getCount();

            mCursor.moveToFirst();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            if (PANEL_STATE != PANEL_STATE_EXPANDED) {
                expandPanel(bottomPanel);
            } else {
                expandPanelAnimated(bottomPanel);
            }

            // columns: _id, name, description, rating, latitude, longitude, image
            if (mCursor.getCount() == 1 && mCursor.getColumnCount() == 7) {
                nameView.setText(mCursor.getString(1));
                mRating = mCursor.getFloat(3);
                // Ratings outside 0 to 5 show as 0.
                if (mRating >= 0 && mRating <= 5) {
                    ratingBar.setRating(mRating);
                } else {
                    ratingBar.setRating(0.0f);
                }
                double spotLat = mCursor.getDouble(4);
                double spotLng = mCursor.getDouble(5);
                // Distance from the last known location, in units picked by the metric preference;
                // a spot at latitude or longitude 0 gets no distance.
                if (mLastLocation != null && spotLat != 0.0 && spotLng != 0.0) {
                    float[] distResults = new float[1];
                    Location.distanceBetween(mLastLocation.getLatitude(), mLastLocation.getLongitude(), spotLat, spotLng, distResults);
                    distanceView.setText(getString(R.string.distance) + Formatters.formatDistance(distResults[0], Prefs.isMetricUnitsSelected(getActivity())));
                }

                mGalleryString = mCursor.getString(6);
                // Header photo: a null list, or one starting with ';' because entry 0 was removed,
                // shows the placeholder; otherwise the text up to the first ';' is the header
                // image.
                if (mGalleryString == null) {
                    photoView.setImageResource(R.drawable.ic_insert_photo_black_36dp);
                } else if (!mGalleryString.equals(null) && !mGalleryString.isEmpty() && !mGalleryString.startsWith(";")) {
                    Uri firstImage = null;
                    try {
                        if (mGalleryString.contains(";")) {
                            firstImage = Uri.parse(mGalleryString.substring(0, mGalleryString.indexOf(";")));
                        } else {
                            firstImage = Uri.parse(mGalleryString);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SpotImageLoader.getRealPathFromUri(mContext, firstImage);

                    loadImageInto(firstImage, photoView);
                } else {
                    photoView.setImageResource(R.drawable.ic_insert_photo_black_36dp);
                }
                // Each load installs a new long-click listener bound to this task, plus the press
                // tint.
                photoView.setOnLongClickListener(new ThumbnailLongClickListener(this));

                attachPressFilter(photoView);
                descriptionView.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("description")));

                mSpotInfo = new SpotInfo(dbId, mContext);
                startSpotInfoTask();
            }

            // Closed once read; only the values copied into views remain.
            mCursor.close();
            mSpotViews = new SpotViews();
            mSpotViews.lastVisitView = (TextView) getActivity().findViewById(R.id.spots_map_cnt1_text1);
            mSpotViews.trackCountView = (TextView) getActivity().findViewById(R.id.spots_map_text2);
            mSpotViews.longestTimeView = (TextView) getActivity().findViewById(R.id.spots_map_cnt1_text3);
            mSpotViews.longestDistanceView = (TextView) getActivity().findViewById(R.id.spots_map_cnt1_text2);

            mGalleryLayout = (LinearLayout) getActivity().findViewById(R.id.spots_map_gallery);
            // Rebuilt from scratch: cells get ids 1, 2, 3 and so on from the child count, and the
            // add button goes last, which addGalleryImage relies on when inserting before the last
            // child.
            mGalleryLayout.removeAllViews();
            for (Uri uri : SpotImageLoader.parseUriList(mGalleryString, false)) {
                View image = createImageLayout(uri, mGalleryLayout.getChildCount() + 1);
                mGalleryLayout.addView(image);
            }
            int[] addButtonId = new int[]{
                    R.drawable.ic_add_blue_36dp
            };
            for (int add : addButtonId) {
                View addButton = createAddButton(add);
                mGalleryLayout.addView(addButton);
            }
            // checkThumbs starts false; the missing-image check runs only when it has been set.
            if (checkThumbs) {
                String[] params = {mGalleryString, String.valueOf(dbId)};
                new SpotImageLoader.RemoveMissingImagesTask(mContext).execute(params);
            }
            // show the long-click hint again once 8 days have passed since it was last shown
            if (Prefs.getDisplayDateThumbnailLongClick(getActivity()) > -1L
                    && (System.currentTimeMillis() - Prefs.getDisplayDateThumbnailLongClick(getActivity()) > TimeUnit.DAYS.toMillis(8L))) {
                // A stored -1 turns the hint off; 8 days is 691,200,000 ms.
                showHowToDialog();
            }
        }
    }

    /**
     * The four stat views, looked up again after each spot load and filled by showSpotStats.
     */
    public class SpotViews {
        public TextView lastVisitView;
        public TextView trackCountView;
        public TextView longestTimeView;
        public TextView longestDistanceView;
    }
}
