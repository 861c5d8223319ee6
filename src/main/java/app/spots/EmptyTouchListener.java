/*
 * Touch listener that consumes nothing: onTouch returns false, so events reach the view's other
 * handlers.
 */
package app.spots;

import android.view.MotionEvent;
import android.view.View;

public class EmptyTouchListener implements View.OnTouchListener {


	public EmptyTouchListener(SpotsAdapter spotsAdapter) {

	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}

}
