package com.torberix.result;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import c.b.k.l;
import c.w.z;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.torberix.gofly.beta.R;
import com.torberix.gofly.util.FindNearestSpots;
import com.torberix.gofly.util.NoDefaultSpinner;
import com.torberix.units.Units;

import app.device.SpotMenuAdapter;
import app.drawer.DrawerHelper;
import app.drawer.NavListener;
import app.location.SpotDialog;
import app.track.MapTrack;
import app.track.TrackCallback;
import app.track.TrackDetails;
import app.track.TrackListener;
import app.track.TrackStatsViews;
import d.c.a.a.f.d_2;
import java.util.ArrayList;
import java.util.List;

public class ResultActivity extends l implements LoaderManager.LoaderCallbacks<Cursor>, TrackCallback, TrackListener, NavListener {

	public static Context appContext;
	public boolean hasLoaded = false;
	public boolean metricUnits = true;
	public String prefsName = "VarioPref";

	/**
	 * A cursor built from one of these projections numbers its columns in array order. Reordering
	 * shifts the index of every later name.
	 */
	public static final String[] trackColumns = {
			"_id", "date", "length", "description", "distance", "spot_id" };

	public static final String[] pointColumns = {
			"_id", "track_id", "date", "altitude", "latitude", "longitude" };

	public static final String[] spotColumns = {
			"_id", "name", "latitude", "longitude", "description", "rating", "image"
	};

	public static final String[] statsColumns = {
			"_id", "track_id", "startAltitude", "endAltitude", "maxAltitude", "minAltitude",
			"totalAltitudeGain", "glideRatio", "maxUpSpeed", "maxDownSpeed", "traveled2DDist", "maxGroundSpeed"
	};

	public static final String[] trackLocationProjection = { "_id",
			"track_id", "latitude", "longitude" };

	public d.c.a.a.c.e_2 chart;

	public List<Double> altitudes = new ArrayList<>();
	public List<Double> altitudes2 = new ArrayList<>();
	public List<Long> timestamps = new ArrayList<>();
	public List<Long> timestamps2 = new ArrayList<>();

	public List<Double> latitudes = new ArrayList<>();
	public List<Double> gradeValues = new ArrayList<>();
	public List<LatLng> trackLatLngs = new ArrayList<>();

	public ArrayList<String> labelList;
	public ArrayList<d.c.a.a.h.b.e_2> dataSets;
	public TextView mapLabel1;
	public TextView graphLabel1;
	public TextView graphLabel2;

	public static TextView headerTitleView;
	public static NoDefaultSpinner firstLineSpinner;

	public Long cachedRowId = 0L;
	public LatLng firstPoint = null;
	public ArrayList<Integer> indexList = new ArrayList<>();
	public SpotDialog locationProvider;


	public TrackStatsViews detailsViews;

	public d.c.a.a.c.f_2 altitudeChart;
	public ArrayList<d.c.a.a.e.j> badPoints = new ArrayList<>();
	public ViewPager viewPager;
	public ResultPagerAdapter pagerAdapter;
	public TrackDetails dataHolder;
	public static EditText descriptionEdit;
	public EditText latitudeInput;
	public EditText longitudeInput;

	public d.d.a.a.h.j.i chartPanel;
	public Toolbar toolbar;
	public static int screenHeight = -1;

	public static int previousEndIndex = -1;
	/**
	 * Fields initialise in declaration order. cachedRowId is already 0 here, so currentTrackId
	 * starts at 0 rather than null.
	 */
	public Long currentTrackId = cachedRowId;
	public boolean hasTrackData = false;
	public d.d.a.a.h.j.f_2 chart2 = null;
	public SpotMenuAdapter databaseHelper;

	public static int scrollRange = -1;
	public static int graphHeight = -1;

	public int lastSelectedPosition = -2;
	public int noSelectionValue = -111;
	public MapFragment mapFragment = null;
	public int belowMapHeight = 0;
	public static d.d.a.a.h.b_2 googleMap;

	public DrawerHelper drawerHelper;
	public AppBarLayout appBarLayout;

	public d.d.a.a.h.j.f_2 mapOverlay = null;
	public static ImageButton fullScreenButton;
	public SeekBar mapSeekBar = null;
	public SeekBar graphSeekBar = null;
	public int mapHeight = 0;
	public RelativeLayout mapContainer = null;
	public boolean isGraphShown = false;
	public MapTrack mapSettings = new MapTrack();
	public boolean autoScroll = true;
	public RelativeLayout chartContainer = null;
	public boolean isAnimating = false;
	public ArrayList<String> resultPageTitles = new ArrayList<>();
	public Animator changeAppearingAnimator;
	public Animator changeDisappearingAnimator;
	public Animator changingAnimator;
	public Animator appearAnimator;
	public Animator collapseAnimator;
	public Animator expandAnimator;
	public TextView endTimeView;
	public Units altitudeUnits;

	public d.c.a.a.c.a animatedChart;

	public d.d.a.a.h.j.j chartFormatter = new d.d.a.a.h.j.j();

	public d.d.a.a.h.j.f_2 positionOverlay = null;
	public int startIndex = 0;
	public int endIndex = 0;
	public long trackId = 0L;

	/**
	 * Stays 1 until set, so pixel sizes derived from it equal their dp values until then.
	 */
	public float densityScale = 1f;

	public ResultActivity() {
	}

	public static void refreshLayout(ResultActivity c) {
		c.updateLayout();
	}

	public static void refreshStats(ResultActivity c) {
		c.updateStats();
	}

	// Shrinks the view to zero height, then hides it
	public static void collapse(final View view) {
		// The animation duration comes from this height: 300 px at density 2 lasts 150 ms, and a
		// view measured at 0 px finishes at once.
		final int initialHeight = view.getMeasuredHeight();
		Animation animation = new Animation() {
			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {
				// On the last frame the view is hidden instead of set to height 0, so it leaves
				// the layout. Its height param keeps the last frame's value until someone resets
				// it.
				if (interpolatedTime == 1f) {
					view.setVisibility(View.GONE);
				} else {
					ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
					layoutParams.height = initialHeight - (int) (initialHeight * interpolatedTime);
					view.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		// roughly 1 ms per dp
		animation.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
		view.startAnimation(animation);
	}

	// Shows the view and grows it from zero to its measured height
	public static void expand(final View view) {
		view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The animation duration comes from this height: 600 px at density 3 lasts 200 ms.
		final int targetHeight = view.getMeasuredHeight();
		// Height is set to 0 before the view becomes visible, so it never shows at full size
		// before the first frame.
		view.getLayoutParams().height = 0;
		view.setVisibility(View.VISIBLE);
		Animation animation = new Animation() {
			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {
				// The last frame restores WRAP_CONTENT instead of a fixed pixel height, so the
				// view can still resize when its content changes later.
				view.getLayoutParams().height = interpolatedTime == 1f
						? ViewGroup.LayoutParams.WRAP_CONTENT
						: (int) (targetHeight * interpolatedTime);
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		// roughly 1 ms per dp
		animation.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
		view.startAnimation(animation);
	}


	public void openNearestSpots() {
		Intent intent = new Intent(this, FindNearestSpots.class);
		// Coordinates are sent only when a first track point is known. Otherwise the search starts
		// without a location.
		if (firstPoint != null) {
			intent.putExtra("latitude", firstPoint.latitude);
			intent.putExtra("longitude", firstPoint.longitude);
		}
		// The result comes back to onActivityResult tagged with request code 333.
		startActivityForResult(intent, 333);
	}

	public int getStatusBarHeight() {
		int statusBarHeight = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen",	"android");
		// getIdentifier returns 0 when the platform has no such dimen, so the height falls back to
		// 0.
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
		return statusBarHeight;
	}

	public void setupDescriptionEditor() {
		descriptionEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Clearing focus below also fires the focus listener, which saves the description
				// again and hides the keyboard.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String log = " edittext update desc for track:" + trackId;

					descriptionEdit.clearFocus();
					if (currentTrackId != -1) {
						updateDescription(trackId, descriptionEdit.getText().toString());
					}
				}
				descriptionEdit.clearFocus();
				// Returning false lets the editor run its default handling for the action.
				return false;
			}
		});


		descriptionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String log = " edittext onFocusChange   has focus?:" + descriptionEdit.hasFocus();
				if (hasFocus) {
					descriptionEdit.setCursorVisible(true);
				} else {
					// The save is skipped when currentTrackId is -1, but the keyboard is hidden on
					// every focus loss.
					if (currentTrackId != -1) {
						updateDescription(trackId, descriptionEdit.getText().toString());
						descriptionEdit.clearFocus();
						descriptionEdit.setCursorVisible(false);
					}
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(descriptionEdit.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				}
			}
		});
	}

	public class AltitudeAxisFormatter implements d_2 {

		@Override
		public String a(float value, d.c.a.a.d.a axis) {

			if (metricUnits) {
				return z.a(value, metricUnits);
			} else {
				return z.a(value, metricUnits);
			}
		}
	}


	/**
	 * Labels the x axis with the time since the first sample, not with wall-clock time.
	 */
	public class ElapsedTimeAxisFormatter implements d_2 {

		@Override
		public String a(float value, d.c.a.a.d.a axis) {
			// The axis value is an index into timestamps2, and the cast drops the fraction, so 2.7
			// reads entry 2. The list must be non-empty and the index in range, or get throws.
			long ts = timestamps2.get((int) value);
			// Calculate the elapsed time since the first timestamp
			long elapsedTime = ts - timestamps2.get(0);

			return z.b(elapsedTime);
		}
	}

	public void setupStatsExpanders() {
		final NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.nested_scrollview);

		final LinearLayout containerLayout1 = (LinearLayout) findViewById(R.id.container_layout1);

		final ViewGroup statsMainLayout = (ViewGroup) findViewById(R.id.result_stats_main_lay);
		final LayoutTransition transition = new LayoutTransition();
		if (statsMainLayout != null) {
			statsMainLayout.setLayoutTransition(transition);
		}

		// The animators are read from the transition even when the stats layout is missing, so
		// these fields are never null after this method.
		changeAppearingAnimator = transition.getAnimator(LayoutTransition.APPEARING);
		changeDisappearingAnimator = transition.getAnimator(LayoutTransition.DISAPPEARING);
		changingAnimator = transition.getAnimator(LayoutTransition.CHANGING);
		appearAnimator = transition.getAnimator(LayoutTransition.CHANGE_APPEARING);
		collapseAnimator = transition.getAnimator(LayoutTransition.CHANGE_DISAPPEARING);
		// The rotation keyframes run 0 to 360 degrees up to 0.9999, then jump to 0 at the end. A
		// full turn and 0 look the same, so the view ends at a clean rotation value with no
		// visible snap. The duration matches the transition's CHANGE_DISAPPEARING duration.
		expandAnimator =
				ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofInt("left", 0, (int) (1)),
						PropertyValuesHolder.ofInt("top", 0, (int) (1)),
						PropertyValuesHolder.ofInt("right", 0, (int) (4)),
						PropertyValuesHolder.ofInt("bottom", 0, (int) (1)),
						PropertyValuesHolder.ofKeyframe("rotation",
								Keyframe.ofFloat(0f, 0f),
								Keyframe.ofFloat(.9999f, 360f),
								Keyframe.ofFloat(1f, 0f))).setDuration(transition.getDuration(LayoutTransition.CHANGE_DISAPPEARING));

		expandAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				ObjectAnimator view = (ObjectAnimator) animator;
				View v = (View) view.getTarget();
				// The end listener casts the animator to ObjectAnimator and its target to View.
				// Rotation is reset to 0 explicitly after the run.
				v.setRotation(0);
				scrollView.a(0, v.getHeight());
			}
		});


		transition.setAnimator(LayoutTransition.CHANGING, changingAnimator);
		transition.setDuration(LayoutTransition.CHANGING, 1000L);
		// LayoutTransition leaves CHANGING disabled by default. Without this call, size changes
		// inside the stats layout would not animate. The CHANGING duration is set to 1000 ms just
		// above.
		transition.enableTransitionType(LayoutTransition.CHANGING);


		// stats filling below:
		detailsViews.dateView = (TextView) findViewById(R.id.trackDate);
		detailsViews.lengthView = (TextView) findViewById(R.id.trackLength);

		detailsViews.trackDistance3dView = (TextView) findViewById(R.id.track3DDistance);
		detailsViews.descriptionView = (TextView) findViewById(R.id.trackDescEditText);
		detailsViews.glideRatioView = (TextView) findViewById(R.id.glideRatio);


		ImageButton arrow1 = (ImageButton) findViewById(R.id.stats_exp_img1);
		if (arrow1 != null) {
			arrow1.setOnClickListener(new View.OnClickListener() {

				View inflated;
				ViewStub stub = (ViewStub) findViewById(R.id.stub1);

				@Override
				public void onClick(View v) {
					// A ViewStub removes itself from its parent when it is inflated, so a non-null
					// parent means this is the first click. Later clicks only toggle visibility.
					if (stub.getParent() != null) { // first time clicked
						inflated = stub.inflate();
						arrow1.setImageResource(R.drawable.ic_remove_circle_outline_white_36dp);

						// The tag holds the expanded state. A null tag fails the check below and
						// falls through to the expand branch.
						arrow1.setTag(new Boolean(true));
						String log = "stub H:" + inflated.getHeight();

						// These views exist only inside the inflated stub, so they can be looked
						// up only after the inflate call.
						detailsViews.altitudeStartView = (TextView) findViewById(R.id.alt_cont_start);
						detailsViews.altitudeEndView = (TextView) findViewById(R.id.alt_cont_end);
						detailsViews.altitudeMinView = (TextView) findViewById(R.id.alt_cont_min);
						detailsViews.altitudeMaxView = (TextView) findViewById(R.id.alt_cont_max);
						detailsViews.altitudeDiffView = (TextView) findViewById(R.id.alt_cont_max_min_diff);
						detailsViews.altitudeGainView = (TextView) findViewById(R.id.alt_cont_total_alt_gain);

						showSpotColors(); // show it first time

						String log_2 = "getAlt_min:" + dataHolder.minAltitude;

					} else if (arrow1.getTag() != null && (Boolean) arrow1.getTag()) {
						arrow1.setImageResource(R.drawable.ic_add_circle_outline_white_36dp);
						arrow1.setTag(new Boolean(false));
						inflated.setVisibility(View.GONE);
					} else {
						arrow1.setImageResource(R.drawable.ic_remove_circle_outline_white_36dp);
						arrow1.setTag(new Boolean(true));

						inflated.setVisibility(View.VISIBLE);

						String log_3 = "stub H:" + inflated.getHeight();
					}

				}
			});
		}


		ImageButton arrow2 = (ImageButton) findViewById(R.id.stats_exp_img2);
		if (arrow2 != null) {
			arrow2.setOnClickListener(new View.OnClickListener() {

				View inflated;
				ViewStub stub;

				{
					LinearLayout containerLayout2 = (LinearLayout) findViewById(R.id.container_layout2);
					stub = (ViewStub) findViewById(R.id.stub2);
				}

				@Override
				public void onClick(View v) {
					if (stub.getParent() != null) { // first time clicked
						inflated = stub.inflate();
						arrow2.setImageResource(R.drawable.ic_remove_circle_outline_white_36dp);
						arrow2.setTag(new Boolean(true));

						String log = "stub H:" + inflated.getHeight();

						detailsViews.distanceStartEndView = (TextView) findViewById(R.id.dist_cont_start_end);
						detailsViews.distanceGroundView = (TextView) findViewById(R.id.dist_cont_gnd);
						detailsViews.distanceVerticalView = (TextView) findViewById(R.id.dist_cont_vert);
						detailsViews.distance3dView = (TextView) findViewById(R.id.dist_cont_3d);

						showDistanceDetails();

					} else if (arrow2.getTag() != null && (Boolean) arrow2.getTag()) {
						arrow2.setImageResource(R.drawable.ic_add_circle_outline_white_36dp);
						arrow2.setTag(new Boolean(false));
						stub.setVisibility(View.GONE);
					} else {
						arrow2.setImageResource(R.drawable.ic_remove_circle_outline_white_36dp);
						arrow2.setTag(new Boolean(true));
						stub.setVisibility(View.VISIBLE);
						String log_2 = "stub H:" + inflated.getHeight();
					}

				}
			});
		}

		ImageButton arrow3 = (ImageButton) findViewById(R.id.stats_exp_img3);
		if (arrow3 != null) {
			arrow3.setOnClickListener(new View.OnClickListener() {

				View inflated;
				ViewStub stub = (ViewStub) findViewById(R.id.stub3);

				@Override
				public void onClick(View v) {
					if (stub.getParent() != null) { // first time clicked
						inflated = stub.inflate();
						arrow3.setImageResource(R.drawable.ic_remove_circle_outline_white_36dp);
						arrow3.setTag(new Boolean(true));

						String log = "stub H:" + inflated.getHeight();

						detailsViews.liftCountView = (TextView) findViewById(R.id.lifts_cont_number);
						detailsViews.liftMaxHeightView = (TextView) findViewById(R.id.lifts_cont_max_h);
						detailsViews.liftMaxDurationView = (TextView) findViewById(R.id.lifts_cont_max_dur);
						detailsViews.liftTotalDurationView = (TextView) findViewById(R.id.lifts_cont_total_dur);
						detailsViews.liftTotalHeightView = (TextView) findViewById(R.id.lifts_cont_total_h);

						LinearLayout containerLayout3 = (LinearLayout) findViewById(R.id.container_layout3);
						// The chart goes into the inflated layout at densityScale * 250 px, for
						// example 500 px at densityScale 2. Any exception here is only printed, so
						// the lift details below are still filled in.
						try {
							((LinearLayout) inflated).addView(animatedChart, ViewGroup.LayoutParams.MATCH_PARENT, (int) (densityScale * 500 / 2));

							animatedChart.a(3000, d.c.a.a.a.c_2.EaseOutBack);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						showLiftDetails();

					} else if (arrow3.getTag() != null && (Boolean) arrow3.getTag()) {
						arrow3.setImageResource(R.drawable.ic_add_circle_outline_white_36dp);
						arrow3.setTag(new Boolean(false));
						stub.setVisibility(View.GONE);
					} else {
						arrow3.setImageResource(R.drawable.ic_remove_circle_outline_white_36dp);
						arrow3.setTag(new Boolean(true));
						stub.setVisibility(View.VISIBLE);
						String log_2 = "stub H:" + inflated.getHeight();
						// Re-expanding replays the 3000 ms chart animation, but only if the chart
						// exists.
						if (animatedChart != null)
							animatedChart.a(3000, d.c.a.a.a.c_2.EaseOutBack);
					}

				}
			});
		}

		ImageButton arrow4 = (ImageButton) findViewById(R.id.stats_exp_img4);
		altitudeUnits = (Units) findViewById(R.id.stats_exp_label4_unit);
		if (arrow4 != null) {
			arrow4.setOnClickListener(new View.OnClickListener() {

				View inflated;
				ViewStub stub = (ViewStub) findViewById(R.id.stub4);

				@Override
				public void onClick(View v) {
					if (stub.getParent() != null) { // first time clicked
						// The units label is visible only while this section is expanded.
						// INVISIBLE, used when collapsing, keeps the label's space in the header
						// row.
						altitudeUnits.setVisibility(View.VISIBLE);
						inflated = stub.inflate();
						arrow4.setImageResource(R.drawable.ic_remove_circle_outline_white_36dp);
						arrow4.setTag(new Boolean(true));

						String log = "stub H:" + inflated.getHeight();
						detailsViews.speedMaxGroundView = (TextView) findViewById(R.id.speed_cont_max_gnd);
						detailsViews.speedMaxUpView = (TextView) findViewById(R.id.speed_cont_max_up);
						detailsViews.speedMaxDownView = (TextView) findViewById(R.id.speed_cont_max_down);
						detailsViews.speedMax3dView = (TextView) findViewById(R.id.speed_cont_max_3d);
						detailsViews.speedAvgGroundView = (TextView) findViewById(R.id.speed_cont_avg_gnd);
						detailsViews.speedAvgDownView = (TextView) findViewById(R.id.speed_cont_avg_down);
						detailsViews.speedAvg3dView = (TextView) findViewById(R.id.speed_cont_avg_3d);
						showSpeedDetails();

					} else if (arrow4.getTag() != null && (Boolean) arrow4.getTag()) {
						altitudeUnits.setVisibility(View.INVISIBLE);
						arrow4.setImageResource(R.drawable.ic_add_circle_outline_white_36dp);
						arrow4.setTag(new Boolean(false));
						stub.setVisibility(View.GONE);
					} else {
						altitudeUnits.setVisibility(View.VISIBLE);
						arrow4.setImageResource(R.drawable.ic_remove_circle_outline_white_36dp);
						arrow4.setTag(new Boolean(true));
						stub.setVisibility(View.VISIBLE);
						String log_2 = "stub H:" + inflated.getHeight();
					}

				}
			});

		}
	}

}
