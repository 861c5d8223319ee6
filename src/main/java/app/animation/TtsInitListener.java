/*
 * Finishes text-to-speech setup: once the engine reports success it selects UK English and, if a
 * GPS fix already exists, announces it; on any other status nothing is set.
 */
package app.animation;

import android.speech.tts.TextToSpeech;

import com.torberix.gofly.FullscreenActivity;

import java.util.Iterator;
import java.util.Locale;

public class TtsInitListener implements TextToSpeech.OnInitListener {
    public final FullscreenActivity activity;

    public TtsInitListener(FullscreenActivity activity) {
        this.activity = activity;
    }

    public void onInit(int errorCode) {
        if (errorCode == TextToSpeech.SUCCESS) {
            int result = this.activity.tts.setLanguage(Locale.UK);
            Iterator engines = this.activity.tts.getEngines().iterator();

            while(engines.hasNext()) {
                TextToSpeech.EngineInfo info = (TextToSpeech.EngineInfo)engines.next();
            }

            // Announced only when a location is already known at the moment speech becomes ready.
            if (this.activity.lastLocation != null) {
                this.activity.speak("GPS location fixed");
            }
        }

    }
}
