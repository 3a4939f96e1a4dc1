package com.velrotor.reader.base.utils;

import java.io.Closeable;
import java.io.IOException;

import okhttp3.Response;

public final class Utils {

    private Utils() {
    }

    /** Closes the response's body; null is fine. */
    public static void closeResponse(Response response) {
        if (response != null) {
            // Closing the response releases its connection.
            response.close();
        }
    }

    /** Closes, ignoring a failure; null is fine. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // A failed close is dropped; the caller cannot recover anything from it.
            closeable.close();
        } catch (IOException e) {
            // nothing left to do with it
        }
    }
}
