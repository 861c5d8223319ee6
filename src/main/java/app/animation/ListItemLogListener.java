package app.animation;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.gofly.FullscreenActivity;

/**
 * Item click handler that does nothing.
 */
public class ListItemLogListener implements AdapterView.OnItemClickListener {
    /**
     * The activity argument is dropped, so the listener holds no reference to it.
     */
    public ListItemLogListener(FullscreenActivity activity) {
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
