/*
 * Routes child taps in the drawer's expandable list. Only children of group 1 reach the activity's
 * waypoint action by index, and returning false leaves default handling in place.
 */
package app.animation;

import android.view.View;
import android.widget.ExpandableListView;

import com.torberix.gofly.FullscreenActivity;

public class ExpandableChildClickListener implements ExpandableListView.OnChildClickListener {
    public final FullscreenActivity activity;

    public ExpandableChildClickListener(FullscreenActivity activity) {
        this.activity = activity;
    }

    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (groupPosition == 1) {
            this.activity.handleWaypointAction(childPosition);
        }

        return false;
    }
}
