/*
 * Writes a list of track points as a GPX document to a temporary file in the public DCIM
 * directory, asks the user for a file name, and renames the temp file to that name once the write
 * has finished and a name has been chosen. Either event may come first; each calls
 * renameWhenReady, which acts only when both have happened and then offers to share the file.
 * Points come either straight from the three-argument constructor or from a points cursor through
 * onPointsLoaded and PointLoadTask.
 */
package app.gps;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.torberix.utils.Formatters;

import com.torberix.gofly.beta.R;

import app.loader.TrackDataListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.TimeZone;

public class GpxExporter implements TrackDataListener {

	public Activity activity;
	public String fileName = "";
	public String fileExtension = ".GPX";  
	/**
	 * Every temp and target file goes in this directory, which is resolved once for each exporter.
	 */
	public File exportDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
	public String tempFileName = "tmpTrackFile";
	/**
	 * All exporters use this same temp path.
	 */
	public File tempFile;
	/**
	 * Set when the write task ends, even if the write was skipped or failed, and cleared after a
	 * rename; it is one of the two conditions renameWhenReady waits for.
	 */
	public boolean readyToRename = false;
	/**
	 * Null until the user presses Save; the other condition for a rename.
	 */
	public File targetFile = null;
	public String chosenName;
	public ArrayList<TrackPoint> points;


	/**
	 * formatFileName must run before askFileName so the dialog is prefilled with the default name.
	 * The write task starts at once and runs while the dialog is open.
	 */
	public GpxExporter(Activity act, ArrayList<TrackPoint> gpxPoints, long date) {
		activity = act;
		points = gpxPoints;
		tempFile = new File(exportDirectory, tempFileName + fileExtension);
		formatFileName(date);
		askFileName();
		new GpxWriteTask().execute();
	}
	
	/**
	 * Leaves points null; an export starts only when onPointsLoaded delivers a cursor.
	 */
	public GpxExporter(Activity act) {
		activity = act;
		tempFile = new File(exportDirectory, tempFileName + fileExtension);
	}

	
	public void formatFileName(long currentTimeMillis) {
		String formattedDate = Formatters.formatDate(currentTimeMillis);

		// Whitespace is removed and a prefix added, so a date text such as "A b c" becomes
		// "Trace_Abc".
		formattedDate = "Trace_" + formattedDate.replaceAll("\\s+", "");

		fileName = formattedDate;
	}


	/**
	 * The constructor opens the temp file for appending, which creates it if it is absent; a
	 * failure there is ignored and leaves writer null.
	 */
	public class GpxWriteTask extends AsyncTask<Void, Void, Void> {

		public FileOutputStream out;
		public PrintWriter writer;

		public GpxWriteTask() {
			super();
			try {
				out = new FileOutputStream(tempFile, true);
				writer = new PrintWriter(out);
			}  catch (Throwable t) {
			}
		}
		
		
		@Override
		public Void doInBackground(Void... params) {

			// The stream the constructor opened is closed; the write below opens its own.
			if (writer != null) writer.close();

			// Without write permission on API 23 and later nothing is written, but onPostExecute
			// still sets readyToRename, so the rename then moves whatever temp file exists.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ContextCompat.checkSelfPermission(activity,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					return null;
				}
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				ContextCompat.checkSelfPermission(activity,
						Manifest.permission.READ_EXTERNAL_STORAGE);
			}

			// Any Throwable from here on is caught and ignored, so onPostExecute runs whether or
			// not the file is complete.
			try {

				tempFile.isFile();
				// Append mode: an existing temp file keeps its content and this document follows
				// it.
				// So the temp file left by a cancelled export is deleted first.
				tempFile.delete();
				out = new FileOutputStream(tempFile, true);
				writer = new PrintWriter(out);

				// Numbers go in with Java's default number-to-text conversion, for example 46.5
				// for a latitude; the time text comes from TrackPoint.formatTime.
				writer.append("<?xml version=\"1.1\" encoding=\"UTF-8\"?>\n");
				writer.append("<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\" creator=\"VARIOAPPS.EXAMPLE\">");
				writer.append("<name>GoFly GPX file</name>");
				writer.append("<trk>\n<name>Track</name>\n<trkseg>\n");

				for(int i = 0; i < points.size(); i++) {
					// <ele> takes altitude, which PointLoadTask cuts to a whole number, so 1234.7
					// becomes 1234.
					writer.append("<trkpt lat=\"" + points.get(i).latitude + "\" lon =\""+points.get(i).longitude+"\"><ele>"+points.get(i).altitude+"</ele>"+
					"<time>"+ points.get(i).formatTime() + "</time></trkpt>\n");
				}
				writer.append("</trkseg>\n</trk>\n");
				writer.append("</gpx>\n");
				writer.flush();
				writer.close();
				out.close();

			} catch (Throwable t) {
			}
			return null;
		}

		/**
		 * Runs on the main thread, as the Save handler does, so the two calls to renameWhenReady
		 * never overlap.
		 */
		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			readyToRename = true;
			renameWhenReady(GpxExporter.this);
		}
	}


	/**
	 * Shows a name dialog prefilled with fileName and all of its text selected. Cancel leaves
	 * targetFile null, so this exporter never renames the temp file.
	 */
	public void askFileName() {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		alert.setTitle("Save as...");
		alert.setMessage("File name:" + "");

		// Set an EditText view to get user input 
		final EditText input = new EditText(activity);
		input.setText(fileName);
		input.setSelectAllOnFocus(true);
		alert.setView(input);

		alert.setNegativeButton("Cancel", null);

		alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				
				String value = input.getText().toString();
				chosenName = value;
				// The typed text is used as it is plus ".GPX"; an empty entry gives a file named
				// just ".GPX".
				targetFile = new File(exportDirectory , value + fileExtension);

				renameWhenReady(GpxExporter.this);
			}
		});

		AlertDialog dialog = alert.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}


	public static void renameWhenReady(GpxExporter exporter) {
		// The rename happens only after the write task has ended, a name has been chosen and the
		// temp file exists. Clearing readyToRename afterwards means a later Save press on the same
		// exporter renames nothing.
		if(exporter.readyToRename && exporter.targetFile != null && exporter.tempFile.exists()) {
			try {
				exporter.tempFile.renameTo(exporter.targetFile); 
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			exporter.readyToRename = false;
			// offer sharing the exported file
			AlertDialog.Builder alert = new AlertDialog.Builder(exporter.activity);
			
			alert.setTitle("Share?");

			alert.setMessage("Would you like to share the file?");

			alert.setNegativeButton("Cancel", null);

			alert.setPositiveButton("Share", new ClickForwarder(exporter));

			AlertDialog dialog = alert.create();
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			dialog.show();
		}
	}


	
	static final String[] PERMISSIONS_REQUIRED = {
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};

	public static void shareExported(GpxExporter exporter) {
		exporter.shareFile();
	}


	public final void shareFile() {

		Intent intent = new Intent(Intent.ACTION_SEND);

		if(targetFile.exists()) {
			intent.setType("application/pdf");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + targetFile.getPath()));
			intent.putExtra(Intent.EXTRA_SUBJECT, "Track File...");
			intent.putExtra(Intent.EXTRA_TEXT,
					"Hey, check out this track done with " + activity.getString(R.string.app_name) + " app.");
			activity.startActivity(Intent.createChooser(intent, "Share File"));
		}
	}

	@Override
	public void onTrackLoaded(Cursor cursor) {

	}

	@Override
	public void onWaypointsLoaded(Cursor cursor) {

	}

	@Override
	public void onDetailsLoaded(Cursor cursor) {

	}

	/**
	 * Of all the listener callbacks, only this one acts; each cursor starts a new PointLoadTask,
	 * which closes the cursor only when it holds more than one row.
	 */
	@Override
	public void onPointsLoaded(Cursor cursor) {
		new PointLoadTask(cursor).execute();
	}

	@Override
	public void onSpotNameLoaded(String spotName) {

	}

	/**
	 * Reads latitude, longitude, altitude and date from every row into TrackPoints in the
	 * background, then on the main thread opens the name dialog and starts the GPX write.
	 * doInBackground returns -1 when the cursor has at most one row, and null otherwise.
	 */
	public class PointLoadTask extends AsyncTask<ContentValues, Void, Integer> {

		public ArrayList<TrackPoint> points = new ArrayList<TrackPoint>();
		public Cursor cursor;

		public PointLoadTask(Cursor cursor) {
			this.cursor = cursor;
		}

		@Override
		public Integer doInBackground(ContentValues... contentValues) {
			cursor.moveToFirst();
			// At least two rows are needed; with 0 or 1 the task returns -1 and the toast below
			// reports it. The first row's date gives the default file name.
			if(cursor.getCount() > 1) {

				long firstPointDate = cursor.getLong(cursor.getColumnIndexOrThrow("date"));

				formatFileName(firstPointDate);

				// Loop through the points
				while(!cursor.isAfterLast()){
					// A missing column makes getColumnIndexOrThrow throw IllegalArgumentException;
					// that row is skipped and the loop moves on.
					try {
						double lat = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
						double lon = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
						double alt = cursor.getDouble(cursor.getColumnIndexOrThrow("altitude"));
						long   time	= cursor.getLong(cursor.getColumnIndexOrThrow("date"));
						// The time is passed through Formatters.shiftToUtc with the device's
						// default time zone before it is stored.
						TrackPoint trackPoint = new TrackPoint(lat, lon, (long) alt, Formatters.shiftToUtc(time, TimeZone.getDefault()));

						points.add(trackPoint);

					} catch(IllegalArgumentException ia) {
					}

					cursor.moveToNext();
				}
			}
			else {
				return -1;
			}

			cursor.close();

			// The exporter's list is replaced only after the loop, and the write starts later in
			// onPostExecute, so the write never sees a list that is still being filled.
			GpxExporter.this.points = points;

			return null;
		}

		@Override
		public void onPostExecute(Integer notEnoughPoint) {
			if(notEnoughPoint != null && notEnoughPoint == -1) {
				Toast.makeText(activity, R.string.not_enough_points_to_create, Toast.LENGTH_LONG).show();

			}

			// After a successful read both lists are the same object, so the two checks agree and
			// a write starts only with at least two points. Rows skipped for missing columns can
			// leave fewer than two even when the cursor held more.
			if(points.size() > 1) {

				if(GpxExporter.this.points.size() > 1 ) {
					askFileName();
					new GpxWriteTask().execute();
				}
			}
		}

	}

}
