/*
 * Counts the saved spots and tracks in the local database, turns those counts and the device clock
 * into a trial restriction level, and shows dialogs for that level. startRestrictionCheck resets
 * the stored level to 0 and starts two background count tasks; whichever finishes second calls
 * updateRestrictionLevel, which stores a higher level and notifies the listener. checkRestriction
 * later reads only the stored level from preferences, so its dialog reflects the last completed
 * update rather than the fields of this object.
 */
package app.device;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.torberix.utils.Formatters;

import com.torberix.gofly.beta.R;

import app.vario.db.VarioDatabaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RestrictionChecker {

    public Context context = null;
    public RestrictionListener listener = null;

    /**
     * Holds the last dialog built by showExpiredDialog or checkRestriction; each call replaces it.
     */
    public AlertDialog dialog;
    /**
     * -1 means not counted yet. The count tasks write these from a background thread before their
     * onPostExecute runs.
     */
    public int spotCount = -1;
    public int trackCount = -1;
    /**
     * Level computed by updateRestrictionLevel. 1 and 2 lead checkRestriction to a notice and 3 to
     * the expired dialog. It stays -1 when no rule matches, and since it is never reset, a second
     * update on the same object starts from the earlier result.
     */
    public int restrictionLevel = -1;
    public String tag = "WatchDogs";

    /**
     * Both flags are set in onPostExecute callbacks, which run one after another on the main
     * thread, so only the second count to finish sees the other flag true and runs
     * updateRestrictionLevel.
     */
    public boolean spotsLoaded = false;
    public boolean tracksLoaded = false;

    public RestrictionChecker(Context c) {
        context = c;
    }

    /**
     * Stores the current time as the first run time and resets the stored level to 0, so the
     * greater-than comparison in updateRestrictionLevel starts from 0. The two tasks may finish in
     * either order.
     */
    public void startRestrictionCheck() {
        long now = System.currentTimeMillis();
        Prefs.setFirstRunTime(context, now);

        Prefs.setRestrictionLevel(context, 0);

        tracksLoaded = false;
        spotsLoaded = false;
        new SpotCountTask().execute();
        new TrackCountTask().execute();
    }

    /**
     * Returns an open cursor over every row of the spots table; the caller must close it. Only its
     * row count is used here.
     */
    public final Cursor querySpots() {
        String selection = String.format("SELECT _id, %s FROM %s", "name", "spots");
        SQLiteDatabase db = VarioDatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.rawQuery(selection, null);
        return cursor;
    }

    public final Cursor queryTracks() {
        String selection = String.format("SELECT _id, %s FROM %s", "date", "track");
        SQLiteDatabase db = VarioDatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.rawQuery(selection, null);
        return cursor;
    }

    /**
     * Counts tracks off the main thread, then reports back through onPostExecute, which runs on
     * the main thread.
     */
    public class TrackCountTask extends AsyncTask<Void, Void, Void> {

        public Cursor cursor = null;

        @Override
        public Void doInBackground(Void... param) {

            cursor = queryTracks();
            trackCount = cursor.getCount();
            cursor.close();           // close after getting count.
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            onTracksCounted();
        }
    }

    public class SpotCountTask extends AsyncTask<Void, Void, Void> {

        public Cursor cursor = null;

        @Override
        public Void doInBackground(Void... param) {

            cursor = querySpots();
            spotCount = cursor.getCount();
            cursor.close();           // close after getting count.
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            onSpotsCounted();
        }
    }

    /**
     * Returns -1 until SpotCountTask has finished.
     */
    public int getSpotCount() {
        new StringBuilder("getNumberOfSpots:").append(spotCount).toString();
        return spotCount;
    }

    public boolean isUpgrade() {
        // Also replaces the shared static Prefs.prefs, as every direct preference access in this
        // class does.
        Prefs.prefs = context.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        int lastRunVersion = Prefs.prefs.getInt(Prefs.StateKey.lastRunVersion.toString(), 0);
        // A missing lastRunVersion key reads as 0, so a first install also counts as an upgrade.
        boolean isUpgrade = 59 > lastRunVersion;
        return isUpgrade;
    }

    /**
     * Saves the spot count under numberOfSpots, then runs the level update only if the track count
     * has already arrived.
     */
    public final void onSpotsCounted() {
        new StringBuilder(" onFinishedLoadingSpotsCursor() ")
                .append(" number of spots:").append(spotCount).toString();
        spotsLoaded = true;
        int spotNumber = spotCount;
        Prefs.prefs = context.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        Prefs.editor = Prefs.prefs.edit();
        Prefs.editor.putInt(Prefs.StateKey.numberOfSpots.toString(), spotNumber);
        Prefs.editor.apply();

        if(tracksLoaded) {
            updateRestrictionLevel();
        }
    }

    /**
     * Mirror of onSpotsCounted for tracks; whichever of the two runs last triggers the update.
     */
    public final void onTracksCounted() {
        new StringBuilder(" onFinishedLoadingTracksCursor() ")
                .append("number of tracks:").append(trackCount).toString();
        tracksLoaded = true;
        Prefs.setNumberOfTracks(trackCount, context);

        if(spotsLoaded) {
            updateRestrictionLevel();
        }
    }

    /**
     * Combines three rules, each of which can only raise the level: the database counts, an end
     * date, and checks on the first and latest run times. A ParseException skips all the time
     * rules but still reaches the save and the listener.
     */
    public final void updateRestrictionLevel() {

        int savedRestrictionLevel = Prefs.getRestrictionLevel(context);
        new StringBuilder("saved restrictionLevel:").append(savedRestrictionLevel).toString();

        // Example: 30 spots and 10 tracks give level 1, 40 spots give 2, and 45 spots or 65 tracks
        // give 3 at once. With fewer than 25 of both, the level is left as it was.
        if(spotCount < 45 && trackCount < 65)
        {
            if(spotCount >= 35 || trackCount >= 35) {
                restrictionLevel = 2;  // warning
            }
            else if(spotCount >= 25 || trackCount >= 25) {
                restrictionLevel = 1;
            }
        } else {
            restrictionLevel = 3;
        }

        // Time limited release

        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        // Locale.US keeps month-name parsing independent of the device language; its short month
        // names ("Sep") are the ones written here.
        try {
            // The second date is treated as the original release time; a first run before it
            // raises the level to 3 further down.
            Date date = format.parse("25 SEP 2020");
            Date date1 = format.parse("16 DEC 2017");

            long now = System.currentTimeMillis();
            String nowString = "now Date in milli :"+now;

            long endTime = date.getTime();

            long originalReleaseTime = date1.getTime();

            if(endTime > 0) {
                String endTimeString = "stop Date in milli:"+endTime;

                // Once the current time passes the end date, level 3 applies whatever the counts
                // are.
                if(endTime < now){
                    restrictionLevel = 3;  // time limit reached
                }

                String timeLeftParsed = "time left:" + Formatters.formatDuration(endTime-now);
            } else {
                String endTimeString = "stop Date ERROR:"+endTime;
            }

            long firstRunTime = Prefs.getFirstRunTime(context);

            String firstRunTiming = "firstRunTime:"+firstRunTime;

            // A stored first run time of 0 is treated as never set; the current time is saved and
            // read back in its place.
            if (firstRunTime == 0) {
                Prefs.setFirstRunTime(context, now);

                String firstRunTimeInMillSecSet = "setFirstRunTime:"+now;

                firstRunTime = Prefs.getFirstRunTime(context);
            }

            // first run before the original release date
            if (firstRunTime < originalReleaseTime) {
                restrictionLevel = 3;
            }

            // remember the latest run time to detect a rolled back system clock
            Prefs.prefs = context.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);

            long latestRunTime = Prefs.prefs.getLong(Prefs.StateKey.latestRunTime.toString(), 0);
            String latestRunTimeString = "latestRunTime:"+latestRunTime;

            // The stored latest run time only moves forward. If it holds T and the clock now reads
            // an hour before T, it keeps T and the check below sees now < latestRunTime.
            if(latestRunTime < now) {

                Prefs.prefs = context.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
                Prefs.editor = Prefs.prefs.edit();
                Prefs.editor.putLong(Prefs.StateKey.latestRunTime.toString(),now);
                Prefs.editor.apply();

                String setLatestRunTimeString = "setLatestRunTime:"+ now;
            }
            // system clock rolled back
            if(now < firstRunTime || now < latestRunTime) {
                restrictionLevel = 3;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only a higher level is written, so a stored 3 stays 3 even when this run computes 1 or
        // -1.
        if(restrictionLevel > savedRestrictionLevel) {
            // adjust new restrictionLevel
            Prefs.setRestrictionLevel(context, restrictionLevel);
            String restrictionLevelString = "setRestrictionLevel:" + restrictionLevel;
        }

        // The listener is called whether or not the level changed; restrictionLevel may still be
        // -1 here, while the stored level is at least 0.
        if(listener != null) {
            listener.onRestrictionChecked();
        }
    }

    /**
     * Builds the expired-trial dialog: the negative button only dismisses it, and OK opens the
     * store link. Any exception while building or showing it is caught, and then no dialog
     * appears.
     */
    public void showExpiredDialog(Context context) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(R.string.WatchDogs_TrialExpiredTitle);
            dialogBuilder.setMessage(R.string.WatchDogs_TrialExpired);
            dialogBuilder.setNegativeButton(android.R.string.no, null);

            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    // open the Play Store link

                    String app_package = RestrictionChecker.this.context.getResources().getString(R.string.PlayStoreLink);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(app_package));
                    // Starts the activity with the method's context parameter, which shadows the
                    // field, while the link string above comes from the field context.
                    context.startActivity(i);
                }
            };

            dialogBuilder.setPositiveButton("OK", onClickListener);

            // Create and show the dialog
            dialog = dialogBuilder.create();
            dialog.show();

        } catch (Exception e) {
            new StringBuilder("EXCEPTION:").append(e.toString()).toString();
        }
    }

    /**
     * Decides from the stored level alone: 0 shows nothing, 1 or 2 shows the about-to-finish
     * notice, and anything else, negative values included, shows the expired dialog. The field
     * context reads the preference and the parameter context builds the dialog.
     */
    public void checkRestriction(Context context) {

        int savedRestrictionLevel = Prefs.getRestrictionLevel(this.context);

        new StringBuilder("checkRestrictionLevel:").append(savedRestrictionLevel).toString();

        if(savedRestrictionLevel >= 0 && savedRestrictionLevel < 3) {

            if(savedRestrictionLevel > 0 && savedRestrictionLevel < 3) {
                // restriction levels 1 and 2, a notice shows up
                try {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    dialogBuilder.setTitle(R.string.WatchDogs_TrialTitle);
                    dialogBuilder.setMessage(R.string.WatchDogs_TrialAboutToFinish);
                    dialogBuilder.setNegativeButton(android.R.string.no, null);
                    dialogBuilder.setPositiveButton("OK", new PlayStoreClickListener(this, context));
                    // Create and show the dialog
                    dialog = dialogBuilder.create();
                    dialog.show();

                } catch (Exception e) {
                    new StringBuilder("EXCEPTION:").append(e.toString()).toString();
                }
            }
        } else  // trial expired
        {
            showExpiredDialog(context);
        }
    }

    public boolean isPremium() {
        return false;
    }
}
