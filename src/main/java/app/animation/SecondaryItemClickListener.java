/*
 * Forwards each tapped row position to the activity's shared drawer handler, passing drawerList4
 * as the list, so one handler receives both the list and the position.
 */
package app.animation;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.gofly.FullscreenActivity;

public class SecondaryItemClickListener implements AdapterView.OnItemClickListener {
    public final FullscreenActivity activity;

    public SecondaryItemClickListener(FullscreenActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	activity.onDrawerItemClick(activity.drawerList4, position);
    }
}
