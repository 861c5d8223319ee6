/*
 * Pins how SpotImageLoader.parseUriList splits a semicolon-separated string of URIs. The boolean
 * argument controls whether the first entry is kept. Empty segments are skipped, and a null or
 * empty string yields an empty list.
 */
package app.device;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpotImageLoaderTest {

    @Test
    public void parseUriListHeaderRule() {
        Uri a = Uri.parse("content://m/1"), b = Uri.parse("content://m/2"), h = Uri.parse("content://m/9");
        // With true, all three URIs come back in their original order, first entry included.
        assertEquals(Arrays.asList(h, a, b), SpotImageLoader.parseUriList("content://m/9;content://m/1;content://m/2", true));
        // With false, the first entry (m/9) is dropped and only the rest is returned.
        assertEquals(Arrays.asList(a, b), SpotImageLoader.parseUriList("content://m/9;content://m/1;content://m/2", false));
        // The leading and doubled semicolons give empty segments; only the two real URIs survive.
        assertEquals(Arrays.asList(a, b), SpotImageLoader.parseUriList(";content://m/1;;content://m/2", true));
        assertEquals(0, SpotImageLoader.parseUriList(null, true).size());
        assertEquals(0, SpotImageLoader.parseUriList("", false).size());
    }
}
