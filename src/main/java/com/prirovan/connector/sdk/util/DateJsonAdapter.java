/*
 * A Moshi adapter that reads and writes Date values as text in the DATE_FORMAT pattern. Each call
 * creates its own SimpleDateFormat, because that class keeps mutable state while parsing and
 * formatting.
 */
package com.prirovan.connector.sdk.util;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateJsonAdapter extends JsonAdapter<Date> {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSSSSS";

    @Override
    public synchronized Date fromJson(JsonReader reader) throws IOException {
        String dateAsString = reader.nextString();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.GERMANY);
        try {
            return dateFormat.parse(dateAsString);
        } catch (ParseException e) {
            // A string that does not match the pattern yields a null Date instead of an error.
            return null;
        }
    }

    @Override
    public synchronized void toJson(JsonWriter writer, Date date) throws IOException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.GERMANY);
        writer.value(dateFormat.format(date));
    }
}
