/*
 * Reads the country and language of the first locale in the device configuration, which is the
 * user's primary one; the locale list API needs Android 7.0 (API 24) or later.
 */
package com.linecorp.lgcore.util;

import android.content.Context;

import java.util.Locale;

/**
 * The country and language of the device's current locale.
 */
public final class LGLocaleUtil {
    private LGLocaleUtil() {
    }

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public static String getCountryCode(Context context) {
        // This may be "" when the locale names a language without a region.
        return locale(context).getCountry();
    }

    public static String getLanguageCode(Context context) {
        return locale(context).getLanguage();
    }
}
