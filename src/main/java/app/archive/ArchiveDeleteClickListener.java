/*
 * Deletes the confirmed track. It tells the list that the row at selectedPosition, recorded by the
 * last long click, is gone, and lowers the adapter's itemCount so getItemCount matches. It then
 * runs the activity's DeleteTrackTask with the item id stored under "itemSelected".
 */
package app.archive;

import android.content.ContentValues;
import android.content.DialogInterface;

import com.torberix.archive.ArchiveActivity;

public class ArchiveDeleteClickListener implements DialogInterface.OnClickListener {
	
	public final ArchiveActivity activity;
    public final long itemId;
    
    public ArchiveDeleteClickListener(ArchiveActivity activity, long itemId) {
        this.activity = activity;
        this.itemId = itemId;
    }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
    	ContentValues itemToRemove = new ContentValues(1);
    	itemToRemove.put("itemSelected", itemId);
    	
    	int selectedPosition = ((ArchiveAdapter) activity.recyclerView.getAdapter()).selectedPosition;
    	
		// notify the adapter's observers about the removed row
		activity.recyclerView.getAdapter().notifyItemRangeRemoved(selectedPosition, 1);
    	((ArchiveAdapter)activity.recyclerView.getAdapter()).itemCount--;
		
    	activity.new DeleteTrackTask().execute(itemToRemove);
	}
}
