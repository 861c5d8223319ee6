/*
 * When a suggestion is picked, copies the field's text into activity.spotName, then calls
 * selectSpotByName and toggleSearchMode in that order; position and id are unused.
 */
package app.gallery;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.gallery.GalleryActivity;

public class GalleryAutocompleteItemClickListener implements AdapterView.OnItemClickListener {
	/**
	 * Method implements handling the event when user selects location from autocomplete drop down.
	 */
	
	public final GalleryActivity activity;
	
	public GalleryAutocompleteItemClickListener(GalleryActivity activity) {
		this.activity = activity;
    }
	
	  @Override
	  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		  
		  activity.spotName = activity.autocompleteText.getText().toString();
		  activity.selectSpotByName();
		  activity.toggleSearchMode();
	  }
	}
