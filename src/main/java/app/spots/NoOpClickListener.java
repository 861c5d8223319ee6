/*
 * The SpotsActivity argument is accepted but not stored, so instances hold no state and ignore
 * which button was pressed.
 */
package app.spots;

import android.content.DialogInterface;

import com.torberix.spots.SpotsActivity;

/**
 * Dialog click listener that does nothing
 * 
 */
public class NoOpClickListener implements DialogInterface.OnClickListener {
	
	public NoOpClickListener(SpotsActivity spotsActivity) {

	}


	@Override
	public void onClick(DialogInterface arg0, int arg1) {

		
	}

}
