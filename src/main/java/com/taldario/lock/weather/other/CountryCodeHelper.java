/*
 * Turns the device operator code into a country code by looking up its first three characters in
 * the asset property file op-coun.prop, caching only the latest prefix and its result.
 */
package com.taldario.lock.weather.other;

import android.content.Context;
import android.text.TextUtils;

import clean.TelephonyHelper;

/**
 * 用于获取 Country Code Name
 */
public class CountryCodeHelper {
    private static String cachedPrefix = "";
    private static String cachedCountry = "";

    public static final String getCountryCode(Context c) {
        String operatorCode = TelephonyHelper.getOperatorCode(c);
        return lookupCountryCode(c, operatorCode);
    }

    private static String lookupCountryCode(Context c, String operatorCode) {
        // Example: operator code "12345" gives prefix "123"; null, empty or two-character codes
        // return "" and leave the cache alone.
        if (TextUtils.isEmpty(operatorCode) || operatorCode.length() < 3) {
            return "";
        }

        String prefix = operatorCode.substring(0, 3);
        // A key missing from the file is cached as "", so later calls with that prefix return ""
        // without reloading.
        if (!TextUtils.isEmpty(cachedPrefix) && (cachedPrefix.equals(prefix))) {
            return cachedCountry;
        }

        cachedPrefix = prefix;
        cachedCountry = new PropertyStore(c, "op-coun.prop").getStringOrDefault(prefix, "");
        return cachedCountry;
    }
}
