/*
 * Sends clicks on a spot's action views to the SpotsMapFragment it was built with, choosing by
 * view id: 0 rates, 1 opens directions to the pointing marker, 2 shares the spot text and 3 edits
 * the spot.
 */
package app.spots;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class ActionsClickListener implements View.OnClickListener {


    public final SpotsMapFragment fragment;


    public ActionsClickListener(SpotsMapFragment owner) {
        fragment = owner;

    }

    @Override
    public void onClick(View v) {
        // The ids are the plain integers 0 to 3, so the action views must carry these ids; any
        // other id does nothing.
        int id = v.getId();
        switch (id) {
            case 0:
                fragment.showRatingDialog();
                break;

            case 1: {
                // Builds a directions URL from the current location to mPointingMarker's position.
                // It is started only if some activity can resolve it.
                Uri gmmIntentUri = Uri.parse("https://www.google.com/maps/dir/Current+Location/" + fragment.mPointingMarker.getPosition().latitude + "," + fragment.mPointingMarker.getPosition().longitude);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                if (mapIntent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {

                    fragment.startActivity(mapIntent);
                }
                break;
            }
            case 2: {
                // The text comes from buildShareText, and share starts a send intent through the
                // fragment's activity.
                share(fragment.getActivity(), fragment.buildShareText());
                break;
            }
            case 3: {
                fragment.editSpot();
                break;
            }


            default:
                break;
        }
    }

    /**
     * Sends a spot's share text (SpotsMapFragment.buildShareText) to the app the user picks.
     */
    public static void share(Context context, String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        context.startActivity(sendIntent);
    }
}
