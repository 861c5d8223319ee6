/*
 * Shows a form for creating or editing a spot with a name, a description and coordinates, and
 * saves it to the spots table on a background task. Callers set activity, and optionally location,
 * spotId, trackId, editing, manualMode, fragment and listener, before calling showDialog. The OK
 * handler checks the input, then inserts when spotId is -1 or updates otherwise. A new row id is
 * written back into spotId, which onPostExecute then uses to refresh markers, the list and the
 * details on a SpotsActivity host. setLocation lets a map pick refill the coordinate fields.
 */
package app.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.torberix.gofly.beta.R;
import com.torberix.gofly.util.GetLocationFromMap;
import com.torberix.spots.SpotsActivity;

import app.device.SpotMenuAdapter;
import app.spots.SpotsMapFragment;
import app.vario.db.VarioDatabaseHelper;

import java.text.NumberFormat;
import java.text.ParseException;

public class SpotDialog {
    /**
     * Gets the saved name in defaultText after OK, and setDetachMode(true) once a new spot has
     * been linked to a track.
     */
    public SpotMenuAdapter listener = null;
    /**
     * When non-null, the coordinate fields start filled from it and locked; checking the first
     * radio button fills them from it again.
     */
    public LatLng location = null;
    /**
     * -1 means no track; otherwise InsertSpotTask writes the new spot id into that track row's
     * spot_id.
     */
    public long trackId = -1;
    /**
     * Chooses insert (-1) or update on OK; InsertSpotTask overwrites it with the row id returned
     * by the insert.
     */
    public long spotId = -1;

    /**
     * When true, the first radio option is greyed out and the coordinate fields open for typing.
     */
    public boolean manualMode = false;
    public EditText latitudeEdit;
    public EditText longitudeEdit;
    public RadioButton manualRadio;
    public Fragment fragment;
    public Activity activity;
    /**
     * Only picks the dialog title; insert versus update depends on spotId.
     */
    public boolean editing = false;
    /**
     * Copied into the name field only when non-empty; descriptionText works the same way.
     */
    public String nameText = "";
    public String descriptionText = "";
    public Context context;


    /**
     * Only the context is stored here; activity must be set before showDialog, because inflation,
     * the dialog and startActivityForResult all go through it.
     */
    public SpotDialog(Context context) {

        this.context = context;

    }


    public void showDialog() {


        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.create_spot_dialog,
                (ViewGroup) activity.findViewById(R.id.create_spot_dialog));

        final int creatingTitle = R.string.create_spot_dialog_title;
        final int editingTitle = R.string.edit_spot_dialog_title;

        AlertDialog.Builder alert = new AlertDialog.Builder(activity).setTitle(editing == false ? creatingTitle : editingTitle)
                .setView(view);


        final EditText nameEdit = (EditText) view.findViewById(R.id.create_spot_edit1);
        if (nameText.length() > 0)
            nameEdit.setText(nameText);

        latitudeEdit = (EditText) view.findViewById(R.id.create_spot_lat_edi);
        longitudeEdit = (EditText) view.findViewById(R.id.create_spot_lng_edi);
        final EditText descriptionEdit = (EditText) view.findViewById(R.id.create_spot_edit2);
        if (descriptionText.length() > 0)
            descriptionEdit.setText(descriptionText);

        // This empty listener only creates the button; the real OK handler replaces it after
        // show(), so a failed check leaves the dialog open instead of closing it.
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        // Cancel keeps the dialog's default behaviour of closing on click.
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });


        final AlertDialog alertDialog = alert.create();
        alertDialog.show();
        // getButton returns the button only after show(), so this has to follow it.
        Button actionButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // length() counts the characters typed, so an empty name shows a toast and keeps
                // the dialog open.
                if (nameEdit.length() < 1) {
                    Toast.makeText(context.getApplicationContext(),
                            "Enter a NAME", Toast.LENGTH_LONG).show();
                } else {
                    //location
                    Double doubleLatValue = 0.0;
                    Double doubleLngValue = 0.0;
                    try {
                        // Commas become dots, so "46,5" parses as 46.5. On a failure a toast
                        // shows, the dialog stays open and nothing is saved.
                        doubleLatValue = Double.parseDouble(latitudeEdit.getText().toString().replace(",", "."));
                        doubleLngValue = Double.parseDouble(longitudeEdit.getText().toString().replace(",", "."));

                    } catch (NumberFormatException nfe) {
                        Toast.makeText(context.getApplicationContext(),
                                "Enter a valid LOCATION", Toast.LENGTH_LONG).show();
                        return;

                    }

                    // -1 means no spot exists yet, so a new row is inserted; any other id updates
                    // that row.
                    if (spotId == -1) {

                        insertSpot(nameEdit.getText().toString(), doubleLatValue, doubleLngValue,
                                descriptionEdit.getText().toString());
                    } else {
                        updateSpot(nameEdit.getText().toString(), descriptionEdit.getText().toString(), doubleLatValue, doubleLngValue);
                    }

                    // Set as soon as the save starts, before the background write has finished.
                    if (listener != null)
                        listener.defaultText = nameEdit.getText().toString();
                    alertDialog.dismiss();
                }
            }
        });
        if (latitudeEdit != null && longitudeEdit != null)
            if (location != null) {
                // String.format uses the default locale, so 46.123456 can appear as "46,123456";
                // the OK handler turns the comma back into a dot before parsing.
                latitudeEdit.setText(String.format("%.6f", location.latitude));
                longitudeEdit.setText(String.format("%.6f", location.longitude));
                latitudeEdit.setEnabled(false);
                latitudeEdit.setFocusable(false);
                longitudeEdit.setEnabled(false);
                longitudeEdit.setFocusable(false);
            }
        RadioButton radio1 = (RadioButton) view.findViewById(R.id.create_spot_radio1);

        manualRadio = (RadioButton) view.findViewById(R.id.create_spot_radio2);
        // Greys out and disables the first option, checks the manual one and unlocks both fields
        // for typing.
        if (manualMode) {
            radio1.setActivated(false);
            radio1.setClickable(false);
            radio1.setTextColor(Color.GRAY);
            manualRadio.setChecked(true);
            latitudeEdit.setEnabled(true);
            longitudeEdit.setEnabled(true);
            latitudeEdit.setFocusableInTouchMode(true);
            longitudeEdit.setFocusableInTouchMode(true);
        }
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.create_spot_radioGroup);
        // The first option refills the fields from location and locks them; the manual option
        // unlocks them and keeps the current text.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                //Check which radio button has been pressed

                if (checkedId == R.id.create_spot_radio1) {
                    latitudeEdit.setText(String.format("%.6f", location.latitude));
                    longitudeEdit.setText(String.format("%.6f", location.longitude));
                    latitudeEdit.setEnabled(false);
                    longitudeEdit.setEnabled(false);
                    latitudeEdit.setFocusable(false);
                    longitudeEdit.setFocusable(false);

                } else if (checkedId == R.id.create_spot_radio2) {
                    latitudeEdit.setEnabled(true);
                    longitudeEdit.setEnabled(true);
                    latitudeEdit.setFocusableInTouchMode(true);
                    longitudeEdit.setFocusableInTouchMode(true);
                }

            }
        });


        final Button mapButton = (Button) view.findViewById(R.id.create_spot_image1);

        mapButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                Intent intent = new Intent(context,
                        GetLocationFromMap.class);
                // Parses with the default locale, matching the locale String.format used when it
                // wrote the fields. If the latitude fails to parse, neither extra is added, but
                // the map activity still starts.
                NumberFormat nf = NumberFormat.getInstance();
                try {
                    intent.putExtra("latitude",
                            nf.parse(latitudeEdit.getText().toString()).doubleValue());
                    intent.putExtra("longitude",
                            nf.parse(longitudeEdit.getText().toString()).doubleValue());
                } catch (ParseException e) {

                    e.printStackTrace();
                }
                // The pick comes back to the host activity with request code 222.
                activity.startActivityForResult(intent, 222);

            }

        });


    }

    public void setLocation(LatLng loc) {
        if (manualRadio != null) {
            // RadioButton.toggle only checks a button that is unchecked, so this selects the
            // manual option, and the group listener then unlocks the fields.
            manualRadio.toggle();
        }
        if (latitudeEdit != null && longitudeEdit != null) {
            latitudeEdit.setText(String.format("%.6f", loc.latitude));
            longitudeEdit.setText(String.format("%.6f", loc.longitude));
        }

    }

    /**
     * Takes description before the coordinates, unlike insertSpot, so check the argument order
     * when calling either one.
     */
    public final void updateSpot(String name, String description, Double latitude, Double longitude) {
        ContentValues values = new ContentValues(4);
        values.put("name", name);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("description", description);

        new UpdateSpotTask().execute(new ContentValues[]{values});
    }

    public final void insertSpot(String name, double latitude, double longitude, String description) {
        ContentValues values = new ContentValues(4);
        values.put("name", name);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("description", description);
        new InsertSpotTask().execute(new ContentValues[]{values});
    }


    /**
     * Runs the update off the main thread, then refreshes the map and the list on the main thread.
     */
    public class UpdateSpotTask extends AsyncTask {


        @Override
        public Object doInBackground(Object[] vararg) {
            ContentValues[] params = (ContentValues[]) vararg;
            int rowCount = 0;
            // getInstance returns the shared helper, so each chained call reaches the same
            // database and the same open transaction.
            VarioDatabaseHelper
                    .getInstance(context.getApplicationContext()).getWritableDatabase()
                    .beginTransactionNonExclusive();
            try {

                if (spotId != -1) {

                    rowCount = VarioDatabaseHelper
                            .getInstance(context)
                            .getWritableDatabase()
                            .update("spots", params[0], "_id = " + spotId, null);
                }
                VarioDatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase().setTransactionSuccessful();
            } finally {
                VarioDatabaseHelper
                        .getInstance(context.getApplicationContext())
                        .getWritableDatabase()
                        .endTransaction();
            }

            return rowCount;
        }

        @Override
        public void onPostExecute(Object arg0) {

            Integer result = (Integer) arg0;
            // Acts only when exactly one row changed; 0 means no row had that id.
            if (result == 1) {
                if (activity instanceof SpotsActivity && spotId != -1) {
                    if (fragment != null && fragment instanceof SpotsMapFragment) {

                        ((SpotsMapFragment) fragment).replaceSpotMarker(new LatLng(Double.parseDouble(latitudeEdit.getText().toString().replaceAll(",", ".")), Double.parseDouble(longitudeEdit.getText().toString().replaceAll(",", "."))), (int) spotId);
                        ((SpotsMapFragment) fragment).updatePointingMarker(new LatLng(Double.parseDouble(latitudeEdit.getText().toString().replaceAll(",", ".")), Double.parseDouble(longitudeEdit.getText().toString().replaceAll(",", "."))));
                    }
                    ((SpotsActivity) activity).refreshSpots();
                    ((SpotsActivity) activity).showSpotDetails((int) spotId);
                }

            }

        }
    }

    public class InsertSpotTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] vararg) {
            ContentValues[] params = (ContentValues[]) vararg;
            int rowCount = 0;
            VarioDatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase().beginTransactionNonExclusive();
            try {


                // insert returns the new row id, or -1 when it fails; "name" is the column SQLite
                // fills with NULL if the values are empty.
                spotId = VarioDatabaseHelper.getInstance(context).getWritableDatabase().insert("spots", "name", params[0]);
                if (spotId != -1 && trackId != -1) {
                    ContentValues values = new ContentValues(1);

                    values.put("spot_id", spotId);

                    // rowCount is the number of track rows updated, so 1 when the track exists and
                    // 0 when it does not.
                    rowCount = VarioDatabaseHelper.getInstance(context)
                            .getWritableDatabase().update("track", values,
                                    "_id = " + trackId,
                                    null);
                } else if (spotId != -1) {
                    //spot without track
                    rowCount = 2;
                }

                VarioDatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase().setTransactionSuccessful();
            } finally {
                VarioDatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase().endTransaction();
            }

            return rowCount;
        }

        @Override
        public void onPostExecute(Object arg0) {

            Integer result = (Integer) arg0;
            // 1 means the spot was linked to a track, 2 means a spot without a track, and 0
            // (failed insert or no such track) changes nothing on screen.
            if (result == 1) {
                listener.setDetachMode(true);
            } else if (result == 2) {
                //refresh SpotsList

                if (activity instanceof SpotsActivity && spotId != -1) {
                    if (fragment != null && fragment instanceof SpotsMapFragment) {

                        ((SpotsMapFragment) fragment).addSpotMarker(new LatLng(Double.parseDouble(latitudeEdit.getText().toString().replaceAll(",", ".")), Double.parseDouble(longitudeEdit.getText().toString().replaceAll(",", "."))), (int) spotId);
                    }
                    ((SpotsActivity) activity).refreshSpots();
                    ((SpotsActivity) activity).showSpotDetails((int) spotId);
                }
            }

        }
    }
}
