/*
 * Stateless helpers that turn raw metres, milliseconds and metres per second into display text,
 * switching on a metric flag. Imperial values use 3.28 ft per metre and 1609.344 m per mile.
 * setAltitudeText builds on formatAltitude, and shiftToUtc prepares an instant so that a formatter
 * using the device zone prints UTC wall time.
 */
package com.torberix.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.torberix.gofly.beta.BuildConfig;

import app.location.IntPair;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The app's own text formatters (durations, distances, altitudes, speeds, dates, app name).
 * Decimal text uses the default locale, as the screens' own String.format calls do.
 */
public final class Formatters {

    /**
     * Application label plus version name, e.g. "GoFly 1.59"; the feedback mail subject starts
     * with it.
     */
    public static String appNameAndVersion(Context context) {
        ApplicationInfo appInfo = context.getApplicationContext().getApplicationInfo();
        int stringId = appInfo.labelRes;
        // A labelRes of 0 means the label is a literal string rather than a resource, so
        // nonLocalizedLabel is used instead.
        String appName = stringId == 0 ? String.valueOf(appInfo.nonLocalizedLabel)
                : context.getApplicationContext().getString(stringId);
        return appName + " " + BuildConfig.VERSION_NAME;
    }

    /**
     * Duration "HH:MM:SS", e.g. 3725000 ms gives "01:02:05"; negative gives "--:--:--".
     * FullscreenActivity.formatDuration returns it.
     */
    public static String formatDuration(long millis) {
        if (millis < 0) {
            return "--:--:--";
        }
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        // Minutes and seconds come from what is left after whole hours and then whole minutes are
        // removed. Hours are not capped at 24, so 90000000 ms gives "25:00:00".
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis - TimeUnit.HOURS.toMillis(hours));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis - TimeUnit.HOURS.toMillis(hours)
                - TimeUnit.MINUTES.toMillis(minutes));
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Distance with its unit. Metric: "850 m", "1.23 km", "12.3 km", "123 km". Imperial: feet
     * below 1609 m ("2789 ft"), miles from there ("1.2 mi").
     */
    public static String formatDistance(float meters, boolean metric) {
        if (metric) {
            // Thresholds sit just below the decimal steps. 12345 m gives "12.3 km". A value of
            // 999.95 m passes 999.9f and prints as "1.00 km".
            if (meters > 99999.9f) {
                return String.format("%.0f", meters / 1000) + " km";
            } else if (meters > 9999.9f) {
                return String.format("%.1f", meters / 1000) + " km";
            } else if (meters > 999.9f) {
                return String.format("%.2f", meters / 1000) + " km";
            }
            return String.format("%.0f", meters) + " m";
        }
        // Below 1609 m the distance is shown in feet, so 1000 m gives "3280 ft"; from 1609 m on it
        // switches to miles with one decimal.
        if (meters < 1609) {
            return String.format("%.0f", meters * 3.28) + " ft";
        }
        return String.format("%.1f", meters / 1609.344) + " mi";
    }

    /**
     * Local date and time of an epoch time, e.g. "2020-05-12 14.30". No '/' or ':', because
     * GpxExporter builds a file name from it.
     */
    public static String formatDate(long epochMs) {
        // A new formatter is built on every call and uses the device's default zone and locale.
        return new SimpleDateFormat("yyyy-MM-dd HH.mm").format(new Date(epochMs));
    }

    /**
     * Altitude (or a short distance) with its unit: "123 m", or feet (×3.28) "404 ft".
     */
    public static String formatAltitude(float meters, boolean metric) {
        if (metric) {
            return String.format("%.0f", meters) + " m";
        }
        return String.format("%.0f", meters * 3.28) + " ft";
    }

    /**
     * Speed number without unit (the screen shows the unit beside it): m/s, or ft/s (×3.28),
     * one decimal, e.g. 5.0 m/s gives "5.0" metric and "16.4" imperial.
     */
    public static String formatSpeed(float metersPerSecond, boolean metric) {
        return String.format("%.1f", metric ? metersPerSecond : metersPerSecond * 3.28f);
    }

    /**
     * Shows formatAltitude(meters, metric) in the view: the number in colors.first, the unit in colors.second.
     */
    public static void setAltitudeText(TextView view, IntPair colors, float meters, boolean metric) {
        String text = formatAltitude(meters, metric);
        // The unit span starts at the space, so " m" or " ft" is coloured along with its leading
        // space.
        int unitStart = text.lastIndexOf(' ');
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(colors.first), 0, unitStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(colors.second), unitStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannable);
    }

    /**
     * Shifts an instant by the zone's offset, so that formatting it in that zone shows UTC.
     */
    public static long shiftToUtc(long millis, TimeZone timeZone) {
        // With a +2 h offset, an instant at 12:00 UTC becomes 10:00 UTC, which a +2 h formatter
        // prints as 12:00. getOffset includes any daylight saving in force at that instant.
        return millis - timeZone.getOffset(millis);
    }
}
