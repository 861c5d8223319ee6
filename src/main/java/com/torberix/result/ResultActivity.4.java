package com.torberix.result;

import android.animation.Animator;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import c.b.k.l;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.torberix.gofly.beta.R;
import com.torberix.gofly.util.GetLocationFromMap;
import app.data.DataHolder;
import app.device.Prefs;
import app.drawer.NavListener;
import app.track.TrackCallback;
import app.track.TrackStats;
import app.track.TrackUpdateListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Result screen with a map and an altitude chart. Each can be stepped through with buttons and a
 * seek bar. mapIndex and endIndex hold the current positions in latLngs and altitudes2.
 */
public class ResultActivity extends l implements LoaderManager.LoaderCallbacks<Cursor>,
		TrackCallback, TrackUpdateListener, NavListener {

	public static d.d.a.a.h.b_2 googleMap;
	public EditText latitudeInput;
	public EditText longitudeInput;
	public DataHolder dataHolder;
	public Animator showAnimator;
	public Animator hideAnimator;
	public ViewPager viewPager;
	public AppBarLayout appBar;
	public Toolbar toolbar;
	public boolean hasLoaded = false;
	public TrackStats trackStats = new TrackStats();
	public ArrayList<Integer> indexList = new ArrayList<>();
	public int lastSelectedPosition = -2;
	public int noSelectionValue = -111;
	public int belowMapHeight = 0;
	public RelativeLayout chartContainer = null;
	public SeekBar mapSeekBar;
	public SeekBar graphSeekBar;
	public List<LatLng> latLngs;
	public int mapIndex;
	public int endIndex;
	public List<Double> altitudes2;

	public void onGraphButtonRevClick(View view) {
		int stepSize;
		// Coarse step is one twentieth of the series and never less than 1. For example, 250
		// points step by 12, and 15 points step by 1.
		stepSize = altitudes2.size() / 20;
		if (stepSize < 1)
			stepSize = 1;
		endIndex -= stepSize;
		if (endIndex < 0)
			endIndex = 0;
		int teufIndex = endIndex;
		int teufSize = altitudes2.size();
		// The seek bar and labels follow only when there is data, but the chart below is always
		// redrawn at the new end index.
		if (graphSeekBar != null && altitudes2.size() > 0) {
			graphSeekBar.setProgress(endIndex);
			updateGraphLabels();
		}
		updateChart(endIndex, 0);
	}

	public void onMapButtonFFClick(View view) {
		int stepSize;
		stepSize = latLngs.size() / 20;
		if (stepSize < 1)
			stepSize = 1;
		mapIndex += stepSize;
		// Clamp to the last point. With an empty list this yields -1, and the seek bar is then
		// left untouched.
		if (mapIndex > latLngs.size() - 1)
			mapIndex = latLngs.size() - 1;

		// The index has already moved, so the seek bar is only synced when a bar exists and the
		// list holds points.
		if (mapSeekBar != null && latLngs.size() > 0) {
			mapSeekBar.setProgress(mapIndex);
			updateMapLabels();
		}
	}

	public void onMapButtonNextClick(View view) {
		// Single steps stop at the ends instead of wrapping.
		if (mapIndex < latLngs.size() - 1)
			mapIndex++;

		if (mapSeekBar != null && latLngs.size() > 0) {
			mapSeekBar.setProgress(mapIndex);
			updateMapLabels();
		}
	}

	public void onMapButtonPrevClick(View view) {
		if (mapIndex > 0)
			mapIndex--;
		if (mapSeekBar != null && latLngs.size() > 0) {
			mapSeekBar.setProgress(mapIndex);
			updateMapLabels();
		}
	}

	public void onMapButtonRevClick(View view) {
		// Forces a fresh layout of toolbar and pager before stepping back.
		toolbar.requestLayout();
		viewPager.requestLayout();
		int stepSize;
		stepSize = latLngs.size() / 20;
		if (stepSize < 1)
			stepSize = 1;
		mapIndex -= stepSize;
		if (mapIndex < 0)
			mapIndex = 0;
		if (mapSeekBar != null && latLngs.size() > 0) {
			mapSeekBar.setProgress(mapIndex);
			updateMapLabels();
		}
	}

	// Debug: collects layout metrics and makes the rewind button visible
	public void onMapButtonTest2Click(View view) {
		RelativeLayout map = (RelativeLayout) findViewById(R.id.result_layout_withMap);
		RelativeLayout belMap = (RelativeLayout) findViewById(R.id.result_layout_belMap);
		TabLayout tabLayout = findViewById(R.id.tablayout);
		StringBuilder sB = new StringBuilder();
		String s;
		sB.append("appBar  H:" + appBar.getHeight() + " Top:" + appBar.getTop()
				+ " Y:" + appBar.getY() + " transY:"
				+ appBar.getTranslationY() + "");
		s = sB.toString();
		sB = new StringBuilder();
		sB.append("toolBar H:" + toolbar.getHeight() + " Top:"
				+ toolbar.getTop() + " Y:" + toolbar.getY() + " transY:"
				+ toolbar.getTranslationY() + "");
		s = sB.toString();
		sB = new StringBuilder();
		sB.append("TabLay  H:" + tabLayout.getHeight() + " Top:"
				+ tabLayout.getTop() + " Y:" + tabLayout.getY() + " transY:"
				+ tabLayout.getTranslationY() + "");
		s = sB.toString();
		sB = new StringBuilder();
		sB.append("viewPag H:" + viewPager.getHeight() + " Top:"
				+ viewPager.getTop() + " Y:" + viewPager.getY() + " transY:"
				+ viewPager.getTranslationY() + "");
		s = sB.toString();
		sB = new StringBuilder();
		sB.append("mapCon  H:" + map.getHeight() + " Top:" + map.getTop()
				+ " Y:" + map.getY() + "");
		s = sB.toString();
		sB = new StringBuilder();
		sB.append("belMap  H:" + belMap.getHeight() + " Top:" + belMap.getTop()
				+ " Y:" + belMap.getY() + "");
		s = sB.toString();
		SeekBar sb = (SeekBar) findViewById(R.id.result_map_seekBar);
		sB = new StringBuilder();
		sB.append("seekbar  H:" + sb.getHeight() + " Top:" + sb.getTop()
				+ " Y:" + sb.getY() + " B:" + sb.getBottom() + "");
		s = sB.toString();
		ImageButton ib = (ImageButton) findViewById(R.id.result_map_buttonRev);
		sB = new StringBuilder();
		sB.append("ib  H:" + ib.getHeight() + " Top:" + ib.getTop() + " Y:"
				+ ib.getY() + " B:" + ib.getBottom() + " visible?:"
				+ ib.getVisibility() + "");
		s = sB.toString();
		ib.setVisibility(View.VISIBLE);
	}

	// Debug: each click re-lays out a different view
	public void onMapButtonTest3Click(View view) {
		// belowMapHeight counts clicks here. The first three each re-lay out one view, and later
		// clicks do nothing.
		if (belowMapHeight == 0) {
			toolbar.requestLayout();
			belowMapHeight += 1;
		} else if (belowMapHeight == 1) {
			appBar.requestLayout();
			belowMapHeight += 1;
		} else if (belowMapHeight == 2) {
			viewPager.requestLayout();
			belowMapHeight += 1;
		}
	}

	// Debug: each click runs the next layout experiment
	public void onMapButtonTestClick(View view) {
		RelativeLayout mapC = (RelativeLayout) findViewById(R.id.result_layout_withMap);
		chartContainer = (RelativeLayout) findViewById(R.id.result_layout_belMap);
		// lastSelectedPosition starts at -2 and advances once per click, so clicks run the
		// branches in order. From 9 on no branch matches, but the counter still grows.
		if (lastSelectedPosition == -2) {
			// Slides app bar and pager up by the bar's current Y plus the toolbar height, speeding
			// up as they go.
			appBar.animate().yBy(-appBar.getY() - toolbar.getHeight())
					.setInterpolator(new AccelerateInterpolator(2));
			viewPager.animate().yBy(-appBar.getY() - toolbar.getHeight())
					.setInterpolator(new AccelerateInterpolator(2));
		} else if (lastSelectedPosition == -1) {
			// The pager height recorded here is reused on the next click to restore it.
			noSelectionValue = viewPager.getHeight();
			AppBarLayout.c_2 lp = (AppBarLayout.c_2) toolbar
					.getLayoutParams();
			lp.a = 0;
			toolbar.setLayoutParams(lp);

		} else if (lastSelectedPosition == 0) {
			ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
			// Skips the relayout when the height is already the recorded one.
			if (lp.height != noSelectionValue) {
				lp.height = noSelectionValue;
				viewPager.requestLayout();
			}
			Button b = (Button) findViewById(R.id.result_map_test3_button);

		} else if (lastSelectedPosition == 1) {
		} else if (lastSelectedPosition == 2) {
			ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
			lp.height = 1134;
			viewPager.requestLayout();
		} else if (lastSelectedPosition == 3) {
			chartContainer.requestLayout();
			ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			viewPager.requestLayout();
		} else if (lastSelectedPosition == 4) {
			toolbar.setVisibility(View.GONE);
			StringBuilder sB = new StringBuilder();
			sB.append("4 toolbar GONE, H:" + toolbar.getHeight());
			String s = sB.toString();
		} else if (lastSelectedPosition == 5) {
			toolbar.setVisibility(View.VISIBLE);
		} else if (lastSelectedPosition == 6) {
			toolbar.setVisibility(View.GONE);
		} else if (lastSelectedPosition == 7) {
			toolbar.setVisibility(View.VISIBLE);
		} else if (lastSelectedPosition == 8) {
			toolbar.setVisibility(View.VISIBLE);
		}
		lastSelectedPosition++;
	}

	public void onOpenMapClicked(View view) {

		/*
		 * Launch the GetLocationFromMap() activity.
		 */

		Intent intent = new Intent(this, GetLocationFromMap.class);
		// Both fields must hold parseable numbers. Otherwise parseDouble throws and the map is not
		// opened.
		intent.putExtra("latitude", Double.parseDouble(latitudeInput.getText()
				.toString()));
		intent.putExtra("longitude", Double.parseDouble(longitudeInput.getText()
				.toString()));
		// The picked location comes back under request code 1.
		startActivityForResult(intent, 1);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			// Returning false leaves the home button unhandled here.
			return false;
		case R.id.settings_units:
			final CharSequence[] units = { "Metric (m, km)", "Imperial (ft, mi)" };

			// Read once when the dialog opens; the OK handler compares the choice against this
			// value.
			final boolean metric = Prefs.isMetricUnitsSelected(this);
			new AlertDialog.Builder(this)
					.setTitle("Units")
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// this code cancels changes
									dialog.dismiss();
								}
							})
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									ListView lw = ((AlertDialog) dialog)
											.getListView();
									// One row is always preselected by setSingleChoiceItems, so a
									// checked position exists.
									Object checkedItem = lw.getAdapter()
											.getItem(
													lw.getCheckedItemPosition());

									// Writes the preference and converts units only when the
									// choice differs from the stored one.
									if ((checkedItem.toString()
											.equals(units[0]) && !metric)
											|| ((checkedItem.toString()
													.equals(units[1]) && metric))) {

										// modify changed setting
										Prefs.setMetricUnitsSelected(
												!metric,
												getApplicationContext());
										toggleUnits();
									}
								}
							})
					.setSingleChoiceItems(units, metric ? 0 : 1,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int item) {

								}
							}).create().show();

			return true;
		case R.id.settings_map: {
			final int currentType = Prefs.getMapTypeResult(this);
			View dialogView = getLayoutInflater().inflate(
					R.layout.settings_map,
					(ViewGroup) findViewById(R.id.settings_map_root_element));

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Spots - Map Options")

			.setView(dialogView)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										final int which) {
									RadioGroup rg = (RadioGroup) dialogView
											.findViewById(R.id.radio_group_map_type);
									int id = -1;
									if (rg != null) {
										id = rg.getCheckedRadioButtonId();
									}
									// Map types are 1 basic, 2 satellite, 3 terrain, 4 hybrid. If
									// no button is checked, OK saves 1.
									int newType = 1;
									if (id == R.id.radio_basic) {
										newType = 1;
									} else if (id == R.id.radio_satellite) {

										newType = 2;
									} else if (id == R.id.radio_terrain) {

										newType = 3;
									} else if (id == R.id.radio_hybrid) {

										newType = 4;
									}
									if (currentType != newType) {
										// if user has changed MapType
										Prefs.setMapTypeResult(newType,
												getApplicationContext());
										// Applied at once to the shared static map, which must be
										// assigned by the time OK is pressed.
										googleMap.a(newType);
									}
								}
							});

			AlertDialog alertDialog = builder.show();
			// Preselects the stored type. A stored value outside 1–4 leaves every button
			// unchecked.
			switch (currentType) {
			case 1: {
				RadioButton currentBut = (RadioButton) dialogView
						.findViewById(R.id.radio_basic);
				currentBut.setChecked(true);
			}
				break;
			case 2: {
				RadioButton currentBut = (RadioButton) dialogView
						.findViewById(R.id.radio_satellite);
				currentBut.setChecked(true);
			}
				break;
			case 3: {
				RadioButton currentBut = (RadioButton) dialogView
						.findViewById(R.id.radio_terrain);
				currentBut.setChecked(true);
			}
				break;
			case 4: {
				RadioButton currentBut = (RadioButton) dialogView
						.findViewById(R.id.radio_hybrid);
				currentBut.setChecked(true);
			}
				break;
			}

			return true;
		}
		case R.id.result_action_save:
			checkLocationPermission();

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public class ArrayAxisFormatter implements d.c.a.a.f.d_2 {
		public String[] mLabels;

		public ArrayAxisFormatter(String[] labels) {
			this.mLabels = labels;
		}

		@Override
		public String a(float value, d.c.a.a.d.a axis) {
			// The axis value is truncated to an index, so 2.7 shows mLabels[2]. Values outside 0
			// to length-1 throw.
			return mLabels[(int) value];
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		switch (requestCode) {
		case 602:
			// An empty result array, as when the request is cancelled, counts as a denial. 0 is
			// the granted code.
			if (grantResults.length > 0 && grantResults[0] == 0) {
				// On grant the check reruns only if hasLoaded is set; a denial clears it.
				if (hasLoaded) {
					checkLocationPermission();
				}
			} else {
				hasLoaded = false;
			}
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * Shows a soft keyboard to let the user type in values for latitude and
	 * longitude.
	 * 
	 * @param view
	 */
	public void showSoftKeyboard(View view) {
		// The keyboard is shown only if the view actually took focus.
		if (view.requestFocus()) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

}
