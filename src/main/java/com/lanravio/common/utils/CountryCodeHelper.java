/*
 * Resolves a country code from three sources in order: the static countryCode field, then the
 * value saved in shared preferences, then the country of the resources' current locale.
 * saveCountryCode writes the preference that getCountryZipCode reads. applyLocale turns
 * countryCode into the configuration's locale.
 */
package com.lanravio.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The user's country code: detected from the resources' locale, stored, and applied as locale.
 */
public class CountryCodeHelper {
    public static String countryCode;

    public static String detectCountryCode(Resources resources) {
        return resources.getConfiguration().locale.getCountry();
    }

    public static void saveCountryCode(String code) {
        SpUtils.put(AppContextHolder.getContext(), "SP_COUNTRY_CODE", code);
    }

    public static String getCountryZipCode(Resources resources) {
        if (!TextUtils.isEmpty(countryCode)) {
            return countryCode;
        }
        String saved = SpUtils.getString(AppContextHolder.getContext(), "SP_COUNTRY_CODE", "");
        return TextUtils.isEmpty(saved) ? detectCountryCode(resources) : saved;
    }

    public static void applyLocale(Context context, Resources resources, Configuration configuration) {
        // Uses only the static field, not the saved or detected code, so getCountryZipCode's
        // fallbacks do not apply here.
        configuration.setLocale(Locale.forLanguageTag(countryCode));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
