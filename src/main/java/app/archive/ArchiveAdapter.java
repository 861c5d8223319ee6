/*
 * Binds a Cursor of archived tracks to a RecyclerView. Each row shows the date, length, spot name
 * (icon hidden when the name is empty) and distance in the unit system read from Prefs. The row id
 * from column 0 is kept in each holder. A short click reports that id and the adapter position to
 * the activity through PositionListener. A long click records selectedPosition and lets the
 * context menu open with its three items.
 */
package app.archive;

import android.app.Activity;
import android.database.Cursor;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.device.Prefs;

import app.spots.PositionListener;

import com.torberix.utils.Formatters;

import com.torberix.gofly.beta.R;

public class ArchiveAdapter extends RecyclerView.Adapter {
	public int selectedPosition;
	public int itemCount = 0;
	/**
	 * Read once in the constructor, so a later preference change shows only in a new adapter.
	 */
	public boolean metricUnits = true; 
	public PositionListener callbacks;
	public Cursor cursor;
    
	public ArchiveAdapter(Activity activity, Cursor cursor) {
		this.cursor = cursor;
		// Snapshot of the cursor's row count that is never re-read, so code removing rows must
		// lower it, as ArchiveDeleteClickListener does.
		itemCount = this.cursor.getCount();
		// The activity must implement PositionListener, or this cast throws ClassCastException.
		callbacks = (PositionListener) activity;
		metricUnits = Prefs.isMetricUnitsSelected(activity);
	}
	
	@Override 
	public int getItemCount() {
	    return itemCount; 
	}

	@Override 
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { 
		ArchiveViewHolder viewHolder = (ArchiveViewHolder) holder;

 		this.cursor.moveToPosition(position);
		
		try {
			// set the text labels' contents
			viewHolder.rowId = this.cursor.getInt(0);
			
			long dateLong = this.cursor.getLong(this.cursor.getColumnIndexOrThrow("date"));
			viewHolder.dateView.setText(Formatters.formatDate(dateLong));
			
			long lengthLong = this.cursor.getLong(this.cursor.getColumnIndexOrThrow("length"));
			viewHolder.lengthView.setText(Formatters.formatDuration(lengthLong));
			
			String spotName = this.cursor.getString(this.cursor.getColumnIndexOrThrow("name"));
			if (spotName != null && spotName.length() > 0) {
				viewHolder.spotView.setText(spotName);
				viewHolder.spotIconView.setVisibility(View.VISIBLE);
			}
			else {
				viewHolder.spotView.setText("");
				viewHolder.spotIconView.setVisibility(View.GONE);				
			}

			// Read as an int, so any fraction stored in the column is dropped before formatting.
			float distance = this.cursor.getInt(this.cursor.getColumnIndexOrThrow("distance"));
			viewHolder.distanceView.setText(Formatters.formatDistance(distance, this.metricUnits));
		} catch (IllegalArgumentException e) {
    		e.printStackTrace();
		}
	}

	@Override 
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.archive_list_item_new, parent, false);  					
		ArchiveViewHolder viewHolder = new ArchiveViewHolder(itemView);
		// The tag lets onClick and onCreateContextMenu, which receive only the View, recover this
		// holder.
		itemView.setTag(viewHolder);
		return viewHolder;
	}

	public class ArchiveViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener, View.OnCreateContextMenuListener {
		public TextView dateView;
		public TextView lengthView;
		public TextView spotView;
		public ImageView spotIconView;		
		public TextView distanceView;
		public int rowId = -1;

		public ArchiveViewHolder(View v) {
			super(v);
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
			itemView.setOnCreateContextMenuListener(this);

			dateView = (TextView) v.findViewById(R.id.archive_date);
			lengthView = (TextView) v.findViewById(R.id.archive_length);
			spotView = (TextView) v.findViewById(R.id.archive_spot);
			spotIconView = (ImageView) v.findViewById(R.id.archive_spot_icon);
			distanceView = (TextView) v.findViewById(R.id.archive_distance);

		}
		
		// called on short click
		@Override 
		public void onClick(View v) {
			ArchiveViewHolder holder = (ArchiveViewHolder) v.getTag();
			// Can be RecyclerView.NO_POSITION (-1) while the row is pending removal or rebinding.
			int pos = getAdapterPosition();
					
			callbacks.onPositionChanged(holder.rowId, pos);	
		}

		@Override 
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			ArchiveViewHolder holder = (ArchiveViewHolder) v.getTag();
			// All three items carry the row id as their item id and differ only in title.
			menu.add(Menu.NONE, holder.rowId, Menu.NONE, R.string.open);
			menu.add(Menu.NONE, holder.rowId, Menu.NONE, R.string.save_as_gpx);
			menu.add(Menu.NONE, holder.rowId, Menu.NONE, R.string.delete);
		}

		@Override 
		public boolean onLongClick(View v) {
			int pos = getAdapterPosition();
			// Read by ArchiveDeleteClickListener as the row to remove. Returning false leaves the
			// long click unconsumed, so the view goes on to show its context menu.
			selectedPosition = pos;
			return false;
		}
	}
}
