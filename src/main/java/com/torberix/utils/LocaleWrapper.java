/*
 * Applies the language saved under languageString to an activity's base context. wrap reads the
 * saved code and leaves the context as it is when none is stored. setLanguage saves a code first
 * and then applies it the same way.
 */
package com.torberix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;

import app.device.Prefs;

import java.util.Locale;

/**
 * Locale wrapper: activities wrap their base context with the language the user chose in the menu.
 * The language code is kept in "VarioPref" under {@link Prefs.SettingKey#languageString}; without
 * one the device language stays.
 */
public class LocaleWrapper {

    /** Returns the context with the saved language applied. */
    public static Context wrap(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("VarioPref", Context.MODE_PRIVATE);
        String language = prefs.getString(Prefs.SettingKey.languageString.toString(), null);
        return language == null ? context : wrap(context, language);
    }

    /** Saves the language and returns the context with it applied. */
    public static Context setLanguage(Context context, String language) {
        context.getSharedPreferences("VarioPref", Context.MODE_PRIVATE).edit()
                .putString(Prefs.SettingKey.languageString.toString(), language).commit();
        return wrap(context, language);
    }

    private static Context wrap(Context context, String language) {
        Locale locale = new Locale(language);
        // Also changes the JVM default locale, which String.format and SimpleDateFormat use
        // elsewhere in the app.
        Locale.setDefault(locale);
        // The configuration is copied so the context's own configuration object is not changed.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= 17) {
            configuration.setLocale(locale);
            // From API 17 on, a new context carries the locale; older devices update the existing
            // resources in place and get the same context back.
            return context.createConfigurationContext(configuration);
        }
        configuration.locale = locale;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        return context;
    }
}
