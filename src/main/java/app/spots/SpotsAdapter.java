/*
 * RecyclerView adapter that binds each cursor row of the SPOT list to a SpotViewHolder. Each row
 * shows the name, description, rating, distance from a given position, a track-count badge, and a
 * thumbnail loaded with Glide from the first entry of a ';'-separated image list. The constructor
 * walks the cursor once, creating a SpotInfo per SPOT id and starting its statistics task; each
 * task later calls notifyDataSetChanged here. Listeners attached in onBindViewHolder write the
 * pressed row's id, position, thumbnail and images into public fields that the delete and image
 * paths read back.
 */
package app.spots;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.util.LruCache;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.device.Prefs;

import com.torberix.utils.Formatters;

import com.bumptech.glide.Glide;

import com.torberix.gofly.beta.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapting the SPOT information to be shown in the SPOT list. Information is taken from the
 * cursor variable.
 * 
 */
public class SpotsAdapter extends RecyclerView.Adapter {

	/**
	 * itemCount is read from the cursor only in the constructor. getItemCount returns that cached
	 * value, so anything that changes the row count must adjust itemCount itself. updateCursor
	 * leaves it unchanged.
	 */
	public Cursor cursor;
	public SpotsInterface spotListener; // the listener for list item clicks

	public int itemCount = 0;

	public Activity activity;
	public Context appContext;
	public double longitude;
	public double latitude;
	public Map<String, SpotInfo> spotInfos;
	public int activeSpotId = -1;

	public ImageView activeImageView = null;
	public String activeImages = "";
	public int clickedPosition;

	/**
	 * Constructor for the SPOT adapter.
	 * 
	 * @param spotListener
	 *            the listener for the SPOT selection events
	 */
	public SpotsAdapter(Activity context, Cursor cursor, double latitude,
			double longitude, SpotsInterface spotListener) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.activity = context;

		this.appContext = context.getApplicationContext();

		this.cursor = cursor;

		itemCount = this.cursor.getCount();
		this.spotListener = spotListener;

		Drawable thumb = appContext.getResources().getDrawable(
				R.drawable.icon_loading);

		// Get the bitmap from the drawable
		Bitmap bitmap = ((BitmapDrawable) thumb).getBitmap();

		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;

		LruCache<String, Bitmap> spotsCache = new LruCache<String, Bitmap>(
				cacheSize) {
			@Override
			public int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return bitmap.getByteCount() / 1024;
			}
		};

		spotInfos = new HashMap<String, SpotInfo>();

		// The cursor is rewound before the scan because it may arrive at any position.
		this.cursor.moveToPosition(-1);

		while (this.cursor.moveToNext()) {

			int spotId = this.cursor.getInt(this.cursor
					.getColumnIndexOrThrow("_id"));
			SpotInfo spot = new SpotInfo(spotId, appContext);
			spot.recyclerAdapter = this;

			// Load the track statistics of the SPOT in the background
			if (spot.spotId != 0) {
				// SPOT id 0 gets no task, so its SpotInfo keeps zero tracks and empty texts.
				spot.new TracksLoadTask().execute(new Integer[] { spot.spotId });
			}

			// Keys are the SPOT id as a string; onBindViewHolder looks entries up the same way.
			spotInfos.put(String.valueOf(spotId), spot);
		}

	}

	@Override
	public int getItemCount() {

		return itemCount;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		SpotViewHolder spotHolder = (SpotViewHolder) holder;

		spotHolder.itemView.setLongClickable(true);

		// A fresh listener is attached on every bind, so the fields it writes describe the
		// holder's current row.
		spotHolder.itemView
				.setOnLongClickListener(new SpotLongClickListener(this,
						spotHolder));

		// This moves the shared cursor to this row; every column read below depends on that
		// position.
		cursor.moveToPosition(position);

		spotHolder.nameText.setText(
				cursor.getString(cursor
						.getColumnIndexOrThrow("name")));
		spotHolder.descriptionText.setText(cursor
				.getString(cursor
						.getColumnIndexOrThrow("description")));

		spotHolder.ratingBar.setRating(cursor.getFloat(cursor
				.getColumnIndexOrThrow("rating")));

		int spotId = cursor
				.getInt(cursor.getColumnIndexOrThrow("_id"));
		spotHolder.spotId = spotId;

		SpotInfo spot = spotInfos.get(String.valueOf(spotId));
		GradientDrawable counterBg = null;
		// spot is null for ids not seen in the constructor, such as rows that appear after
		// updateCursor. Those rows keep whatever statistics texts the recycled holder last showed.
		if (spot != null) {
			int trackCount = spot.trackCount;

			// The badge colour follows the track count: 0 is white, 1-2 light blue, 3-5 light
			// green, 6-10 light yellow, and 11 or more light red, so 4 tracks give green. mutate()
			// gives this view its own drawable state, so the colour does not spread to other rows
			// that share the background resource.
			if (trackCount < 1) {
				counterBg = (GradientDrawable) spotHolder.counterText.getBackground().mutate();
				counterBg.setColor(Color.WHITE);
			} else if (trackCount > 0 && trackCount < 3) { // 1-2 tracks -> blue
				counterBg = (GradientDrawable) spotHolder.counterText.getBackground().mutate();
				counterBg.setColor(appContext.getResources().getColor(R.color.counter_tracks_bg_lightblue));
			} else if (trackCount > 2 && trackCount < 6) { // 3-5 tracks -> green
				counterBg = (GradientDrawable) spotHolder.counterText.getBackground().mutate();
				counterBg.setColor(appContext.getResources().getColor(R.color.counter_tracks_bg_lightgreen));
			} else if (trackCount > 5 && trackCount < 11) { // 6-10 tracks -> yellow
				counterBg = (GradientDrawable) spotHolder.counterText.getBackground().mutate();
				counterBg.setColor(appContext.getResources().getColor(R.color.counter_tracks_bg_lightyellow));
			} else if (trackCount > 10) { // more than 10 tracks -> red
				counterBg = (GradientDrawable) spotHolder.counterText.getBackground().mutate();
				counterBg.setColor(appContext.getResources().getColor(R.color.counter_tracks_bg_lightred));
			}
			spotHolder.counterText.setText(String.valueOf(trackCount));
			spotHolder.dateText.setText(spot.dateText);
			spotHolder.lengthText.setText(spot.lengthText);
			spotHolder.trackDistanceText.setText(spot.getDistanceLabel());
		}

		// A position of exactly 0,0 is treated as unknown and shown as NA.
		if (latitude == 0 && longitude == 0) {
			spotHolder.spotDistanceText.setText("NA");
		} else {
			double lat = cursor.getDouble(cursor
					.getColumnIndexOrThrow("latitude"));
			double lon = cursor.getDouble(cursor
					.getColumnIndexOrThrow("longitude"));

			// Get distance value and convert it to string
			float[] distance = new float[1];
			// distanceBetween writes the distance in metres into distance[0].
			Location.distanceBetween(latitude, longitude, lat, lon, distance);
			String distanceStr = Formatters.formatDistance(distance[0],
					Prefs.isMetricUnitsSelected(appContext));
			spotHolder.spotDistanceText.setText(distanceStr);
		}

		ImageView thumbView = spotHolder.thumbnail;

		// Clearing the image first keeps a recycled holder from showing the previous row's picture
		// while Glide loads.
		thumbView.setImageResource(0);
		thumbView.setClickable(false);
		thumbView.setFocusable(false);
		thumbView.setLongClickable(false);
		thumbView.setOnLongClickListener(new ImageLongClickListener(this,
				thumbView));
		thumbView.setOnTouchListener(new EmptyTouchListener(this));

		String spotImages = cursor.getString(cursor.getColumnIndexOrThrow("image"));
		spotHolder.imageUri = spotImages;

		// A null or empty image list, or one starting with ';', shows the placeholder. Otherwise
		// the text before the first ';' is the header image, so "a.jpg;b.jpg" loads "a.jpg".
		if (spotImages == null) {
			thumbView
					.setImageResource(R.drawable.ic_insert_photo_black_36dp_copy_bak2);
		} else if (spotImages.equals(null) || spotImages.isEmpty()
				|| spotImages.startsWith(";")) {
			thumbView
					.setImageResource(R.drawable.ic_insert_photo_black_36dp_copy_bak2);
		} else {
			String imageUri = spotImages;

			// Load and set first image
			Uri headerUri = null;
			try {

				if (imageUri.contains(";")) {
					headerUri = Uri
							.parse(imageUri.substring(0, imageUri.indexOf(";")));
				} else {
					headerUri = Uri.parse(imageUri);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			Glide.with(appContext).load(headerUri).centerCrop()
					.placeholder(R.drawable.ic_insert_photo_black_36dp_copy_bak2)
					.into(spotHolder.thumbnail);

		}

	}

	/**
	 * Loads newUri into the thumbnail last chosen by a long press and resets activeSpotId from
	 * that thumbnail's holder; does nothing if either value is null.
	 */
	public void setHeaderImage(Uri newUri) {
		if (newUri != null && activeImageView != null) {

			SpotViewHolder viewHolder = (SpotViewHolder) activeImageView
					.getTag(R.id.spots_img1);
			activeSpotId = viewHolder.spotId;

			Glide.with(appContext).load(newUri).centerCrop()
					.placeholder(R.drawable.ic_insert_photo_black_36dp_copy_bak2)
					.into(activeImageView);
		}
	}

	/**
	 * A new cursor is swapped in only when it is a different object. The method then scans it for
	 * spotID and rebinds just that row, so a match on the third row rebinds position 2.
	 */
	public void updateCursor(Cursor newCursor, int spotID) {
		if (this.cursor != newCursor) {
			this.cursor = null;
			this.cursor = newCursor;

			this.cursor.moveToPosition(-1);

			boolean match = false;
			while (this.cursor.moveToNext()) {
				// Compare ID of the given spot with current cursor one.
				if (this.cursor.getInt(this.cursor
						.getColumnIndexOrThrow("_id")) == spotID) {
					match = true;
					break;
				}
			}

			// With no match, nothing is notified and the cursor is left after its last row.
			if (match) { // Select found Spot item
				final int position = this.cursor
						.getPosition();

				notifyItemChanged(position);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.spots_list_item, parent, false);
		SpotViewHolder viewHolder = new SpotViewHolder(itemView);

		// The holder is stored on the item view under the same key the thumbnail uses, so onClick
		// finds it whichever of the two views was clicked.
		itemView.setTag(R.id.spots_img1, viewHolder);

		return viewHolder;
	}

	/**
	 * Caches the row's child views together with the bound SPOT id and image list. The holder
	 * itself serves as the click, long-click and context-menu listener for the row, and as the
	 * click listener for the thumbnail.
	 */
	public class SpotViewHolder extends RecyclerView.ViewHolder
            implements View.OnLongClickListener, View.OnClickListener,
			View.OnCreateContextMenuListener {

		public String imageUri = "";
		public int spotId = -1;
		public TextView nameText;
		public TextView descriptionText;
		public RatingBar ratingBar;
		public TextView spotDistanceText;
		public ImageView thumbnail;
		public TextView dateText;
		public TextView counterText;
		public TextView lengthText;
		public TextView trackDistanceText;

		public SpotViewHolder(View itemView) {
			super(itemView);

			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
			itemView.setOnCreateContextMenuListener(this);
			nameText = (TextView) itemView.findViewById(R.id.spots_txt1);
			descriptionText = (TextView) itemView
					.findViewById(R.id.spots_txt2);
			ratingBar = (RatingBar) itemView
					.findViewById(R.id.spots_list_rating_bar);
			spotDistanceText = (TextView) itemView
					.findViewById(R.id.spots_dist_value);
			thumbnail = (ImageView) itemView.findViewById(R.id.spots_img1);
			dateText = (TextView) itemView.findViewById(R.id.spots_txt3_value);
			counterText = (TextView) itemView
					.findViewById(R.id.spots_txt4_value);
			lengthText = (TextView) itemView
					.findViewById(R.id.spots_txt5_value1);
			trackDistanceText = (TextView) itemView
					.findViewById(R.id.spots_txt5_value2);
			
			thumbnail.setOnClickListener(this);
			thumbnail.setTag(R.id.spots_img1, this);
		}

		@Override
		public void onClick(View view) {
			// Get the current state of the item
			SpotViewHolder viewHolder = (SpotViewHolder) view
					.getTag(R.id.spots_img1);

			// Get the position of the clicked item
			int position = this.getAdapterPosition();

			// viewHolder is null for a view without the tag. position is read at click time and is
			// NO_POSITION (-1) while the row is being removed.
			if (viewHolder != null) {

				// call the listener, method onItemClick in the spotsfragment
				((SpotsFragment) spotListener).onItemClicked(
						viewHolder.spotId, position);

			}

		}

		/**
		 * Each menu item id is the string resource id itself, so a menu handler can match on
		 * R.string.open, share or delete.
		 */
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {

			(menu).add(Menu.NONE, R.string.open, Menu.NONE,
					R.string.open);

			
			(menu).add(Menu.NONE, R.string.share, Menu.NONE,
					R.string.share);
			
			(menu).add(Menu.NONE, R.string.delete, Menu.NONE,
					R.string.delete);
			
		}

		@Override
		public boolean onLongClick(View view) {

			return false;
		}

	}

}
