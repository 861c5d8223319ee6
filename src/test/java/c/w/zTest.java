package c.w;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class zTest {

    @Before
    public void setUp() {
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @Test
    public void duration() {
        assertEquals("01:02:05", z.b(3725000L));
        assertEquals("00:00:59", z.b(59999L));
        assertEquals("--:--:--", z.b(-1L));
    }

    @Test
    public void distanceMetric() {
        assertEquals("850 m", z.b(850f, true));
        assertEquals("1.23 km", z.b(1234f, true));
        assertEquals("12.3 km", z.b(12345f, true));
        assertEquals("123 km", z.b(123456f, true));
    }

    @Test
    public void distanceImperial() {
        assertEquals("3280 ft", z.b(1000f, false));
        assertEquals("2.0 mi", z.b(3218.688f, false));
    }

    @Test
    public void dateAndAppName() {
        assertEquals("2020-09-25 14.30", z.c(1601044200000L));
        assertEquals("GoFly 1.59", z.a(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void altitudeAndSpeed() {
        assertEquals("123 m", z.a(123f, true));
        assertEquals("403 ft", z.a(123f, false));
        assertEquals("16.4", z.c(5f, false));
    }
}
