/*
 * Looks up a street address for one coordinate pair on a background thread and hands it to a
 * callback. doInBackground asks the platform Geocoder for at most one address and stores the
 * joined address lines in the shared address field. onPostExecute then reads that field on the UI
 * thread. A lookup that fails, finds nothing, or never runs leaves the field empty, so the
 * callback is not invoked.
 */
package app.location;

import android.content.ContentValues;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.torberix.gofly.beta.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

//=======================================================================================
//----- Resolve address from coordinates using the Android Geocoder

public class GeocodeTask extends AsyncTask<ContentValues, Integer, Integer> {
    
    public interface AddressCallback {
        void onAddressFound(String address);
    }

    public Context context;
    public String address = "";
    /**
     * If either coordinate still equals -1.0, doInBackground treats the pair as unset and skips
     * the lookup, so a real coordinate of exactly -1.0 is never geocoded.
     */
    public double latitude = -1.0;
    public double longitude = -1.0;
    public AddressCallback listener = null;

    public GeocodeTask(Context context, AddressCallback callback, double lat, double lon) {

        this.context = context;
        this.listener = callback;
        this.latitude = lat;
        this.longitude = lon;
    }

    @Override
    public Integer doInBackground(ContentValues... params) {

        // Both values must differ from the -1.0 default before the network lookup runs.
        if(latitude != -1.0 && longitude != -1.0){

            address = fetchAddress(context, new LatLng(latitude, longitude));

            LOG("GetAddressFromLocationTask doInBackground OK:" + address);
        }

        // The result value carries nothing; onPostExecute reads the address field instead.
        return null;
    }

    @Override
    public void onPostExecute(Integer integer) {

        // An empty address covers every failure path, including unset coordinates, I/O errors, bad
        // coordinates and no match.
        if(address.length() > 0) {

            listener.onAddressFound(address);
        }

        super.onPostExecute(integer);
    }

    //----------------------------------------------------------------------------------
    //----- geocoding functions
    //----------------------------------------------------------------------------------

    public String fetchAddress(final Context context, LatLng latlng) {

        String address = "";
        String errorMessage = "";

        // With the default locale, address lines come back in the device's language.
        Geocoder mGeocoder = new Geocoder(context, Locale.getDefault());
        android.location.Geocoder.isPresent();
        List<Address> addresses = null;

        try {
            // Asks for one result only; this call can block on the network, which is why it runs
            // from doInBackground.
            addresses = mGeocoder.getFromLocation(latlng.latitude, latlng.longitude, 1);
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            errorMessage = context.getString(R.string.service_not_available);
            LOG("failed geocoder IO");
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = context.getString(R.string.invalid_lat_long_used);
            LOG(errorMessage + ". Latitude = " + latlng.latitude + ", Longitude = " +
                    latlng.longitude);
        }

        // addresses stays null when either exception was caught above.
        if ((addresses != null) && (addresses.size() != 0)) {

            if(addresses.size() > 0){

                LOG("check 3   getMaxAddressLineIndex():" + addresses.get(0).getMaxAddressLineIndex());

                for(int i=0; i<=(addresses.get(0).getMaxAddressLineIndex()); i++){

                    LOG("index " +  i + ": " + addresses.get(0).getAddressLine(i));
                    address += addresses.get(0).getAddressLine(i) + " ";
                }
            }else{

                LOG("check 4 addresses.size():" + addresses.size());
            }

        }else if (errorMessage.isEmpty()) {
            // If no address found, use a "no address found" message.
            errorMessage = context.getString(R.string.no_address_found);
        }

        // Returns the joined lines, or an empty string when nothing was found.
        return address;
    }

    /**
     * Does nothing, so every LOG call in this class has no effect.
     */
    public void LOG(String text){

        // debug output is disabled
    }
}
