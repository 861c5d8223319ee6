/*
 * Holds the Uri that GalleryPagerAdapter loads for one page.
 */
package app.gallery;

import android.net.Uri;

public class GalleryItem {
		public Uri uri;
		public GalleryItem() { }
	}
