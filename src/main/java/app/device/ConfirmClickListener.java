/*
 * Click handler that hands the spot chosen in FindNearestSpots back to its caller: the selected
 * name and id go into an Intent under "spotName" and "spotID".
 */
package app.device;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torberix.gofly.util.FindNearestSpots;

public class ConfirmClickListener implements View.OnClickListener {

    public final FindNearestSpots spots;

    public ConfirmClickListener(FindNearestSpots spots) {
        this.spots = spots;
    }

    @Override
    public void onClick(View v) {

        Intent intentResult = new Intent();
        intentResult.putExtra("spotName", spots.selectedSpotName);
        intentResult.putExtra("spotID",  spots.selectedSpotId);
        // The result is set before finish() so that it is attached when the screen closes.
        spots.setResult(Activity.RESULT_OK, intentResult);
        spots.finish();
    }
}
