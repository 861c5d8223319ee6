/*
 * Builds the two navigation drawer lists of the host activity from string and icon resource arrays
 * and routes their clicks. The constructor keeps the activity both as NavListener and as context.
 * setUp looks up the drawer and both lists, so it must run after the activity's layout is set.
 * Clicks on the main list start one of four activities after checking the spot and track counts or
 * the restriction level in Prefs. Clicks on the second list call back the listener, open an email
 * chooser or start the tutorial. When the drawer opens, checkedPosition is re-applied as the
 * checked main-list row.
 */
package app.drawer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.torberix.utils.Formatters;

import com.torberix.archive.ArchiveActivity;
import com.torberix.gallery.GalleryActivity;
import com.torberix.gofly.FullscreenActivity;
import com.torberix.gofly.beta.R;
import com.torberix.spots.SpotsActivity;
import com.torberix.tutorial.TutorialActivity;

import app.device.Prefs;
import app.device.RestrictionChecker;

import java.util.ArrayList;

/**
 * Helper that sets up the navigation drawer lists and handles their clicks.
 */

public class NavDrawer {

    /**
     * The host activity itself, reached through the NavListener interface for the first entry of
     * the second list.
     */
    public NavListener listener;

    public ArrayList<DrawerItem> secondItems;
    public ArrayList<DrawerItem> mainItems;
    /**
     * -1 means no row to restore. Any other value is re-checked when the drawer opens, and a
     * main-list click on that position is ignored.
     */
    public int checkedPosition = -1;
    public String tag = "GeneralNavDrawer";
    public String[] titles;
    public TypedArray icons;
    public Context context;
    public ListView mainList;
    public ListView secondList;
    public DrawerLayout drawerLayout;
    public DrawerAdapter secondAdapter;
    public DrawerAdapter mainAdapter;
    /**
     * Created on the first restricted click and reused for later ones.
     */
    public RestrictionChecker restrictionChecker = null;


    /**
     * Constructor
     */
    public NavDrawer(Activity activity) {


        // The cast throws ClassCastException if the activity does not implement NavListener.
        listener = (NavListener) activity;
        context = activity;
    }


    /**
     * Sets up the nav drawer with its two lists, the main list and the second list.
     */
    @SuppressLint("ResourceType")
    public void setUp() {

        // findViewById returns null before the activity's layout is set, and the later setAdapter
        // and listener calls would then throw.
        drawerLayout = (DrawerLayout) ((Activity) context).findViewById(R.id.drawer_layout);

        mainList = (ListView) ((Activity) context).findViewById(R.id.drawerList1);
        secondList = (ListView) ((Activity) context).findViewById(R.id.drawerList3);
        // General
        titles = context.getResources().getStringArray(
                R.array.nav_drawer_menu1_items);

        // Each icon is read with getResourceId(i, -1), so a missing entry gives an icon id of -1
        // instead of an exception.
        icons = context.getResources().obtainTypedArray(
                R.array.nav_drawer_icons);


        mainItems = new ArrayList<DrawerItem>();
        // The title array needs at least four entries, or an ArrayIndexOutOfBoundsException
        // follows. The order here fixes the click mapping: 0 gallery, 1 spots, 2 archive, 3
        // fullscreen.
        mainItems.add(new DrawerItem(titles[0], icons.getResourceId(0, -1)));

        mainItems.add(new DrawerItem(titles[1], icons.getResourceId(1, -1)));

        mainItems.add(new DrawerItem(titles[2], icons.getResourceId(2, -1)));

        mainItems.add(new DrawerItem(titles[3], icons.getResourceId(3, -1)));
        // The resource ids are plain ints already copied into the items, so the TypedArray can be
        // released before the second array is obtained.
        icons.recycle();


        // setting the nav drawer list adapter
        mainAdapter = new DrawerAdapter(context, mainItems);
        mainList.setAdapter(mainAdapter);

        // The same fields are reused for the second list. The main list already holds its values
        // in mainItems, and its icon array is recycled.
        titles = context.getResources().getStringArray(
                R.array.nav_drawer_menu3_items);

        icons = context.getResources().obtainTypedArray(
                R.array.nav_drawer_icons_third);


        // The order matches onItemClicked: 0 calls the listener, 1 opens the feedback email, 2
        // starts the tutorial.
        secondItems = new ArrayList<DrawerItem>();
        secondItems.add(new DrawerItem(titles[0], icons.getResourceId(
                0, -1)));

        secondItems.add(new DrawerItem(titles[1], icons.getResourceId(
                1, -1))); // feedback

        secondItems.add(new DrawerItem(titles[2], icons.getResourceId(
                2, -1))); // tutorial

        icons.recycle();


        secondAdapter = new DrawerAdapter(context, secondItems);
        secondList.setAdapter(secondAdapter);


        // setting the nav drawer list onClick
        mainList
                .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // Both listeners pass their own list, so onItemClicked can tell the lists
                        // apart by reference.
                        onItemClicked(mainList, position);

                    }


                });


        secondList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                onItemClicked(secondList, position);
            }

        });


        // Only onDrawerOpened acts; the other callbacks are left empty.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Restores the highlighted main-list row each time the drawer opens.
                if (checkedPosition != -1)
                    checkItem(checkedPosition);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

        });


    }

    /**
     * Handles a click on an item of either drawer list.
     *
     * @param list     the list that was clicked
     * @param position the clicked position
     */
    public void onItemClicked(ListView list, int position) {


        // ListView does not override equals, so this compares references.
        if (list.equals(mainList)) {
            // A click on the row already recorded as checked does nothing, and the drawer stays
            // open.
            if (position == checkedPosition) {

                return;
            }
            Intent intent;

            if (position == 0) {
                // With zero spots, a toast is shown and the previously checked row, if any, is
                // restored, so the clicked row does not stay highlighted. The drawer stays open.
                if (Prefs.getNumberOfSpots(context) <= 0) {
                    Toast.makeText(context, "Create some Spots first", Toast.LENGTH_SHORT).show();
                    if (checkedPosition != -1) {
                        checkItem(checkedPosition);
                    }
                    return;
                }
                intent = new Intent(context, GalleryActivity.class);

            } else if (position == 1) {
                // Level 3 or higher blocks this entry: the expiry dialog is shown instead, no
                // activity starts, and the drawer stays open.
                if (Prefs.getRestrictionLevel(context) >= 3) {
                    if (restrictionChecker == null)
                        restrictionChecker = new RestrictionChecker(context);

                    restrictionChecker.showExpiredDialog(context);
                    return;
                } else {

                    intent = new Intent(context, SpotsActivity.class);


                }

            } else if (position == 2) {

                if (Prefs.getNumberOfTracks(context) <= 0) {
                    Toast.makeText(context, "Record some Tracks first", Toast.LENGTH_SHORT).show();
                    if (checkedPosition != -1) {
                        checkItem(checkedPosition);
                    }
                    return;
                }
                intent = new Intent(context, ArchiveActivity.class);

            } else if (position == 3) {
                if (Prefs.getRestrictionLevel(context) >= 3) {
                    if (restrictionChecker == null)
                        restrictionChecker = new RestrictionChecker(context);

                    restrictionChecker.showExpiredDialog(context);
                    return;
                }
                intent = new Intent(context, FullscreenActivity.class); // FullscreenActivity

            } else {
                // Positions above 3 are ignored.
                return;
            }
            // Closing before starting the activity means the drawer is shut when the user comes
            // back.
            drawerLayout.closeDrawers();
            context.startActivity(intent);
        } else if (list.equals(secondList)) {
            if (position == 0) {
                drawerLayout.closeDrawers();
                listener.onOptionSelected();

            } else if (position == 1) {
                drawerLayout.closeDrawers();
                // ACTION_SENDTO with mailto: data restricts the handlers to email apps. The
                // recipient and subject travel as extras.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setType("message/rfc822");
                emailIntent.setData(Uri.parse("mailto:"));

                emailIntent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{"feedback@app.example"}); // forcefeed this email
                // The subject is the formatted app name and version followed by ":feedback".
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, Formatters.appNameAndVersion(context) + ":feedback");


                // If no app can handle the intent, the exception is caught and a toast is shown
                // instead of crashing.
                try {
                    context.startActivity(Intent.createChooser(emailIntent, "Send email..."));


                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(context,
                            "There are no email clients installed.",
                            Toast.LENGTH_SHORT).show();
                }


            } else if (position == 2) {
                drawerLayout.closeDrawers();
                Intent intent = new Intent(context, TutorialActivity.class);
                context.startActivity(intent);
            }

        }


    }

    public final void checkItem(int position) {
        // setItemChecked only shows a highlight if the list's choice mode allows checked items.
        mainList.setItemChecked(position, true);
    }


} // class
