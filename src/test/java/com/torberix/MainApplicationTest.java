/*
 * Checks that the manifest-built application has started ACRA and applies a saved language, and
 * that its speech helpers obey the voice-notifications preference. The voice helper writes the
 * preference, reloads it into the application and idles the main looper, so the text-to-speech
 * engine has finished initialising before anything is spoken. lastSpoken reads Robolectric's
 * record from the most recently created engine.
 */
package com.torberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.torberix.gofly.beta.R;
import com.torberix.utils.LocaleWrapper;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void applicationStartsFromTheManifestWithSavedLanguage() {
        // Robolectric created the Application from the manifest: attachBaseContext and onCreate ran.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertTrue(ACRA.isInitialised());

        // setLanguage stores "uk" and returns a context in that locale. wrap on the plain
        // application must then pick the stored value up.
        Context english = LocaleWrapper.setLanguage(RuntimeEnvironment.getApplication(), "uk");
        assertTrue(english.getResources().getConfiguration().getLocales().get(0).getLanguage().equals("uk"));
        // The saved language is applied to the next wrapped context.
        Context wrapped = LocaleWrapper.wrap(RuntimeEnvironment.getApplication());
        assertTrue(wrapped.getResources().getConfiguration().getLocales().get(0).getLanguage().equals("uk"));
    }

    private static MainApplication voice(boolean on) {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // commit writes synchronously, so loadPreferences on the next line already sees the new
        // value.
        app.getSharedPreferences("VarioPref", 0).edit().putBoolean("voiceNotifications", on).commit();
        app.loadPreferences();
        shadowOf(Looper.getMainLooper()).idle();   // the engine's onInit
        return app;
    }

    private static String lastSpoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    @Test
    public void speakResourceSpeaksWhenVoiceIsOn() {
        MainApplication app = voice(true);
        app.speakResource(R.string.voice_track_saved);
        assertEquals(app.getString(R.string.voice_track_saved), lastSpoken());
        app.speak("GPS location fixed");
        assertEquals("GPS location fixed", lastSpoken());
    }

    @Test
    public void saysNothingWhenVoiceIsOffOrTheResourceIsMissing() {
        voice(false).speakResource(R.string.voice_track_saved);
        voice(false).speak("GPS location fixed");
        // Both calls go through an application reloaded with voice off, and nothing may reach the
        // engine.
        assertNull(lastSpoken());
        // Resource id 0 names no resource, so speakResource is expected to stay silent even with
        // voice on.
        voice(true).speakResource(0);
        assertNull(lastSpoken());
    }
}
