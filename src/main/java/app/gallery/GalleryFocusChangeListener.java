/*
 * Hides the soft keyboard whenever the activity's autocomplete field has no focus.
 */
package app.gallery;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torberix.gallery.GalleryActivity;

public class GalleryFocusChangeListener implements View.OnFocusChangeListener {
	/**
	 * Method implements handling the event when focus is changed
	 */
	
	public final GalleryActivity activity;
    
    public GalleryFocusChangeListener(GalleryActivity activity) {
        this.activity = activity;
    }
	
	  @Override
	  public void onFocusChange(View v, boolean hasFocus) {
		  
		  // Checks the field itself rather than v or hasFocus, so a change reported by any view
		  // this listener is set on still hides the keyboard once the field has lost focus.
		  if (!activity.autocompleteText.hasFocus()) {
			  InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			  // Flag 0 requests no special hide behaviour.
			  inputManager.hideSoftInputFromWindow(activity.autocompleteText.getWindowToken(), 0);
		  }
	  }
}
