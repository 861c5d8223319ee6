package app.spots;

import android.content.ContentValues;
import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.torberix.spots.SpotsActivity;

public class DeleteTrackListener implements DialogInterface.OnClickListener {

	public final SpotsActivity activity;
	public final long trackId;

	public DeleteTrackListener(SpotsActivity spotsActivity, long trackId) {

		activity = spotsActivity;
		this.trackId = trackId;

	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		RecyclerView.Adapter spotsAdapter = ((SpotsFragment) activity.pagerAdapter
				.getFragment(0)).recyclerView.getAdapter();
		// clickedPosition is whatever SpotLongClickListener stored on the last row long press.
		int position = ((SpotsAdapter) spotsAdapter).clickedPosition;
		new StringBuilder("##  ##  YES, del  ##   ## pos:").append(position).toString();
		// Remove item from the spots list
		spotsAdapter.notifyItemRangeRemoved(position, 1);
		((SpotsAdapter) spotsAdapter).itemCount--;

		((SpotsMapFragment) activity.pagerAdapter.getFragment(1)).resetToSpot((int) trackId);
		
		// The database delete runs in the background after the list row is already removed and
		// itemCount reduced. Those two must stay in step, because getItemCount returns the cached
		// count.
		ContentValues trackData = new ContentValues(1);
		trackData.put("itemSelected", trackId);	
		
		activity.new SpotDeleteTask().execute(new ContentValues[] { trackData });		

	}

}
