/*
 * Builds a context whose resources use a language chosen from the stored household country. wrap
 * reads the preference and maps it to a language and an optional country code. It applies that
 * locale to the resource configuration and to the JVM default, then returns the result wrapped in
 * this class. On API 25 and up a new configuration context is created; below that the existing
 * resources are updated in place.
 */
package com.mirinix.tillroll2.Utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.mirinix.tillroll2.Preference.TillRollPreferences;

import java.util.Locale;

public class LocaleHelper extends ContextWrapper {

    public LocaleHelper(final Context base) {
        super(base);
    }

    /**
     * The returned wrapper carries the locale; on API 25 and up only that wrapper sees it, so
     * callers have to use it rather than the context they passed.
     */
    public static ContextWrapper wrap(Context context) {
        String language = null;
        String countryCode = null;

        // Matching ignores case, so "NLcim" also gives Dutch for the Netherlands.
        String country = TillRollPreferences.getHouseholdCountry(context);
        if (country.equalsIgnoreCase("atcim")) {
            countryCode = "AT";
            language = "de";
        } else if (country.equalsIgnoreCase("nlcim")) {
            countryCode = "NL";
            language = "nl";
        } else if (country.equalsIgnoreCase("decim")) {
            countryCode = "DE";
            language = "de";
        } else if (country.equalsIgnoreCase("rucim")) {
            countryCode = "RU";
            language = "ru";
        } else if (country.equalsIgnoreCase("bgcim")) {
            countryCode = "BG";
            language = "bg";
        } else if (country.equalsIgnoreCase("hrcim")) {
            countryCode = "HR";
            language = "hr";
        } else if (country.equalsIgnoreCase("dkcim")) {
            countryCode = "DK";
            language = "da";
        } else if (country.equalsIgnoreCase("itcim")) {
            countryCode = "IT";
            language = "it";
        } else if (country.equalsIgnoreCase("nocim")) {
            countryCode = "NO";
            language = "no";
        } else if (country.equalsIgnoreCase("plcim")) {
            countryCode = "PL";
            language = "pl";
        } else if (country.equalsIgnoreCase("rocim")) {
            countryCode = "RO";
            language = "ro";
        } else if (country.equalsIgnoreCase("rscim")) {
            countryCode = "RS";
            language = "sr";
        } else if (country.equalsIgnoreCase("secim")) {
            countryCode = "SE";
            language = "sv";
        } else if (country.equalsIgnoreCase("cim")) {
            countryCode = "EN";
            language = "en";
        } else if (country.equalsIgnoreCase("hucim")) {
            countryCode = "HU";
            language = "hu";
        } else {
            // Any unmatched value leaves countryCode null, so the locale is language only: plain
            // en.
            language = "en";
        }

        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // SDK_INT above N means API 25 or later; API 24 itself takes the legacy branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            Locale locale;
            if (countryCode != null) {
                locale = new Locale(language, countryCode);
            } else {
                locale = new Locale(language);
            }
            config.setLocale(locale);
            config.setLayoutDirection(locale);
            // The default is read back from the configuration's locale list, whose first entry is
            // the locale just set, so later Locale.getDefault() calls follow the household
            // language.
            Locale.setDefault(config.getLocales().get(0));
            context = context.createConfigurationContext(config);
        } else {

            if (countryCode != null) {
                config.locale = new Locale(language, countryCode);
            } else {
                config.locale = new Locale(language);
            }
            Locale.setDefault(config.locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLayoutDirection(config.locale);
            }
            // Older releases change the shared Resources in place, so every user of these
            // resources sees the new locale, not just the wrapper.
            resources.updateConfiguration(config, dm);
        }
        return new LocaleHelper(context);
    }

}
