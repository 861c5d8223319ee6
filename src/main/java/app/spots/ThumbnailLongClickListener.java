package app.spots;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.torberix.gofly.beta.R;
import com.torberix.spots.SpotsActivity;

import app.device.Prefs;

/**
 * Offers gallery, camera, open and remove for thumbnail 0 of the fragment's active spot.
 */
public class ThumbnailLongClickListener implements View.OnLongClickListener {


    public final SpotsMapFragment.LoadSpotTask owner;

    public ThumbnailLongClickListener(SpotsMapFragment.LoadSpotTask owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        owner.fragment.dataLoaded = true;
        String takePhoto = owner.fragment.a(R.string.select_from_gallery);
        String takeFromGallery = owner.fragment.a(R.string.take_a_picture);
        String open = owner.fragment.a(R.string.open);
        String delete = owner.fragment.a(R.string.remove);
        // Dialog indexes follow this array: 0 shows select_from_gallery and 1 shows
        // take_a_picture, which matches the calls below.
        final String[] items = new String[]{takePhoto, takeFromGallery, open, delete};
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.fragment.activity);

        builder.setTitle(owner.fragment.a(R.string.spot_thumbnail));
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // addToHeader is set before the picker starts. 124 and 324 are the request codes,
                // and each is passed with activeSpotId.
                if (item == 0) {
                    if (owner.fragment.activity == null) return;
                    owner.fragment.addToHeader = true;
                    ((SpotsActivity) owner.fragment.activity).pickImageFromGallery(124, owner.fragment.activeSpotId);

                } else if (item == 1) {
                    owner.fragment.addToHeader = true;
                    ((SpotsActivity) owner.fragment.activity).takePicture(324, owner.fragment.activeSpotId);

                } else if (item == 2) {
                    owner.fragment.openThumbnail(0);

                } else if (item == 3) {
                    // Removal is skipped while spotImages is null.
                    if (owner.fragment.spotImages != null)
                        owner.fragment.removeThumbnail(owner.fragment.spotImages, 0);
                }

            }


        });
        AlertDialog alert = builder.show();

        Prefs.setDialogShown(true, owner.fragment.g());

        // Returns false, so the long click is not reported as consumed.
        return false;
    }

}
