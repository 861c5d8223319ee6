/*
 * Long-pressing a spot thumbnail opens a four-item menu: pick an image from the gallery, take a
 * photo, open the gallery at the first image, or remove the image. The two picture options set
 * mHeaderToImage first, then ask the SpotsActivity host to start the picker for mRowId. Each long
 * press also records the thumbnail-opened flag in Prefs.
 */
package app.spots;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.torberix.gofly.beta.R;
import com.torberix.spots.SpotsActivity;

import app.device.Prefs;

public class ThumbnailLongClickListener implements View.OnLongClickListener {


    public final SpotsMapFragment.LoadOneSpotCursorTask owner;

    public ThumbnailLongClickListener(SpotsMapFragment.LoadOneSpotCursorTask owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        owner.fragment.dataLoaded = true;
        String fromGallery = owner.fragment.getString(R.string.select_from_gallery);
        String takePhoto = owner.fragment.getString(R.string.take_a_picture);
        String open = owner.fragment.getString(R.string.open);
        String delete = owner.fragment.getString(R.string.remove);
        // The order of this array fixes the item indexes 0 to 3 that onClick tests.
        final String[] items = new String[]{fromGallery, takePhoto, open, delete};
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.fragment.mActivity);

        builder.setTitle(owner.fragment.getString(R.string.spot_thumbnail));
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // addToHeader is set before the picker starts. 124 and 324 are the request codes,
                // and each is passed with mRowId.
                if (item == 0) {
                    if (owner.fragment.mActivity == null) return;
                    owner.fragment.mHeaderToImage = true;
                    ((SpotsActivity) owner.fragment.mActivity).pickImageForSpot(124, owner.fragment.mRowId);

                } else if (item == 1) {
                    owner.fragment.mHeaderToImage = true;
                    ((SpotsActivity) owner.fragment.mActivity).takeSpotPhoto(324, owner.fragment.mRowId);

                } else if (item == 2) {
                    owner.fragment.openGalleryAt(0);

                } else if (item == 3) {
                    // Removal is skipped while mGalleryString is null.
                    if (owner.fragment.mGalleryString != null)
                        owner.fragment.removeImage(owner.fragment.mGalleryString, 0);
                }

            }


        });
        builder.show();

        Prefs.setUserOpenedMapSpotThumbnail(true, owner.fragment.getActivity());

        // Returning false reports the long click as not consumed.
        return false;
    }

}
