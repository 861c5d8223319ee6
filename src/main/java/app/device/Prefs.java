/*
 * Static helpers that read and write app settings and run state in the private "VarioPref"
 * SharedPreferences file, keyed by the names of the SettingKey and StateKey constants. Every
 * method fetches the file again from the given context into the shared static fields, so no setup
 * call is needed first. Setters commit with apply(), and getters return a fixed default when a key
 * was never written.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    /**
     * Reassigned by every method, so it only holds whichever context's preferences were fetched
     * last and carries no state between calls.
     */
    public static SharedPreferences prefs;
    /**
     * Recreated in each setter, one editor per write.
     */
    public static SharedPreferences.Editor editor;

    /**
     * Each constant's name is its stored key string, e.g. rotateMap is saved under "rotateMap", so
     * renaming a constant loses its saved value.
     */
    public enum SettingKey {mapTypeFly, mapTypeSpots, mapTypeResult, soundEnabled, vibrationEnabled,
        curVolume, maxVolume, metricUnitsSelected,
        groundSpeedPerHourSelected, lastLocationLatitude, lastLocationLongitude,
        smallArrowSamples, bigArrowSamples, dontShowAgainNoBarometer, bigCurrentLocationMarker,
        rotateMap, useFuseLocation, soundUpDistChange, soundDownDistChange,
        voiceNotifications,
        userOpenedNavDrawer, displayDateNavDrawer, userOpenedListSpotThumbnail,
        userOpenedMapSpotThumbnail, displayDateThumbnailLongClick,
        language, languageString
    }

    /** State Key
     *
     */
    public enum StateKey {
        /**
         * Run and usage state rather than user settings, kept in the same file under the constant
         * names.
         */
        restrictionLevel, firstRunTime, latestRunTime, lastRunVersion, agreementAccepted,
        numberOfSpots, numberOfTracks, numberOfTracksChanged
    }

    /**
     * apply() makes the value visible to later reads at once, while the disk write happens in the
     * background.
     */
    public static void setMapTypeFly(int mapTypeFlyNumber, Context activity) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putInt(SettingKey.mapTypeFly.toString(), mapTypeFlyNumber);
        editor.apply();
    }

    /**
     * Read back by getMapTypeResult, which falls back to 3 when nothing was saved.
     */
    public static void setMapTypeResult(int mapTypeResultNumber, Context activity) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putInt(SettingKey.mapTypeResult.toString(), mapTypeResultNumber);
        editor.apply();
    }

    /**
     * Read by isMetricUnitsSelected; until this stores false, metric is assumed.
     */
    public static void setMetricUnitsSelected(boolean isMetricUnits, Context activity) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putBoolean(SettingKey.metricUnitsSelected.toString(), isMetricUnits);
        editor.apply();
    }

    /**
     * Paired with isRotateMap; rotation stays off until this stores true.
     */
    public static void setRotateMap(boolean rotate, Context activity) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putBoolean(SettingKey.rotateMap.toString(), rotate);
        editor.apply();
    }

    /**
     * Returns 0 when no language index was ever stored.
     */
    public static int getLanguage(Context activity) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        return prefs.getInt(SettingKey.language.toString(), 0);
    }

    public static int getMapTypeResult(Context activity) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        return prefs.getInt(SettingKey.mapTypeResult.toString(), 3); //MapType: None = 0, Normal=1, Satellite=2, Terrain=3
    }

    /**
     * Same default and numbering as getMapTypeResult.
     */
    public static int getMapTypeSpots(Context activity) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        return prefs.getInt(SettingKey.mapTypeSpots.toString(), 3); //MapType: None = 0, Normal=1, Satellite=2, Terrain=3
    }

    /**
     * Defaults to true, so a fresh install reports metric units.
     */
    public static boolean isMetricUnitsSelected(Context activity) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        return prefs.getBoolean(SettingKey.metricUnitsSelected.toString(), true);
    }

    /**
     * -1 means the count was never stored, which tells it apart from a stored zero.
     */
    public static int getNumberOfSpots(Context activity) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        return prefs.getInt(StateKey.numberOfSpots.toString(), -1);
    }

    /**
     * Same -1 sentinel as getNumberOfSpots; setNumberOfTracks writes this key.
     */
    public static int getNumberOfTracks(Context activity) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        return prefs.getInt(StateKey.numberOfTracks.toString(), -1);
    }

    /**
     * Level 0 is returned when nothing was stored; setRestrictionLevel writes the value.
     */
    public static int getRestrictionLevel(Context activity) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        return prefs.getInt(StateKey.restrictionLevel.toString(), 0);

    }

    /**
     * False until setRotateMap stores true.
     */
    public static boolean isRotateMap(Context activity) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        return prefs.getBoolean(SettingKey.rotateMap.toString(), false);
    }

    /**
     * Defaults to 1 sample, against 10 for getBigArrowSamples.
     */
    public static int getSmallArrowSamples(Context activity) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        return prefs.getInt(SettingKey.smallArrowSamples.toString(), 1);
    }

    /**
     * Default 5, against 3 for the up direction in getSoundUpDistChange.
     */
    public static int getSoundDownDistChange(Context activity) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        return prefs.getInt(SettingKey.soundDownDistChange.toString(), 5);
    }

    /**
     * Stored as an int; if this key held another type, getInt would throw ClassCastException.
     */
    public static int getSoundUpDistChange(Context activity) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        return prefs.getInt(SettingKey.soundUpDistChange.toString(), 3);
    }

    /**
     * On by default; false only after a stored false.
     */
    public static boolean isUseFuseLocation(Context activity) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        return prefs.getBoolean(SettingKey.useFuseLocation.toString(), true);
    }

    /**
     * Vibration is on by default.
     */
    public static boolean isVibrationEnabled(Context activity) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        return prefs.getBoolean(SettingKey.vibrationEnabled.toString(), true);
    }

    /**
     * Voice notifications are off by default.
     */
    public static boolean isVoiceNotifications(Context activity) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        return prefs.getBoolean(SettingKey.voiceNotifications.toString(), false);
    }

    public static void setUserOpenedMapSpotThumbnail(boolean userOpened, Context activity) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putBoolean(SettingKey.userOpenedMapSpotThumbnail.toString(), userOpened);
        editor.apply();
    }

    /**
     * Takes the value first and the context second, unlike the date and restriction setters, which
     * take the context first.
     */
    public static void setBigCurrentLocationMarker(boolean bigSize, Context activity) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putBoolean(SettingKey.bigCurrentLocationMarker.toString(), bigSize);
        editor.apply();
    }

    /**
     * Returns 4 when no volume was stored.
     */
    public static int getCurVolume(Context activity) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        return prefs.getInt(SettingKey.curVolume.toString(), 4);
    }

    /**
     * Stored as a long, so read it only through getFirstRunTime; getInt on this key would throw.
     */
    public static void setFirstRunTime(Context activity, long timestamp) {
        String log = "setFirstRunTime:" + timestamp;
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putLong(StateKey.firstRunTime.toString(), timestamp);
        editor.apply();
    }

    /**
     * 0 means the first run time was never recorded.
     */
    public static long getFirstRunTime(Context activity) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        long firstRunTime = prefs.getLong(StateKey.firstRunTime.toString(), 0);
        String log = "getFirstRunTime:" + firstRunTime;
        return firstRunTime;
    }

    /**
     * Long value, 0 until setDisplayDateThumbnailLongClick stores one.
     */
    public static long getDisplayDateThumbnailLongClick(Context activity) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        return prefs.getLong(SettingKey.displayDateThumbnailLongClick.toString(), 0);
    }

    public static void setDisplayDateThumbnailLongClick(Context activity, long displayDate) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putLong(SettingKey.displayDateThumbnailLongClick.toString(), displayDate);
        editor.apply();
    }


    /**
     * Stores the value as given with no range check; getRestrictionLevel reads it back.
     */
    public static void setRestrictionLevel(Context activity, int accepted) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putInt(StateKey.restrictionLevel.toString(), accepted);
        editor.apply();
    }

    /**
     * 0 until setDisplayDateNavDrawer stores a value.
     */
    public static long getDisplayDateNavDrawer(Context activity) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        long displayDate = prefs.getLong(SettingKey.displayDateNavDrawer.toString(), 0);
        return displayDate;
    }

    public static void setDontShowAgainNoBarometer(boolean dontShowAgain, Context activity) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putBoolean(SettingKey.dontShowAgainNoBarometer.toString(), dontShowAgain);
        editor.apply();
    }

    /**
     * Overwrites the count that getNumberOfTracks returns, after which the -1 sentinel no longer
     * appears.
     */
    public static void setNumberOfTracks(int numberOfTracks, Context activity) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putInt(StateKey.numberOfTracks.toString(), numberOfTracks);
        editor.apply();
    }

    /**
     * Context first and value second, like the other date setter.
     */
    public static void setDisplayDateNavDrawer(Context activity, long displayDate) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putLong(SettingKey.displayDateNavDrawer.toString(), displayDate);
        editor.apply();
    }

    /**
     * Defaults to 10 samples.
     */
    public static int getBigArrowSamples(Context activity) {
        prefs = activity.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        return prefs.getInt(SettingKey.bigArrowSamples.toString(), 10);
    }
}
