/*
 * Group click handler that always returns false, so the expandable list does its default expand or
 * collapse; the activity argument is ignored.
 */
package app.animation;

import android.view.View;
import android.widget.ExpandableListView;

import com.torberix.gofly.FullscreenActivity;

public class ExpandableGroupClickListener implements ExpandableListView.OnGroupClickListener {
    public ExpandableGroupClickListener(FullscreenActivity activity) {
    }

    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        return false;
    }
}
