/*
 * Holds one gallery entry: a spot's id and title, its raw image text, and that text parsed once
 * into uris with the header included.
 */
package app.gallery;

import android.net.Uri;

import app.device.SpotImageLoader;

import java.util.List;

/**
 * Item for gallery list adapter
 * 
 */
public class GallerySpot {

	public int itemId = -1;

	public String title;
	public int count = -1;// number of items in it

	public String uriText;

	public List<Uri> uris;

	/**
	 * count is the size of the parsed URI list, so it can differ from the number of separators in
	 * uriStrings.
	 */
	public GallerySpot(int itemId, String title, String uriStrings) {

		this.title = title;
		this.itemId = itemId;
		this.uriText = uriStrings;
		
		// With the header included, ";a;b" still gives two uris, because the empty header slot is
		// skipped.
		this.uris = SpotImageLoader.parseUriList(uriStrings, true);
		this.count = uris.size();

	}
}
