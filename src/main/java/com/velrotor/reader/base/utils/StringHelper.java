/*
 * Static text helpers built on Android's TextUtils and the default Locale. They join parts with a
 * separator, capitalise a first letter, and name the device language used for searches.
 */
package com.velrotor.reader.base.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

public final class StringHelper {

    private StringHelper() {
    }

    public static String join(String[] parts, String separator) {
        return join(Arrays.asList(parts), separator);
    }

    public static String join(Collection<String> parts, String separator) {
        return TextUtils.join(separator, parts);
    }

    public static String upperCaseFirstLetter(String text) {
        // Null or empty text comes back unchanged. Otherwise only the first char is upper-cased,
        // in the default locale: "reader" gives "Reader".
        return TextUtils.isEmpty(text) ? text : text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /** @return the language the archive is searched in: the device's */
    public static String getSearchLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
