/*
 * Calls FullscreenActivity.showHowToUse with the activity given at construction, unless that
 * activity is finishing.
 */
package app.animation;

import com.torberix.gofly.FullscreenActivity;

public class FullscreenHideRunnable implements Runnable {
	
	public final FullscreenActivity activity;
	
	public FullscreenHideRunnable(FullscreenActivity activity) {
        this.activity = activity;
    }
	
	@Override
	public void run() {
        // skip when the activity is already finishing
        if (activity.isFinishing()) { return; }
        	FullscreenActivity.showHowToUse(activity);
    }
	
}
