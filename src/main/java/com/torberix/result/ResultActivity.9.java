package com.torberix.result;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import c.b.k.l;

import com.google.android.gms.maps.MapFragment;
import com.google.android.material.tabs.TabLayout;
import com.torberix.gofly.beta.R;
import com.torberix.gofly.util.NoDefaultSpinner;
import app.device.Prefs;
import app.drawer.NavListener;
import app.track.TrackCallback;
import app.core.track.TrackController;
import app.core.track.TrackUpdateListener;
import java.util.Locale;

/**
 * Screen for one recorded track with three tabs: details, map and graph. The views and map are
 * kept in static fields so SectionFragment can use them.
 */
public class ResultActivity extends l 
                        implements LoaderManager.LoaderCallbacks<Cursor>, TrackCallback, TrackUpdateListener, NavListener
{

    /**
     * These start at -1. The container setters ignore any result of zero or less, so the first
     * resize is skipped until they hold real sizes.
     */
    public static int screenHeight = -1;
    public static int previousEndIndex = -1;
    public static int scrollRange = -1;
    public static int graphHeight = -1;

    /**
     * HEADER LINE
     */
    public static TextView headerTitleView;
    public static EditText descriptionEdit;
    
    /**
     * spinner
     */
    public static NoDefaultSpinner firstLineSpinner;
    
    /**
     *  map
     */
    public static Context appContext;
    public static d.d.a.a.h.b_2 googleMap;
    
    public d.c.a.a.c.a animatedChart;
    

    public d.d.a.a.h.j.f_2 chart2 = null;
    
    
    public static ImageButton fullScreenButton;
    public boolean isGraphShown = false;
    
    public int belowMapHeight = 0;
    
    public TrackController trackController;
    
    public MapFragment mapFragment = null;
    public Animator animator;
    
    public Long cachedRowId;
    

    /**
     * One page of the pager; its "section_number" argument (1 to 3) selects the layout and setup.
     */
    public static class SectionFragment extends Fragment implements d.d.a.a.h.d_2
    {
        
        public RelativeLayout belowMapLayout;
        
        @Override
        public void a(d.d.a.a.h.b_2 map)
        {
            
            // Only the first map object is kept in the static field, so the map type from
            // preferences is applied just that once; later calls reuse the stored map.
            if (googleMap == null) {
                googleMap = map;
                int mapType = Prefs.getMapTypeResult(appContext);
                
                googleMap.a(mapType);
            }
            
            googleMap.e().a(true);

            ((ResultActivity)this.g()).drawRoute();

            // The location layer is enabled below API 23, where permissions are granted at
            // install, or when either fine or coarse location is granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                c.h.k.a.a(g(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                c.h.k.a.a(g(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.a(true);
            }            
            
            g();
            
            final Button testButton = (Button) g()
                    .findViewById(R.id.result_map_test_button);
            // INVISIBLE keeps the space these buttons take in the layout, so the other views stay
            // where they are.
            testButton.setVisibility(View.INVISIBLE);
            final Button testButton2 = (Button) g()
                    .findViewById(R.id.result_map_test2_button);
            testButton2.setVisibility(View.INVISIBLE);
            final Button testButton3 = (Button) g()
                    .findViewById(R.id.result_map_test3_button);
            testButton3.setVisibility(View.INVISIBLE);
        }
        
        
        /**
         * Heights of zero or less are ignored and the layout is left unchanged.
         */
        public void setGraphContainerHeight(final int graphHeight) {
            if (graphHeight > 0) {
                
                final LinearLayout graphLayout = (LinearLayout) g()
                        .findViewById(R.id.result_graph1);
                String fmt = "setGraphContainerHeight actual graph layout height:" + graphLayout.getHeight();
                
                fmt = "setGraphContainerHeight to:" + graphHeight;
                
                final ViewGroup.LayoutParams params = graphLayout.getLayoutParams();
                params.height = graphHeight;
                // Changing the height in the LayoutParams object does not redraw the view by
                // itself, so a new layout pass is requested. Until that pass, getHeight() still
                // returns the old height.
                graphLayout.requestLayout();
                
                fmt = "height after change:";
                fmt += "" + params.height + " relativeLayoutWithMap.H:" + graphLayout.getHeight();
                final String fmt2 = "setGraphContainerHeight map layout height after change:" + graphLayout.getHeight();
            }
        }
        
        
        /**
         * Heights of zero or less are ignored and the layout is left unchanged.
         */
        public void setMapContainerHeight(final int mapHeight) {
            if (mapHeight > 0) {
                
                final RelativeLayout relativeLayoutWithMap = (RelativeLayout) g()
                        .findViewById(R.id.result_layout_withMap);
                String fmt = "setMapContainerHeight1 actual map layout height:" + relativeLayoutWithMap.getHeight();
                fmt = "setMapContainerHeight1 to:" + mapHeight;
                
                final ViewGroup.LayoutParams params = relativeLayoutWithMap.getLayoutParams();
                params.height = mapHeight;
                relativeLayoutWithMap.requestLayout();
                
                fmt = "height after change:";
                fmt += "" + params.height + " relativeLayoutWithMap.H:" + relativeLayoutWithMap.getHeight();
                final String fmt2 = "setMapContainerHeight1 map layout height after change:" + relativeLayoutWithMap.getHeight();
            }
        }

        /**
         * The "section_number" argument must be present; the view is chosen by it, and any value
         * other than 1 to 3 gets the dummy layout showing the number.
         */
        @Override
        public View a(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState)
        {
            View rootView;
            if (g_2.getInt("section_number") == 1) {
                rootView = inflater.inflate(R.layout.result_stats_tab, container, false);
            }
            else if (g_2.getInt("section_number") == 2) {
                rootView = inflater.inflate(R.layout.result_map_tab_new, container, false);            
            }
            else if (g_2.getInt("section_number") == 3) {
                rootView = inflater.inflate(R.layout.result_graph_tab, container, false);
            }
            else {
                rootView = inflater.inflate(R.layout.result_fragment_dummy, container, false);
                final TextView textView = (TextView) rootView.findViewById(R.id.section_label);
                textView.setText(Integer.toString(g_2.getInt("section_number")));
            } 
            return rootView;
        }
        
        
        @Override
        public void a(Bundle savedInstanceState)
        {
            F = true;
            
            if (g_2 != null) {
                final String sectionMsg = "call   1        section number=" + g_2.getInt("section_number");
            }
                        
            
            // The arguments are read here even when the check above is false, so a null bundle
            // throws.
            if (g_2.getInt("section_number") == 1) {
    
                headerTitleView = (TextView) g().findViewById(R.id.trackDate);
                final TextView trackLenText = (TextView) g().findViewById(R.id.trackLength);
                final TextView GPS3D = (TextView) g().findViewById(R.id.track3DDistance);
                final TextView gr = (TextView) g().findViewById(R.id.glideRatio);
                descriptionEdit = (EditText) g().findViewById(R.id.trackDescEditText);
                
                // Turning off horizontal scrolling and removing the line limit lets the
                // description wrap and grow over any number of lines.
                descriptionEdit.setHorizontallyScrolling(false);
                descriptionEdit.setMaxLines(Integer.MAX_VALUE);
                
                final TextView SECOND_LINE_RIGHT = (TextView) g().findViewById(R.id.secondLineRight);
                final TextView THIRD_LINE_LEFT = (TextView) g().findViewById(R.id.thirdLineLeft);
                final TextView FOURTH_LINE_LEFT = (TextView) g().findViewById(R.id.fourthLineLeft);
                final TextView FIFTH_LINE_LEFT = (TextView) g().findViewById(R.id.fifthLineLeft);
                final TextView fourthLineRight = (TextView) g().findViewById(R.id.fourthLineRight);
                final TextView FIFTH_LINE_RIGHT = (TextView) g().findViewById(R.id.fifthLineRight);
                final TextView SIXTH_LINE_LEFT = (TextView) g().findViewById(R.id.sixthLineLeft);
                final TextView sixthLineRight = (TextView) g().findViewById(R.id.sixthLineRight);
                final TextView SEVENTH_LINE_LEFT = (TextView) g().findViewById(R.id.seventhLineLeft);
                final TextView EIGHTH_LINE_LEFT = (TextView) g().findViewById(R.id.eithLineLeft);
                final TextView SEVENTH_LINE_RIGHT = (TextView) g().findViewById(R.id.seventhLineRight);
                final TextView EIGHTH_LINE_RIGHT = (TextView) g().findViewById(R.id.eithLineRight);
                firstLineSpinner = (NoDefaultSpinner) g().findViewById(R.id.firstLineLeft);
                
                ((ResultActivity)g()).initLoaders();
    					
            }   

            /**
             * GOOGLE MAP
             */
            else if (g_2.getInt("section_number") == 2) {
                
                // Casting through Object lets this compile; any non-null result that is not a
                // MapFragment fails at run time with ClassCastException.
                MapFragment mapFragment = (MapFragment) (Object) m().a(R.id.result_map);
                
                if (mapFragment != null) {
                    mapFragment.a(this);
                } else {
                    
                    mapFragment = (MapFragment) (Object) m().a(R.id.result_map);
                    if(mapFragment == null)
                    {
                        // Falls back to the platform fragment manager of the activity, which holds
                        // android.app fragments.
                        mapFragment = (MapFragment)(g().getFragmentManager().findFragmentById(R.id.result_map));
                        
                    }
                    
                    if (mapFragment == null) {
                        mapFragment = (MapFragment) g().getFragmentManager().findFragmentById(R.id.result_map);
                        
                        if (mapFragment == null) {
                            // Reached only when neither lookup finds the fragment; the activity
                            // method is left to handle it.
                            ResultActivity.findMapFragment((ResultActivity)this.g());
                        }
                        
                    } else {
                        
                        ((ResultActivity)g()).mapFragment = mapFragment;
                        // The activity field is set only on this branch; a fragment found by the
                        // first lookup is not stored there.
                        mapFragment.a(this);        /**
                                                     * Requests the map; if it was ready already,
                                                     * the map-ready callback is called at once.
                                                     */
                    }
                }
                
                /**
                 * AGAIN WE TRY TO GET HEIGHT
                 */
                belowMapLayout = (RelativeLayout) g().findViewById(R.id.result_layout_belMap);

                // The height is read in the layout callback because it is still 0 before the first
                // layout pass.
                if (belowMapLayout != null) {
                    ViewTreeObserver viewTO = belowMapLayout.getViewTreeObserver();
                    
                    
                    String logMsg5 = "& & & & & & &   below map layout H:";
                    logMsg5 += belowMapLayout.getHeight() +  " measured H:" + belowMapLayout.getMeasuredHeight();
                    
                    viewTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {    
                         @Override
                        public void onGlobalLayout() {      
                        	// The listener removes itself first so it runs once per registration;
                        	// the padding below is added to the existing padding, so a second run
                        	// would widen the buttons again.
                        	belowMapLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        	
                        	String wQw = "# # # # # # #  below map layout H:";
                            wQw += belowMapLayout.getHeight() + " measured H:" + belowMapLayout.getMeasuredHeight();
                            
                            wQw = "RESIZE MAP CONTAINER,  tabs H:" + previousEndIndex + 
                                        						" screen H:" + screenHeight;

                            wQw = "RESIZE MAP CONTAINER to:";
                            wQw += screenHeight - previousEndIndex - belowMapLayout.getHeight();

                            final TabLayout testTabLay = (TabLayout) g().findViewById(R.id.tablayout);
                        	wQw = "again check testTabLay H:" + testTabLay.getHeight();

                            // Overwritten with the tab layout height here, before the height
                            // calculation below uses it; the message above still read the earlier
                            // value.
                            previousEndIndex = testTabLay.getHeight();
                        	
                        	final CoordinatorLayout testCoordLay = (CoordinatorLayout)g().findViewById(R.id.my_coordinator_lay);
                        	wQw = "testCoordLay H:" + testCoordLay.getHeight();
                            
                        	final ViewPager testViewPager = (ViewPager) g().findViewById(R.id.pager);
                        	wQw = "testViewPager H:" + testViewPager.getMeasuredHeight();
                            
                            
                        	final RelativeLayout mapTabLayRoot = (RelativeLayout) g().findViewById(R.id.result_map_tab_root_layout);
                        	wQw = " Map tab, root RelLay H:" + mapTabLayRoot.getHeight();
                        	
                            
                        	wQw = "status bar H:";
                            wQw += scrollRange;

                        	wQw = "SCREEN WIDTH:";
                            wQw += belowMapLayout.getWidth();

                            
                            ImageButton buttonPrev = (ImageButton)g().findViewById(R.id.result_map_buttonPrev);
                            ImageButton buttonNext = (ImageButton)g().findViewById(R.id.result_map_buttonNext);
                            
                            ImageButton buttonRev = (ImageButton)g().findViewById(R.id.result_map_buttonRev);
                            ImageButton buttonFF = (ImageButton)g().findViewById(R.id.result_map_buttonFF);
                            
                            wQw = "map prev button W:";
                            wQw += buttonPrev.getWidth();
                            wQw += " padd L:";
                            wQw += buttonPrev.getPaddingLeft();
                            wQw += " R:";
                            wQw += buttonPrev.getPaddingRight();

                            wQw += " T:";
                            wQw += buttonPrev.getPaddingTop();
                            wQw += " B:";
                            wQw += buttonPrev.getPaddingBottom();
                            
                            wQw = "map next button W:";
                            wQw += buttonNext.getWidth();
                            wQw += " padd L:";
                            wQw += buttonNext.getPaddingLeft();
                            wQw += " R:";
                            wQw += buttonNext.getPaddingRight();
                            
                            wQw = "calculated padding:" + (belowMapLayout.getWidth() - buttonPrev.getWidth()*4)/8;
                            
                            ImageButton graphButtonRev = (ImageButton)g().findViewById(R.id.result_graph_buttonRev);
                            ImageButton graphButtonPrev = (ImageButton)g().findViewById(R.id.result_graph_buttonPrev);
                            ImageButton graphButtonNext = (ImageButton)g().findViewById(R.id.result_graph_buttonNext);
                            ImageButton graphButtonFF = (ImageButton)g().findViewById(R.id.result_graph_buttonFF);

                            // spread the four graph buttons evenly over the screen width
                            int padding = (belowMapLayout.getWidth() - graphButtonRev.getWidth()*4)/8;

                            /**
                             * SET PADDINGS TO BUTTONS
                             */
                            graphButtonRev.setPadding(graphButtonRev.getPaddingLeft() + padding,
                                                  graphButtonRev.getPaddingTop(),
                                                  graphButtonRev.getPaddingRight() + padding,
                                                  graphButtonRev.getPaddingBottom());
                            graphButtonPrev.setPadding(graphButtonPrev.getPaddingLeft() + padding,
                                    graphButtonPrev.getPaddingTop(),
                                    graphButtonPrev.getPaddingRight() + padding,
                                    graphButtonPrev.getPaddingBottom());
                            graphButtonNext.setPadding(graphButtonNext.getPaddingLeft() + padding,
                                    graphButtonNext.getPaddingTop(),
                                    graphButtonNext.getPaddingRight() + padding,
                                    graphButtonNext.getPaddingBottom());
                            graphButtonFF.setPadding(graphButtonFF.getPaddingLeft() + padding,
                                    graphButtonFF.getPaddingTop(),
                                    graphButtonFF.getPaddingRight() + padding,
                                    graphButtonFF.getPaddingBottom());
                            
                            // The map and graph containers get the same height. Example: 1920 -
                            // 144 (tabs) - 72 - 400 (below-map layout) = 1304. While a static is
                            // still at -1, it adds 1 instead of taking something away.
                            graphHeight = screenHeight - previousEndIndex - scrollRange - belowMapLayout.getHeight();
                            setMapContainerHeight(graphHeight);
                            setGraphContainerHeight(graphHeight);
                        }    
                        } );
                }

                // Assigned only while null, so later map tabs keep the first button that was
                // found.
                if (fullScreenButton == null) {
                    fullScreenButton = (ImageButton) g().findViewById(R.id.fullScreenMapButton);
                }
            } else {
                g_2.getInt("section_number");
            }
        }
        
        @Override
        public void a(Context context)
        {
            super.a(context);
            // Throws ClassCastException if the context is not an Activity.
            Activity activity = (Activity) context;
        }
    }
    
    public class ResultPagerAdapter extends c.l.a.p
    {
        public ResultPagerAdapter(final c.l.a.i fm, final Context c)
        {
            super(fm);
        }
        
        @Override
        public Fragment b(final int position)
        {
            final Fragment f = new SectionFragment();
            final Bundle args = new Bundle();
            // Section numbers are position + 1, so positions 0 to 2 give 1 to 3.
            args.putInt("section_number", position + 1);
            f.k(args);
            return f;
        }
        
        @Override
        public int a()
        {
            // Fixed at three pages, matching the three titles and section numbers.
            return 3;
        }
        
        @Override
        public CharSequence a(final int position)
        {
            switch (position)
            {
                case 0:
                    return getString(R.string.results_tab_details).toUpperCase(Locale.getDefault());
                    
                case 1:
                    return getString(R.string.results_tab_map).toUpperCase(Locale.getDefault());
                    
                case 2:
                    return getString(R.string.results_tab_graph).toUpperCase(Locale.getDefault());
            }
            // Positions outside 0 to 2 get no title.
            return null;
        }

        @Override
        public void a(ViewGroup container, int position, Object object) {
        }        
        
    }
    
    
    public class DurationAxisFormatter implements d.c.a.a.f.d_2
    {
        
        @Override
        public String a(float value, d.c.a.a.d.a axis)
        {
            // The cast drops the fraction, so 90.7f becomes 90.
            final long timevalue = (long) (value);
            final String result = c.w.z.b(timevalue);
            
            return result;
        }
    }
}
