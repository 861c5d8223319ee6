/*
 * Supplies ViewPager pages, inflating activity_gallery for each GalleryItem. Each page starts an
 * async SpotImageLoader task that fills the page's image view. With no items, the adapter still
 * reports one page and returns a bare layout. pageLog records each create and destroy, is passed
 * to listener.logStatus and is shown on each new page. Each page's root RelativeLayout is its key
 * in isViewFromObject and destroyItem.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.device.SpotImageLoader;

import com.torberix.gofly.beta.R;

import java.util.List;

public class GalleryPagerAdapter extends PagerAdapter {
		public Context context;
		public GalleryListener listener;
		public List<GalleryItem> items;

		public int displayHeight;
		public int displayWidth;
		public TextView infoText;
		
		/**
		 * Grows with every create and destroy and is never cleared. For example, creating pages 0
		 * and 1 and then destroying 0 gives "c0 c1 d0 ".
		 */
		public String pageLog = "";
		
		public GalleryPagerAdapter(Context context, List<GalleryItem> items, GalleryListener listener) {
			this.listener= listener;
			this.context = context;
			this.items = items;

			Display display = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

			this.displayHeight = size.y;
			this.displayWidth = size.x;
		}

		@Override
		public int getCount() {
			// With no items, one page is still reported so the pager has something to show.
			if (items.size() == 0) return 1; else return items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page is identified by the root layout that instantiateItem returns.
			return view == ((RelativeLayout) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			pageLog = pageLog + "c" + position + " ";
			
			// log status
			listener.logStatus(pageLog);
		
			
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.activity_gallery, null);

			// The placeholder page gets no image load and no text.
			if (items.size() == 0) {
				container.addView(layout);
				return layout;
			}
			
			ImageView imageView = (ImageView) layout.findViewById(R.id.gallery_image1);

			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						
			// read the gallery's TextView objects
			final TextView statusText = (TextView) layout.findViewById(R.id.gallery_text1);
			// The field ends up holding the info view of the page created most recently.
			this.infoText = (TextView) layout.findViewById(R.id.gallery_text2);
			
			statusText.setText(pageLog);
			// Replaced by the size text before this method returns.
			infoText.setText("test position:"+position);

			// start new photo's async load and update image view and size info
	        // set image resize param according to container
			Uri uri = items.get(position).uri;
	        int height = displayHeight;
	        int width = displayWidth;

	    	// start an async image loader
	    	SpotImageLoader bitmapLoader = new SpotImageLoader();
	        
	        // A freshly inflated view has not been laid out yet, so its size reads 0 and the
	        // display size is used instead.
	        if (imageView.getHeight() != 0) { height = imageView.getHeight(); }
	        if (imageView.getWidth() != 0) { width = imageView.getWidth(); }
	        
            infoText.setText("H:" + height + " W:" + width);
	        
	        SpotImageLoader.LoadParams loadParams = new SpotImageLoader.LoadParams(uri, height, width);
	    	// The load runs asynchronously and fills imageView after this method returns, with the
	    	// listener passed along.
	    	bitmapLoader.new LoadTask(imageView, context, listener).execute(loadParams);						
       	

			ViewPager vp = (ViewPager) container;
			vp.addView(layout);

			return layout;
		}

		@Override
    	public void destroyItem(ViewGroup container, int position, Object object) {
    		pageLog = pageLog + "d" + position + " ";
    		// log status
			listener.logStatus(pageLog);
    		
			ViewPager vp = (ViewPager) container;
			RelativeLayout rl = (RelativeLayout) object;
			// Removes the layout that instantiateItem returned for this position.
			vp.removeView(rl);
		}
	}
