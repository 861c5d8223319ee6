/*
 * Long-press handler for a SPOT row. It copies the row's SPOT id, adapter position, thumbnail and
 * image list onto the adapter for the delete and image handlers to read, and returns false so the
 * press is not consumed.
 */
package app.spots;

import android.view.View;

public class SpotLongClickListener implements View.OnLongClickListener {

	public final SpotsAdapter spotsAdapter;
	public final SpotsAdapter.SpotViewHolder holder;

	public SpotLongClickListener(SpotsAdapter spotsAdapter,
			SpotsAdapter.SpotViewHolder holder) {
		this.spotsAdapter = spotsAdapter;
		this.holder = holder;
	}

	@Override
	public boolean onLongClick(View v) {

		// Store reference to last clicked image
		spotsAdapter.activeSpotId = this.holder.spotId;
		spotsAdapter.clickedPosition = this.holder.getAdapterPosition();
		spotsAdapter.activeImageView = this.holder.thumbnail;

		spotsAdapter.activeImages = this.holder.imageUri;

		return false;
	}

}
