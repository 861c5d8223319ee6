package app.animation;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.gofly.FullscreenActivity;

/**
 * Item click handler whose only work is building a message string.
 */
public class ListItemLogListener implements AdapterView.OnItemClickListener {
    public ListItemLogListener(FullscreenActivity activity) {
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String msg = new StringBuilder().append(" mExpListView2, position:").append(position).append(" id:").append(id).toString();
    }
}
