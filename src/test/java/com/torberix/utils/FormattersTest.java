/*
 * Checks Formatters' text output for durations, distances, dates, altitudes and speeds. The
 * default locale and time zone are fixed first, so decimal separators and clock times do not
 * depend on the machine.
 */
package com.torberix.utils;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class FormattersTest {

    @Before
    public void setUp() {
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @Test
    public void duration() {
        // 3725000 ms is 3725 s, or 1 h 2 min 5 s. 59999 ms shows 59 s, so partial seconds are
        // dropped. A negative value gives the dashes.
        assertEquals("01:02:05", Formatters.formatDuration(3725000L));
        assertEquals("00:00:59", Formatters.formatDuration(59999L));
        assertEquals("--:--:--", Formatters.formatDuration(-1L));
    }

    @Test
    public void distanceMetric() {
        assertEquals("850 m", Formatters.formatDistance(850f, true));
        // Three significant digits: 1234 m gives 1.23 km, 12345 m gives 12.3 km, and 123456 m
        // gives 123 km.
        assertEquals("1.23 km", Formatters.formatDistance(1234f, true));
        assertEquals("12.3 km", Formatters.formatDistance(12345f, true));
        assertEquals("123 km", Formatters.formatDistance(123456f, true));
    }

    @Test
    public void distanceImperial() {
        // 1000 × 3.28084 = 3280.84, shown as 3280, not rounded up. 3218.688 m is exactly 2 ×
        // 1609.344 m.
        assertEquals("3280 ft", Formatters.formatDistance(1000f, false));
        assertEquals("2.0 mi", Formatters.formatDistance(3218.688f, false));
    }

    @Test
    public void dateAndAppName() {
        assertEquals("2020-09-25 14.30", Formatters.formatDate(1601044200000L));
        assertEquals("GoFly 1.59", Formatters.appNameAndVersion(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void altitudeAndSpeed() {
        assertEquals("123 m", Formatters.formatAltitude(123f, true));
        // 123 × 3.28084 = 403.5, shown as 403.
        assertEquals("403 ft", Formatters.formatAltitude(123f, false));
        // 16.4 is 5 × 3.28084, the same factor as the feet conversions.
        assertEquals("16.4", Formatters.formatSpeed(5f, false));
    }
}
