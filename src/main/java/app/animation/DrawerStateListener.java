/*
 * Keeps the navigation drawer current. On open it records in preferences that the user has opened
 * it, then refreshes the adapter's location and waypoint count. On close it restores the checked
 * row.
 */
package app.animation;

import android.content.Context;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.torberix.gofly.FullscreenActivity;

import app.device.Prefs;

import java.util.List;

public class DrawerStateListener implements DrawerLayout.DrawerListener {
    public final FullscreenActivity activity;

    public DrawerStateListener(FullscreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Records that the drawer has been opened at least once. apply writes asynchronously.
        Prefs.prefs = activity.getApplicationContext().getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        Prefs.editor = Prefs.prefs.edit();
        Prefs.editor.putBoolean(Prefs.SettingKey.userOpenedNavDrawer.toString(), true);
        Prefs.editor.apply();
        
        // Without a fix the adapter keeps whatever location it held before.
        if (activity.lastLocation != null) {
        	activity.expListAdapter.location = activity.lastLocation;
        }

        List<Waypoint> wpl = activity.waypoints;
        // A null waypoint list counts as zero, so the adapter is always given a count.
        if (wpl != null) {
        	activity.expListAdapter.setWaypointCount(wpl.size());
        } else {
        	activity.expListAdapter.setWaypointCount(0);
        }   	
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Row 3 is checked again on each close, whatever row was checked while the drawer was
        // open; nothing happens before the list exists.
        if (activity.drawerList1 != null) {
        	activity.drawerList1.setItemChecked(3, true);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
