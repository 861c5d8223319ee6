/*
 * Sets up crash reporting, loads the voice-notification preference and starts a text-to-speech
 * engine set to UK English, then offers speak and speakResource for other code to queue spoken
 * messages. attachBaseContext runs first, wrapping the base context for locale, installing
 * multidex and initialising ACRA; onCreate then reads preferences and creates the engine. The
 * voiceEnabled flag gates both speaking methods and changes only through loadPreferences.
 */
package com.torberix

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Handler
import android.os.StrictMode
import android.speech.tts.TextToSpeech
import android.util.Log
import android.widget.Toast

import androidx.multidex.MultiDex

import com.torberix.gofly.beta.BuildConfig
import com.torberix.gofly.beta.R

import app.device.Prefs
import app.device.RestrictionChecker

import com.torberix.utils.LocaleWrapper

import java.util.Locale

import org.acra.ACRA
import org.acra.annotation.AcraCore
import org.acra.annotation.AcraMailSender
import org.acra.annotation.AcraNotification
import org.acra.annotation.AcraToast
import org.acra.data.StringFormat

/**
 * Crash reports are sent by mail as key-value lists after the user taps send on a notification,
 * and a long toast is shown as well.
 */
@AcraCore(buildConfigClass = BuildConfig::class, reportFormat = StringFormat.KEY_VALUE_LIST)
@AcraMailSender(mailTo = "crash.reports@mail.example")
@AcraNotification(resChannelName = R.string.app_name,
    resDiscardButtonText = R.string.button_discard,
    resSendButtonText = R.string.button_send,
    resText = R.string.text,
    resTitle = R.string.title,
    sendOnClick = true
)
@AcraToast(length = Toast.LENGTH_LONG, resText = R.string.acra_test)
class MainApplication : Application() {
    private val tag = "MainApp"
    private var tts: TextToSpeech? = null
    private var voiceEnabled = true
    private fun initTextToSpeech() {
        tts = TextToSpeech(this, object : TextToSpeech.OnInitListener {
            override fun onInit(status: Int) {
                if (status == TextToSpeech.SUCCESS) {
                    // A missing or unsupported UK language is only logged, and speak still goes
                    // ahead.
                    val result = tts!!.setLanguage(Locale.UK)
                    for (engineInfo in tts!!.engines) {
                        Log.d(tag, "engine:$engineInfo")
                    }
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.w(tag, "speech not available")
                    }
                    Handler().postDelayed(NoOpRunnable, 5000)
                }
            }
        })
    }

    override fun onCreate() {
        super.onCreate()
        loadPreferences()
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        RestrictionChecker(this)
        initTextToSpeech()
    }

    /**
     * QUEUE_ADD appends to whatever is already queued; the four-argument call is used from
     * Lollipop on.
     */
    fun speak(text: String) {
        if (!voiceEnabled) return
        Log.d(tag, "speak:$text")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tts!!.speak(text, TextToSpeech.QUEUE_ADD, null, null)
        } else {
            tts!!.speak(text, TextToSpeech.QUEUE_ADD, null)
        }

    }

    fun speakResource(resource: Int) {
        Log.d(tag, "speak voice notifications=$voiceEnabled")
        if (!voiceEnabled) return //not enabled
        // A missing resource leaves the text empty, so nothing is spoken.
        var text = ""
        try {
            text = this.resources.getText(resource).toString()
        } catch (e: Resources.NotFoundException) {
            Log.e(tag, e.toString())
        }
        if (text.isNotEmpty()) speak(text)
    }

    fun loadPreferences() {
        voiceEnabled = Prefs.isVoiceNotifications(this)
        Log.d(tag, "readPref voice notifications=$voiceEnabled")
    }

    /**
     * This runs before onCreate, so the locale wrap, multidex and ACRA setup are in place before
     * any other application code runs.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleWrapper.wrap(base))
        // Install the secondary dex files when the VM has no native multidex support
        try {
            MultiDex.install(this)
        } catch (e: Exception) {
            throw RuntimeException("MultiDex installation failed (${e.message}).")
        }
        ACRA.init(this)
    }
}
