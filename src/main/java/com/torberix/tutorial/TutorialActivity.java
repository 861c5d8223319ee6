/*
 * Shows a seven-page swipeable tutorial. onCreate loads the layout, attaches a
 * TutorialPagerAdapter to the ViewPager, shows a swipe hint and records the display size. The
 * adapter builds one TutorialPageFragment per position and passes it a 1-based "section_number".
 * The fragment's onCreateView branches on that number to fill one shared image-and-text template,
 * hiding rows a page does not use. Page 3 also builds a live demo: an ElevationChartView and a
 * VarioGaugeView fed with random climb values by updateTask, which reposts itself on a Handler
 * every 2000 ms.
 */
package com.torberix.tutorial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torberix.gofly.beta.R;
import com.torberix.utils.LocaleWrapper;

import app.animation.ElevationChartView;
import app.animation.VarioGaugeView;

import java.util.Random;

public class TutorialActivity extends AppCompatActivity {

    /**
     * Pixel width and height of the default display, rewritten by each onCreate. Being static,
     * they are shared by every instance of the activity.
     */
    static public int screenWidth;
    static public int screenHeight;
    public TutorialPagerAdapter pagerAdapter;
    public ViewPager pager;

    @Override
    public void attachBaseContext(Context base) {
        // The base context is passed through LocaleWrapper.wrap before being attached, so later
        // getString and resource lookups in this activity resolve against the returned context.
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, otherwise tutorial_pager is not found and
        // pager is null.
        setContentView(R.layout.activity_tutorial);

        // The adapter gets the support fragment manager and this activity as context; the context
        // is only used to load the page-title format string.
        pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager(), this);

        pager = (ViewPager) findViewById(R.id.tutorial_pager);

        pager.setAdapter(pagerAdapter);
        // Shown once per onCreate, so rotating the screen and recreating the activity shows it
        // again.
        Toast.makeText(this, getString(R.string.swipe_sideways_to_turn_pages), Toast.LENGTH_LONG).show();

        // Display.getSize fills the Point with the usable display size in pixels: x is the width
        // and y is the height.
        Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
        screenWidth = size.x;
    }

    /**
     * A fragment showing one page of the tutorial.
     */
    static public class TutorialPageFragment extends Fragment {
        /**
         * Set in onAttach. updateTask uses it to load the angle label strings.
         */
        public Activity activity;

        /**
         * Running sum of every random increment, starting at 0, so it is a height relative to the
         * start of the demo and can go negative.
         */
        public int altitude = 0;
        /**
         * Counts full update ticks and wraps back to 0 after the fifteenth tick.
         */
        public int cycleCount = 0;
        /**
         * Grows by 3 on every full tick, so after 10 ticks it is 30.
         */
        public int totalGroundDistance = 0;
        /**
         * Created in the page-3 branch of onCreateView on the main thread, so posted runs of
         * updateTask touch the views on the UI thread. Other pages leave it null and never start
         * the task.
         */
        public Handler handler;
        public ElevationChartView altitudeGraph;
        public VarioGaugeView arrowGauge;
        public TextView groundDistanceView;
        public TextView altitudeView;
        public TextView shortArrowView;
        public TextView longArrowView;
        public TextView backgroundArrowView;
        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // The cast assumes the fragment is attached to an Activity; any other Context throws
            // ClassCastException here.
            activity = (Activity) context;
        }


        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        /**
         * Runs every 2000 ms on handler, moving the page-3 altitude graph and gauge with random
         * data. It re-posts itself only from the null-view branch or after a full update, so when
         * isAdded() is false it stops until run() is called again.
         */
        public Runnable updateTask = new Runnable() {
            @Override
            public void run() {
                // The first call, from onCreateView, happens before arrowGauge is built, so the
                // first tick always takes this branch and tries again after 2000 ms.
                if (altitudeGraph == null || arrowGauge == null) {
                    handler.postDelayed(updateTask, 2000);
                    return;
                }


                // Without this check, getString would need a context the fragment no longer has
                // once it is detached.
                if (isAdded()) {
                    Random rand = new Random();
                    // nextInt(16) returns 0 to 15, so increment runs from -7 to 8. For example, 10
                    // gives +3 and 0 gives -7.
                    int increment = (-7 + rand.nextInt(16));


                    rand.nextInt(161);

                    // The graph gets the new height before the field is updated. With altitude 10
                    // and increment -4, the graph gets 6 and altitude becomes 6.
                    altitudeGraph.addValue(altitude + increment);
                    altitude += increment;
                    totalGroundDistance += 3;
                    // The gauge gets the fixed ground step of 3 and the same vertical increment.
                    // The background alpha is then updated from the running totals.
                    arrowGauge.addSample(3, increment);
                    arrowGauge.updateBackgroundAlpha(totalGroundDistance, altitude);

                    // The text labels come from the inflated tutorial_fly layout and are checked
                    // for null, so a missing id skips its label without stopping the tick.
                    if (groundDistanceView != null)
                        groundDistanceView.setText(getString(R.string.total_gnd_dist) + " " + totalGroundDistance);

                    if (altitudeView != null)
                        altitudeView.setText(getString(R.string.relative_altitude_colon) + " " + altitude);

                    String unit = "deg";
                    int angle;
                    // Each gauge angle is shown as a whole number followed by "deg", for example
                    // "-12deg".
                    angle = arrowGauge.getSmallArrowAngle();
                    if (shortArrowView != null && arrowGauge != null)
                        if (angle >= 0)
                            shortArrowView.setText(activity.getString(R.string.short_period_angle) + " " + angle + unit);
                        else
                            shortArrowView.setText(activity.getString(R.string.short_period_angle) + " " + angle + unit);


                    angle = arrowGauge.getBigArrowAngle();
                    if (longArrowView != null && arrowGauge != null)
                        if (angle >= 0)
                            longArrowView.setText(activity.getString(R.string.longer_period_angle) + " " + angle + unit);
                        else
                            longArrowView.setText(activity.getString(R.string.longer_period_angle) + " " + angle + unit);


                    angle = arrowGauge.getBackgroundArrowAngle();
                    if (backgroundArrowView != null && arrowGauge != null)
                        if (angle >= 0)
                            backgroundArrowView.setText(activity.getString(R.string.total_angle) + " " + angle + unit);
                        else
                            backgroundArrowView.setText(activity.getString(R.string.total_angle) + " " + angle + unit);

                    // Reposting comes after all the view updates, so a tick that returns early
                    // through the isAdded check leaves no pending run.
                    handler.postDelayed(updateTask, 2000);
                    cycleCount++;
                    if (cycleCount > 14) {
                        cycleCount = 0;

                    }
                }

            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // section_number is set by TutorialPagerAdapter.getItem. A fragment created with no
            // arguments makes getArguments() return null, and this call throws
            // NullPointerException.
            if (getArguments().getInt("section_number") == 1) {
                // Each page inflates the same template with a title and three image/text pairs.
                // Each branch fills the rows it needs and hides the others with GONE, so hidden
                // rows take up no space.
                View rootView = inflater.inflate(R.layout.tutorial_image_and_text, container, false);
                TextView textView = (TextView) rootView.findViewById(R.id.tutorial_title);
                textView.setText(R.string.tutorial_page1_title);
                // Titles use size 25 and body text uses size 20 (scaled pixels), all in the white
                // colour resource.
                textView.setTextSize(25);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

                ImageView imageView = (ImageView) rootView.findViewById(R.id.tutorial_image1);
                imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.tutorial_image1_colors));

                textView = (TextView) rootView.findViewById(R.id.tutorial_text1);
                textView.setText(R.string.tutorial_main_function);
                textView.setTextSize(20);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

                imageView = (ImageView) rootView.findViewById(R.id.tutorial_image2);
                imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.tutorial_image2));

                textView = (TextView) rootView.findViewById(R.id.tutorial_text2);
                textView.setText(R.string.tutorial_main_function2);
                textView.setTextSize(20);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));


                imageView = (ImageView) rootView.findViewById(R.id.tutorial_image3);
                imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.tutorial_image3));

                textView = (TextView) rootView.findViewById(R.id.tutorial_text3);
                textView.setText(R.string.tutorial_main_function3);
                textView.setTextSize(20);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));


                return rootView;
            } else if (getArguments().getInt("section_number") == 2) {
                // Page 2 uses only the first image and text pair and hides the other two pairs.
                View rootView = inflater.inflate(R.layout.tutorial_image_and_text, container, false);
                TextView textView = (TextView) rootView.findViewById(R.id.tutorial_title);
                textView.setText(R.string.tutorial_page2_title);
                textView.setTextSize(25);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

                ImageView imageView = (ImageView) rootView.findViewById(R.id.tutorial_image1);
                imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.tutorial_gps_and_barometer_white));

                textView = (TextView) rootView.findViewById(R.id.tutorial_text1);
                textView.setText(R.string.tutorial_main_function4);
                textView.setTextSize(20);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));


                imageView = (ImageView) rootView.findViewById(R.id.tutorial_image2);
                imageView.setVisibility(View.GONE);

                textView = (TextView) rootView.findViewById(R.id.tutorial_text2);
                textView.setVisibility(View.GONE);

                imageView = (ImageView) rootView.findViewById(R.id.tutorial_image3);
                imageView.setVisibility(View.GONE);

                textView = (TextView) rootView.findViewById(R.id.tutorial_text3);
                textView.setVisibility(View.GONE);


                return rootView;
            } else if (getArguments().getInt("section_number") == 3) {
                View rootView = inflater.inflate(R.layout.tutorial_image_and_text, container, false);
                TextView textView = (TextView) rootView.findViewById(R.id.tutorial_title);
                textView.setText(R.string.tutorial_page3_title);
                textView.setTextSize(25);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

                ImageView imageView = (ImageView) rootView.findViewById(R.id.tutorial_image1);
                imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_start_fly));

                textView = (TextView) rootView.findViewById(R.id.tutorial_text1);
                textView.setText(R.string.tutorial_main_function5);
                textView.setTextSize(20);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

                // Page 3 adds views in code to result_stats_main_lay: a floating button, then a
                // RelativeLayout that holds the tutorial_fly content with the live graph and
                // gauge.
                RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.result_stats_main_lay);

                RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsRL.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // Anchors the button under tutorial_text1, which was filled just above, and
                // centers it horizontally.
                paramsRL.addRule(RelativeLayout.BELOW, textView.getId());

                FloatingActionButton mFab = new FloatingActionButton(getActivity());
                mFab.setImageResource(R.drawable.ic_send_white_36dp);
                ColorStateList colorStateList = ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.red));
                // The button is only a picture of the start control. It has no click listener, and
                // its red tint comes from a colour resource.
                mFab.setBackgroundTintList(colorStateList);

                mFab.setLayoutParams(paramsRL);
                layout.addView(mFab);

                textView = (TextView) rootView.findViewById(R.id.tutorial_text2);
                textView.setText(R.string.tutorial_start_rec);
                textView.setTextSize(20);
                // Only the top padding changes, to 100 px, which leaves room between the button
                // and this text; the other sides keep their layout values.
                textView.setPadding(textView.getPaddingLeft(), 100, textView.getPaddingRight(), textView.getPaddingBottom());
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

                RelativeLayout.LayoutParams flyStatsParamsRL = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The stats container is anchored below tutorial_text2, so it follows the
                // start-recording text.
                flyStatsParamsRL.addRule(RelativeLayout.BELOW, textView.getId());
                RelativeLayout flyStatsLay = new RelativeLayout(getActivity());
                flyStatsLay.setLayoutParams(flyStatsParamsRL);
                layout.addView(flyStatsLay);


                // With a non-null root, inflate attaches the tutorial_fly views to flyStatsLay and
                // returns flyStatsLay itself, so v is that container.
                View v = inflater.inflate(R.layout.tutorial_fly, flyStatsLay);
                TextView altGraphDesc = (TextView) v.findViewById(R.id.tutorial_alt_graph_desc);
                ViewGroup parent = ((ViewGroup) altGraphDesc.getParent());
                // The graph is inserted at the description's index, which places it just before
                // the description in the parent's child order.
                int index = parent.indexOfChild(altGraphDesc);

                    /*
                    try to create altitude graph
                     */
                DisplayMetrics dm = new DisplayMetrics();
                // The width is taken from the activity's current display metrics here, not from
                // the static fields, so a local screenWidth hides the outer static one.
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;

                // The chart is half the screen wide and a quarter high. On a 1080 px wide screen
                // that is 540 by 270.
                altitudeGraph = new ElevationChartView(getActivity(), screenWidth / 2, screenWidth / 4);
                // The id must exist before the BELOW rule below reads it. An unset id is
                // View.NO_ID, and a rule with that id would not anchor anything.
                altitudeGraph.setId(View.generateViewId());
                RelativeLayout.LayoutParams altGraphParamsRL = new RelativeLayout.LayoutParams(
                        screenWidth / 2, screenWidth / 4);

                // The margins are fractions of the width. At 1080 px they are 72 left, 54 top, 108
                // right and 54 bottom.
                altGraphParamsRL.setMargins(screenWidth / 15, screenWidth / 20, screenWidth / 10, screenWidth / 20);
                altGraphParamsRL.addRule(RelativeLayout.BELOW, R.id.tutorial_alt_graph_label);


                parent.addView(altitudeGraph, index, altGraphParamsRL);



                    /*
                    move desc
                     */
                RelativeLayout.LayoutParams altGraphDescParamsRL = (RelativeLayout.LayoutParams) altGraphDesc.getLayoutParams();
                // Re-anchors the description under the new graph. Without this it would stay under
                // tutorial_alt_graph_label and overlap the graph.
                altGraphDescParamsRL.addRule(RelativeLayout.BELOW, altitudeGraph.getId());
                altGraphDesc.setLayoutParams(altGraphDescParamsRL);


                handler = new Handler();
                // The handler must exist before this first call, because every path through run()
                // that reposts calls handler.postDelayed.
                updateTask.run();

                /*
                arrows
                 */

                /*
                    add arrowGauge
                     */
                arrowGauge = new VarioGaugeView(getActivity(), screenWidth / 2, screenWidth / 2, 5, 10);

                final float scale = getResources().getDisplayMetrics().density;
                // 100 dp turned into pixels. At density 2.75 this gives 275 px, and the cast drops
                // any fraction.
                int gaugeSize = (int) (100 * scale);
                RelativeLayout.LayoutParams arrowGaugeParamsRL = new RelativeLayout.LayoutParams(
                        gaugeSize, gaugeSize);
                arrowGaugeParamsRL.addRule(RelativeLayout.BELOW, R.id.tutorial_grg_label);

                // Only the left and top margins are set. At 1080 px these are 72 and 54, the same
                // as the graph's.
                arrowGaugeParamsRL.setMargins(screenWidth / 15, screenWidth / 20, 0, 0);


                    /*
                    move desc
                     */

                altGraphDesc = (TextView) v.findViewById(R.id.tutorial_grg__desc);

                shortArrowView = (TextView) v.findViewById(R.id.tutorial_short_arrow_value);

                // Added with no index, so the gauge goes to the end of the parent's child list.
                // Its placement comes only from the BELOW rule.
                parent.addView(arrowGauge, arrowGaugeParamsRL);

                // The id is generated after the gauge is added but before shortArrowView's rule
                // reads it. That rule needs a real id to place the short-arrow text under the
                // gauge.
                arrowGauge.setId(View.generateViewId());
                RelativeLayout.LayoutParams shortArrowParamsRL = (RelativeLayout.LayoutParams) shortArrowView.getLayoutParams();
                shortArrowParamsRL.addRule(RelativeLayout.BELOW, arrowGauge.getId());
                shortArrowView.setLayoutParams(shortArrowParamsRL);

                // These labels are stored in fields so that updateTask can write the running
                // totals and angles into them on each tick.
                groundDistanceView = (TextView) v.findViewById(R.id.tutorial_gnd_dist_value);
                altitudeView = (TextView) v.findViewById(R.id.tutorial_altitude_value);
                longArrowView = (TextView) v.findViewById(R.id.tutorial_long_arrow_value);
                backgroundArrowView = (TextView) v.findViewById(R.id.tutorial_background_arrow_value);

                altGraphDescParamsRL = (RelativeLayout.LayoutParams) altGraphDesc.getLayoutParams();
                // Moves the gauge description, now held in the reused altGraphDesc variable, under
                // the background-arrow value, so it comes after all three angle labels.
                altGraphDescParamsRL.addRule(RelativeLayout.BELOW, R.id.tutorial_background_arrow_value);
                altGraphDesc.setLayoutParams(altGraphDescParamsRL);


                return rootView;
            } else if (getArguments().getInt("section_number") == 4) {
                // Page 4 fills all three rows, but hides the third text and uses a blank line to
                // join two strings in the first text.
                View rootView = inflater.inflate(R.layout.tutorial_image_and_text, container, false);
                TextView textView = (TextView) rootView.findViewById(R.id.tutorial_title);
                textView.setText(R.string.tutorial_page4_title);
                textView.setTextSize(25);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

                ImageView imageView = (ImageView) rootView.findViewById(R.id.tutorial_image1);
                imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_start_tracks));

                textView = (TextView) rootView.findViewById(R.id.tutorial_text1);
                textView.setText(getString(R.string.tutorial_main_function6) + "\n\n" + getString(R.string.tutorial_main_function6_2));
                textView.setTextSize(20);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));


                imageView = (ImageView) rootView.findViewById(R.id.tutorial_image2);
                imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.tutorial_victoria_market));

                // Only the top and bottom padding of the second image are cleared; the left and
                // right keep their layout values.
                imageView.setPadding(imageView.getPaddingLeft(), 0, imageView.getPaddingRight(), 0);

                textView = (TextView) rootView.findViewById(R.id.tutorial_text2);
                textView.setText(R.string.tutorial_main_function6_3);
                textView.setTextSize(20);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                // Clears only the bottom padding, which keeps the second text close to the image
                // below it.
                textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(), 0);

                imageView = (ImageView) rootView.findViewById(R.id.tutorial_image3);
                imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.tutorial_tracks_context_menu));


                textView = (TextView) rootView.findViewById(R.id.tutorial_text3);
                textView.setVisibility(View.GONE);


                return rootView;
            } else if (getArguments().getInt("section_number") == 5) {
                View rootView = inflater.inflate(R.layout.tutorial_image_and_text, container, false);
                TextView textView = (TextView) rootView.findViewById(R.id.tutorial_title);
                textView.setText(R.string.tutorial_page5_title);
                textView.setTextSize(25);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

                ImageView imageView = (ImageView) rootView.findViewById(R.id.tutorial_image1);
                imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_start_spots));

                textView = (TextView) rootView.findViewById(R.id.tutorial_text1);
                textView.setText(getString(R.string.tutorial_main_function7) + "\n\n" + getString(R.string.tutorial_main_function8));
                textView.setTextSize(20);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));


                imageView = (ImageView) rootView.findViewById(R.id.tutorial_image2);
                imageView.setVisibility(View.GONE);

                textView = (TextView) rootView.findViewById(R.id.tutorial_text2);
                textView.setVisibility(View.GONE);

                imageView = (ImageView) rootView.findViewById(R.id.tutorial_image3);
                imageView.setVisibility(View.GONE);

                textView = (TextView) rootView.findViewById(R.id.tutorial_text3);
                textView.setVisibility(View.GONE);


                return rootView;
            } else if (getArguments().getInt("section_number") == 6) {
                View rootView = inflater.inflate(R.layout.tutorial_image_and_text, container, false);
                TextView textView = (TextView) rootView.findViewById(R.id.tutorial_title);
                textView.setText(R.string.tutorial_page6_title);
                textView.setTextSize(25);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

                ImageView imageView = (ImageView) rootView.findViewById(R.id.tutorial_image1);
                imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_start_photos));

                // Two strings joined with a blank line, the same pattern as pages 4 and 5.
                String msg = getString(R.string.tutorial_main_function9) + "\n\n" + getString(R.string.tutorial_main_function9_2);

                textView = (TextView) rootView.findViewById(R.id.tutorial_text1);
                textView.setText(msg);
                textView.setTextSize(20);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

                imageView = (ImageView) rootView.findViewById(R.id.tutorial_image2);
                imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.tutorial_photos_toolbar));

                textView = (TextView) rootView.findViewById(R.id.tutorial_text2);
                textView.setVisibility(View.GONE);

                imageView = (ImageView) rootView.findViewById(R.id.tutorial_image3);
                imageView.setVisibility(View.GONE);

                textView = (TextView) rootView.findViewById(R.id.tutorial_text3);
                textView.setVisibility(View.GONE);


                return rootView;
            } else if (getArguments().getInt("section_number") == 7) {
                View rootView = inflater.inflate(R.layout.tutorial_image_and_text, container, false);
                TextView textView = (TextView) rootView.findViewById(R.id.tutorial_title);
                textView.setText(R.string.tutorial_page17_title);
                textView.setTextSize(25);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

                ImageView imageView = (ImageView) rootView.findViewById(R.id.tutorial_image1);
                imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.wariometr_launcher));
                // The click handler is attached to the first image of page 7 only.
                imageView.setOnClickListener(new View.OnClickListener() {
                    // The counter belongs to this listener instance, so it lasts as long as this
                    // page's view and starts again at 0 when the view is recreated.
                    public int clickCount = 0;

                    @Override
                    public void onClick(View v) {
                        clickCount++;
                        // The dialog first opens on the sixth click. Because the counter is never
                        // reset, every later click opens it again.
                        if (clickCount > 5) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                            alert.setTitle("Enter a number");
                            final EditText input = new EditText(getActivity());
                            // The input is set to number input, with a 12-key raw input type.
                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            input.setRawInputType(Configuration.KEYBOARD_12KEY);
                            alert.setView(input);
                            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (input.getText().length() > 0 && input.getText().toString().equals("1410")) {
                                        throw null;

                                    }
                                }
                            });

                            // The cancel button has an empty handler, so clicking it only closes
                            // the dialog.
                            alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Canceled.
                                }
                            });

                            alert.show();
                        }
                    }
                });

                textView = (TextView) rootView.findViewById(R.id.tutorial_text1);
                textView.setText(R.string.tutorial_main_function17);
                textView.setTextSize(20);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));


                imageView = (ImageView) rootView.findViewById(R.id.tutorial_image2);
                imageView.setVisibility(View.GONE);

                textView = (TextView) rootView.findViewById(R.id.tutorial_text2);
                textView.setVisibility(View.GONE);

                imageView = (ImageView) rootView.findViewById(R.id.tutorial_image3);
                imageView.setVisibility(View.GONE);

                textView = (TextView) rootView.findViewById(R.id.tutorial_text3);
                textView.setVisibility(View.GONE);


                return rootView;
            } else {
                // This dummy page only shows the section number as text. Positions 0 to 6 from
                // this adapter give sections 1 to 7, so the adapter never reaches this branch.
                View rootView = inflater.inflate(R.layout.result_fragment_dummy, container, false);
                TextView textView = (TextView) rootView.findViewById(R.id.section_label);
                textView.setText(Integer.toString(getArguments().getInt("section_number")));
                return rootView;
            }


        }

    }

    /**
     * A pager adapter that returns a fragment corresponding to
     * one of the tutorial pages.
     */
    public class TutorialPagerAdapter extends FragmentPagerAdapter {
        /**
         * Kept only for getPageTitle, which needs it to load the title format string.
         */
        public Context context = null;

        public TutorialPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;

        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment = new TutorialPageFragment();
            Bundle args = new Bundle();
            // Pages are 1-based: position 0 gives section 1 and position 6 gives section 7.
            args.putInt("section_number", position + 1);
            fragment.setArguments(args);
            return fragment;
        }


        @Override
        public int getCount() {
            // Show  pages total.
            int pages = 7;
            // Must match the seven numbered branches in onCreateView, and also the "/7" in
            // getPageTitle.
            return pages;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The format string gets the 1-based page number, and "/7" is added to the result. For
            // position 2, the formatted title ends in "/7" with 3 as its argument.
            return String.format(context.getString(R.string.tutorial_page_title), position + 1) + "/" + 7;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }
}
