/*
 * Forwards each tapped row position to the activity's shared drawer handler, passing drawerList1
 * as the list rather than the parent view the click came from.
 */
package app.animation;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.gofly.FullscreenActivity;

public class NavItemClickListener implements AdapterView.OnItemClickListener {
    public final FullscreenActivity activity;


    public NavItemClickListener(FullscreenActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.activity.onDrawerItemClick(this.activity.drawerList1, position);
    }
}
