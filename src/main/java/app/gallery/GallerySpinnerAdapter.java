/*
 * Spinner adapter over GallerySpot entries. The closed spinner shows an entry's title, and each
 * dropdown row shows the title with its count in brackets above a line of item id and URI text.
 * Both view methods reuse the recycled view when one is given and inflate their own layout
 * otherwise. The closed view tags both itself and its text view with the entry's URI text, so a
 * caller can read that text back from the selected view.
 */
package app.gallery;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.torberix.gofly.beta.R;

import java.util.List;

/**
 * Binds GallerySpot entries to a spinner. The list must be non-null before any count or view call;
 * it is used as passed, and no copy is made.
 */
public class GallerySpinnerAdapter extends BaseAdapter implements
		SpinnerAdapter {

	public List<GallerySpot> galleryItems = null;

	public Activity activity;

	public LayoutInflater inflater;

	/**
	 * The list parameter is a raw List, so entries are cast to GallerySpot only when a row is
	 * read; a list holding other types fails with a ClassCastException at that point.
	 */
	public GallerySpinnerAdapter(List items, Activity act) {

		this.galleryItems = items;

		this.activity = act;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return galleryItems.size();
	}

	@Override
	public View getDropDownView(int position, View view, ViewGroup parent) {

		/* Inflating the dropdown layout */
		if (view == null) {
			view = inflater.inflate(R.layout.gallery_spinner_dropdown_new,
					null);
		}

		TextView textView = (TextView) view.findViewById(R.id.dropTextInLayout);
		textView.setText(galleryItems.get(position).title + " ["
				+ galleryItems.get(position).count+ "]");
		textView.setSelected(true);
	
		
		textView = (TextView) view.findViewById(R.id.dropTextInLayoutTop);
		textView.setText(galleryItems.get(position).itemId + ", "
				+ galleryItems.get(position).uriText);
		textView.setSelected(true);
		
		

		return view;

	}

	@Override
	public Object getItem(int i) {
		return this.galleryItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row id is the entry's own itemId, not its position in the list.
		return this.galleryItems.get(i).itemId;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		
		

		
		/* Inflating the textview of the spinner */
		if (view == null) {
			view = inflater.inflate(R.layout.gallery_spinner_new, null);
		}
		
		TextView textView;

		textView = (TextView) view.findViewById(R.id.text2);
		textView.setText(galleryItems.get(position).title);
		textView.setTag(galleryItems.get(position).uriText);
		textView.setSelected(true);
		
		
		view.setTag(galleryItems.get(position).uriText);
		
		

		return view;
	}

}
