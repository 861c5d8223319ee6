/*
 * Handles a tap on a row of the FindNearestSpots list: marks the row checked, records its id and
 * name on that screen, then calls onSpotsCleared and showButtons.
 */
package app.device;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.gofly.util.FindNearestSpots;

public class SpotItemClickListener implements AdapterView.OnItemClickListener {

    public final FindNearestSpots.LoadSpotsTask task;

    public SpotItemClickListener(FindNearestSpots.LoadSpotsTask loadTask) {
        task = loadTask;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long rowID) {

        view.setSelected(true);
        task.outer.listView.setItemChecked(position, true);
        task.outer.selectedSpotId = rowID;
        // The cursor must be moved to the tapped row before reading; getColumnIndexOrThrow throws
        // if there is no "name" column.
        task.spotCursor.moveToPosition(position);
        task.outer.selectedSpotName = task.spotCursor.getString(task.spotCursor.getColumnIndexOrThrow("name"));
        task.outer.onSpotsCleared();
        FindNearestSpots.showButtons(task.outer);
    }
}
