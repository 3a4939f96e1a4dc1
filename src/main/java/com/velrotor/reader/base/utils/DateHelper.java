package com.velrotor.reader.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The dates of issues: yyyy-MM-dd (or yyyyMMdd from the archive search) shown in the app's formats.
 */
public final class DateHelper {

    private static final String ISSUE_DATE = "yyyy-MM-dd";

    private DateHelper() {
    }

    /** @return the issue date in the pattern, or the date as it is when it can't be read */
    public static String convertYYYYMMDD2Format(String date, String pattern) {
        if (date == null) {
            return "";
        }
        // Eight characters are read as the archive's yyyyMMdd. Any other length is read as
        // yyyy-MM-dd.
        String formatted = formatDate(date, date.length() == 8 ? "yyyyMMdd" : ISSUE_DATE, pattern);
        // An empty result means the date could not be read, so the text is shown as it came.
        return formatted.isEmpty() ? date : formatted;
    }

    /** @return the date read in one pattern and written in the other, or an empty string when it can't be read */
    public static String formatDate(String date, String fromPattern, String toPattern) {
        try {
            // A null date throws NullPointerException here and ends up in the catch below.
            Date parsed = new SimpleDateFormat(fromPattern, Locale.getDefault()).parse(date);
            return new SimpleDateFormat(toPattern, Locale.getDefault()).format(parsed);
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }

    public static String getTodaysDate() {
        // Locale.ROOT keeps the digits and pattern the same on every device, so stored dates
        // compare as text.
        return new SimpleDateFormat(ISSUE_DATE, Locale.ROOT).format(new Date());
    }

    public static String getTomorrowsDate() {
        // Tomorrow here means now plus 86,400,000 ms (24 hours).
        return new SimpleDateFormat(ISSUE_DATE, Locale.ROOT).format(new Date(System.currentTimeMillis() + 86_400_000L));
    }

    /** @return the date that many days before, yyyy-MM-dd */
    public static String subtractDays(Date date, int days) {
        // The product is a long, so large counts don't overflow an int: 30 days is 2,592,000,000
        // ms.
        return new SimpleDateFormat(ISSUE_DATE, Locale.ROOT).format(new Date(date.getTime() - days * 86_400_000L));
    }
}
