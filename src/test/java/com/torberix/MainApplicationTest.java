package com.torberix;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void applicationStartsFromTheManifestWithSavedLanguage() {
        // Robolectric created the Application from the manifest: attachBaseContext and onCreate ran.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertTrue(ACRA.isInitialised());

        Context english = c.r.a.b.a(RuntimeEnvironment.getApplication(), "uk");
        assertTrue(english.getResources().getConfiguration().getLocales().get(0).getLanguage().equals("uk"));
        // The saved language is applied to the next wrapped context.
        Context wrapped = c.r.a.b.a(RuntimeEnvironment.getApplication());
        assertTrue(wrapped.getResources().getConfiguration().getLocales().get(0).getLanguage().equals("uk"));
    }
}
