/*
 * Confirms deletion of one SPOT. It removes the last long-pressed row from the list fragment on
 * page 0, drops the SPOT from the map fragment on page 1, and then starts the activity's delete
 * task with the id stored under the itemSelected key.
 */
package app.spots;

import android.content.ContentValues;
import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.torberix.spots.SpotsActivity;

public class DeleteTrackListener implements DialogInterface.OnClickListener {

	public final SpotsActivity activity;
	public final long spotId;

	public DeleteTrackListener(SpotsActivity spotsActivity, long spotId) {

		activity = spotsActivity;
		this.spotId = spotId;

	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		RecyclerView.Adapter spotsAdapter = ((SpotsFragment) activity.pagerAdapter
				.getFragment(0)).recyclerView.getAdapter();
		// clickedPosition is written by SpotLongClickListener, so the row removed is the one
		// long-pressed most recently.
		int position = ((SpotsAdapter) spotsAdapter).clickedPosition;
		// Remove item from the spots list
		spotsAdapter.notifyItemRangeRemoved(position, 1);
		((SpotsAdapter) spotsAdapter).itemCount--;

		((SpotsMapFragment) activity.pagerAdapter.getFragment(1)).removeSpot((int) spotId);
		
		ContentValues spotData = new ContentValues(1);
		spotData.put("itemSelected", spotId);	
		
		activity.new SpotDeleteTask().execute(new ContentValues[] { spotData });		

	}

}
