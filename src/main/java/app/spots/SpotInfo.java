/*
 * Holds one SPOT's track statistics and their display texts: count, latest date, longest distance
 * and longest length. A background task fills them by querying the track table for a SPOT id. When
 * the task finishes it refreshes a cursor adapter if one is set, else a recycler adapter, else the
 * map fragment's stats view, so at least one of these must be set before the task runs. When the
 * SPOT has no tracks, all three texts become "  --  ".
 */
package app.spots;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import androidx.recyclerview.widget.RecyclerView;

import app.device.Prefs;
import app.device.SpotsCursorAdapter;
import app.vario.db.VarioDatabaseHelper;

import com.torberix.utils.Formatters;

import java.text.SimpleDateFormat;

public class SpotInfo {

	public long latestDate = 0;
	public String dateText = "";
	public int trackCount = 0;
	public float longestDistance = 0;
	public String distanceText = "";
	public long longestLength = 0;
	public String lengthText = "";

	public int spotId;

	public SpotsMapFragment tracks;
	public SpotsCursorAdapter cursorAdapter = null;

	public Context context;

	public RecyclerView.Adapter recyclerAdapter = null;

	public SpotInfo(int spotId, Context context) {
		this.spotId = spotId;
		this.context = context;
	}

	/**
	 * Loads the tracks of the SPOT and computes latest date, longest
	 * distance and longest length.
	 */
	public class TracksLoadTask extends AsyncTask {

		public Cursor cursor = null;
		
		
		@Override
		public Object doInBackground(Object[] spotIds) {

			// The argument must be an Integer[] whose first element is the SPOT id; the spotId
			// field is not used here.
			int spotId = ((Integer[]) spotIds)[0];

			cursor = queryTracks(SpotInfo.this.context, spotId);
			SpotInfo spot = SpotInfo.this;
			spot.trackCount = cursor.getCount();
			Integer result;
			if (getTrackCount(spot) > 0) {
				cursor.moveToFirst();
				// The first row seeds the maxima. Column 3 is length in the query's order (_id,
				// date, distance, length, spot_id). Any exception is swallowed and leaves the zero
				// defaults.
				try{
					setLatestDate(spot, cursor.getLong(cursor.getColumnIndexOrThrow(
									"date")));
					spot.longestDistance = cursor.getFloat(cursor.getColumnIndexOrThrow(
									"distance"));
					setLongestLength(spot, cursor.getLong(3));
				
				}catch(Exception ex){
				}
				

				while (cursor.moveToNext()) {
					long date = cursor.getLong(cursor
							.getColumnIndexOrThrow("date"));
					float dist = 0;
					if (date > spot.latestDate) {
						setLatestDate(spot,
								cursor.getLong(cursor.getColumnIndexOrThrow(
										"date")));
					}
					dist = cursor.getFloat(cursor.getColumnIndexOrThrow(
									"distance"));

					if (dist > spot.longestDistance) {
						spot.longestDistance = cursor.getFloat(cursor
										.getColumnIndexOrThrow("distance"));
					}

					if (cursor.getFloat(cursor.getColumnIndexOrThrow(
							"length")) > getLongestLength(spot)) {
						setLongestLength(spot,
								cursor.getLong(cursor.getColumnIndexOrThrow(
										"length")));
					}
				}

				// The distance is rounded to a whole number before formatting, so 1234.6 becomes
				// 1235.
				spot.longestDistance = Math
						.round(spot.longestDistance);
				setDistanceText(spot, Formatters.formatDistance(
							spot.longestDistance, Prefs.isMetricUnitsSelected(context)));
				setLengthText(spot, Formatters.formatDuration(getLongestLength(spot)));
				
				// The latest date is formatted as a millisecond timestamp in the default locale:
				// two-digit day, short month name and two-digit year.
				SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yy");
				
				long latestDate = 0;
				latestDate = spot.latestDate ;
				
				String dateStr = formatter.format(latestDate);
				setDateText(spot, dateStr);

				cursor.close();
				// A non-null result marks a SPOT with tracks; onPostExecute refreshes the display
				// in both cases.
				result = getSpotId(spot);
				
			} else {
				cursor.close();
				setDistanceText(spot, "  --  ");
				setLengthText(spot, "  --  ");
				setDateText(spot, "  --  ");
				result = null;
			}
			return result;
		}

		@Override
		public void onPostExecute(Object spotId) {

			if ((Integer) spotId != null) { 
				notifyDataChanged(SpotInfo.this);
			} else {
				notifyDataChanged(SpotInfo.this);
			}
			
		}

	}

	public final Cursor queryTracks(Context context, int spotId) {
		// Columns come back as _id, date, distance, length and spot_id, in that order; the caller
		// closes the cursor.
		String query = String.format("SELECT _id, %s, %s, %s, %s FROM %s WHERE %s=%d",
					"date", "distance", "length", "spot_id", "track",
					"spot_id", spotId);

		SQLiteDatabase db = VarioDatabaseHelper.getInstance(context).getReadableDatabase();
		Cursor tracksCursor = db.rawQuery(query, null);

		return tracksCursor;
	}

	public static Context getContext(SpotInfo spot) {
		return spot.context;
	}

	public static int getSpotId(SpotInfo spot) {
		return spot.spotId;
	}

	public static String setDateText(SpotInfo spot, String set) {
		spot.dateText = set;
		return set;
	}

	public static int getTrackCount(SpotInfo spot) {
		return spot.trackCount;
	}

	public static long getLongestLength(SpotInfo spot) {
		return spot.longestLength;
	}

	public static long setLatestDate(SpotInfo spot, long set) {
		spot.latestDate = set;
		return set;
	}

	public static long setLongestLength(SpotInfo spot, long set) {
		spot.longestLength = set;
		return set;
	}

	/**
	 * Only one display is refreshed, chosen in this order; when neither adapter is set, tracks
	 * must be non-null.
	 */
	public static void notifyDataChanged(SpotInfo spot) {
		if (spot.cursorAdapter != null) {
			spot.cursorAdapter.notifyDataSetChanged();
		} else if (spot.recyclerAdapter != null) {
			spot.recyclerAdapter.notifyDataSetChanged();
		} else {
			spot.tracks.showSpotStats();
		}
	}

	public static String setDistanceText(SpotInfo spot, String set) {
		spot.distanceText = set;
		return set;
	}

	public static String setLengthText(SpotInfo spot, String set) {
		spot.lengthText = set;
		return set;
	}

	/**
	 * A positive longestDistance is reformatted on each call with the current unit preference;
	 * otherwise the stored text is returned, for example "  --  ".
	 */
	public String getDistanceLabel(){
		String distLabel;
		if (longestDistance > 0) {
			distLabel = Formatters.formatDistance(longestDistance,
					Prefs.isMetricUnitsSelected(context));
		} else {
			distLabel = distanceText;
		}
		return distLabel;  
	}
}
