package com.ixrorio.hsp.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixrorio.hsp.ui.ResourceUtil;

import java.util.Locale;

public final class LocaleUtil {
    private LocaleUtil() {
    }

    /** The country of the device's locale, upper case; never null. */
    public static String getCountry() {
        // The country is "" when the locale names none. Locale.US keeps the upper-casing the same
        // in every locale.
        return Locale.getDefault().getCountry().toUpperCase(Locale.US);
    }

    /** The country of the SIM, upper case, or null without one. */
    public static String getSimCountry() {
        TelephonyManager tm = (TelephonyManager) ResourceUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm != null ? tm.getSimCountryIso() : null;
        // An empty ISO code is treated the same as no SIM.
        return TextUtils.isEmpty(country) ? null : country.toUpperCase(Locale.US);
    }
}
