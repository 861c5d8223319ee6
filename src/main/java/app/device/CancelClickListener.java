/*
 * Click handler that closes the FindNearestSpots screen by calling its finish(), without setting
 * any result before closing.
 */
package app.device;

import android.view.View;

import com.torberix.gofly.util.FindNearestSpots;

public class CancelClickListener implements View.OnClickListener {

    public final FindNearestSpots spots;

    public CancelClickListener(FindNearestSpots spots) {
        this.spots = spots;
    }

    @Override
    public void onClick(View v) {

        spots.finish();
    }
}
