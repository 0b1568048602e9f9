/*
 * Keeps the chosen language in the default shared preferences and applies it to a context.
 * onAttach reads the stored code, or the given default when none is stored, and hands it to
 * setLocale. setLocale saves the code, makes it the JVM default and updates the context's
 * resources. It returns a new context built on that configuration.
 */
package org.zalvelor.surveymanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the chosen app language to a context; the choice is kept in the default preferences.
 */
public class LocaleHelper {
    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    public static Context onAttach(Context context, String defaultLanguage) {
        return setLocale(context, getLanguage(context, defaultLanguage));
    }

    public static String getLanguage(Context context, String defaultLanguage) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(SELECTED_LANGUAGE, defaultLanguage);
    }

    public static Context setLocale(Context context, String language) {
        // apply() writes in the background, but a getLanguage call right after already sees the
        // new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SELECTED_LANGUAGE, language).apply();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        // Works on a copy, so the context's own configuration changes only through
        // updateConfiguration.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }
}
