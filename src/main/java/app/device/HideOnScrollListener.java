package app.device;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import app.spots.SpotsFragmentHolder;

/** Strategy depends on whether view is visible or invisible:
 * if view is visible,
 *       then count only scrolling down and ignore both the start scrolling up
 *       and whether view is scrolled also right or left.
 *       dy is negative on scrolling up => view is scrolled down
 * if view is invisible,
 *       then count only scrolling up and ignore both the start scrolling down and left-right scrolling.
 *       dy is positive on scrolling down => view is scrolled up
 */

public abstract class HideOnScrollListener extends RecyclerView.OnScrollListener {

    //dy is negative on scrolling up and positive - on scrolling down

    public int scrollDistance=0;
    public boolean visible=true;

    /**
     * Hides after more than 100 px of accumulated downward scroll and shows after more than 50 px
     * upward; the check runs before this event's dy is added.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        //if bar is visible and scrolled up
        if (visible && scrollDistance > 100) {
            // Works only when this listener is a SpotsFragmentHolder; other subclasses fail
            // this cast.
            SpotsFragmentHolder listener = (SpotsFragmentHolder) this;
            // Moving by twice the bar's height takes it fully below its resting place.
            listener.fragment.addButton.animate().translationY(listener.fragment.addButton.getHeight() * 2)
                    .setInterpolator(new AccelerateInterpolator(2.0F)).start();
            visible = false; //bar is ready to start scrolling to show again
            scrollDistance = 0; //bar will start scroll for itself and then will count distance
        } else if(!visible && scrollDistance < -50) {
            //if bar is invisible and scrolled down
            ((SpotsFragmentHolder) this).fragment.addButton.animate().translationY(0.0F)
                    .setInterpolator(new DecelerateInterpolator(2.0F)).start();
            visible = true; //bar is ready to start scrolling to hide again
            scrollDistance = 0; //bar will start scroll for itself and then will count distance
        }

        //count the distance only while scrolling in the direction that changes the bar's state
        if (visible && (dy > 0 ) || (!visible && dy < 0)) {
            scrollDistance += dy; //count the distance
        }

    }
}
