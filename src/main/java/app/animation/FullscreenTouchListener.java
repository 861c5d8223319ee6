/*
 * A touch listener that stores nothing from its activity argument and returns false, so it never
 * consumes a touch.
 */
package app.animation;

import android.view.MotionEvent;
import android.view.View;

import com.torberix.gofly.FullscreenActivity;

public class FullscreenTouchListener implements View.OnTouchListener {
	
	public FullscreenTouchListener(FullscreenActivity activity) {		
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		return false;
	}
	
}
