/*
 * Long-press handler for a SPOT thumbnail. It records the thumbnail and its image list on the
 * adapter, then opens a two-item dialog for picking from the gallery or taking a picture. Each
 * choice reads the SpotViewHolder stored on the image under the spots_img1 tag to get the SPOT id
 * and passes it to SpotsActivity.
 */
package app.spots;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.torberix.gofly.beta.R;
import com.torberix.spots.SpotsActivity;

public class ImageLongClickListener implements View.OnLongClickListener {
	public final SpotsAdapter adapter;
	public final ImageView imageView;

	public ImageLongClickListener(SpotsAdapter spotsAdapter, ImageView img) {
		adapter = spotsAdapter;
		imageView = img;
	}


	@Override
	public boolean onLongClick(View v) {

		SpotsAdapter.SpotViewHolder viewHolder = (SpotsAdapter.SpotViewHolder) imageView
				.getTag(R.id.spots_img1);
		// SpotsAdapter.setHeaderImage later loads the chosen picture into activeImageView, so
		// these fields must be set before the dialog opens.
		adapter.activeImageView = imageView;
		adapter.activeImages = viewHolder.imageUri;
		CharSequence[] arrayDialog;
		arrayDialog = new CharSequence[] {
				adapter.appContext
						.getString(R.string.select_from_gallery),
				adapter.appContext.getString(R.string.take_a_picture)
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
		builder.setTitle(adapter.appContext.getString(R.string.spot_thumbnail));

		builder.setItems(arrayDialog, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int which) {
				if (which == 0) { // image gallery
					((SpotsActivity) adapter.activity)
							.openImagePicker(
									125,
									((SpotsAdapter.SpotViewHolder) imageView
											.getTag(R.id.spots_img1)).spotId);

				} else if (which == 1) { // Start new camera intent
					// The camera path runs only when the device reports a camera feature and some
					// activity resolves ACTION_IMAGE_CAPTURE; otherwise choosing it does nothing.
					boolean takePhoto = true;
					// Check if some camera is present
					PackageManager pm = adapter.appContext
							.getPackageManager();
					if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
						Intent cameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						if (cameraIntent.resolveActivity(pm) == null) // No camera app found
							takePhoto = false;
					} else {
						takePhoto = false;
					}

					if (takePhoto) {
						if (adapter.activity != null) {
							((SpotsActivity) adapter.activity)
									.takeSpotPhoto(
											325,
											((SpotsAdapter.SpotViewHolder) imageView
													.getTag(R.id.spots_img1)).spotId);
						}

					}
				}
			}
		});

		builder.show();

		// Returning true consumes the long press.
		return true;
	}
}
