/*
 * Static helpers for the connector's local files. One finds or makes a log directory inside the
 * app's private files directory. The other reads a whole file into a UTF-8 string and turns any
 * read failure into an empty result.
 */
package com.prirovan.connector.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class FileUtil {

    private FileUtil() {
    }

    /**
     * @return the connector's log directory, made when missing
     */
    public static File createLogDirectory(Context context) throws IOException {
        File directory = new File(context.getFilesDir(), "c1logs");
        // The isDirectory check comes first because mkdirs also returns false for a directory that
        // already exists. If a plain file holds that name, mkdirs fails and the IOException is
        // thrown.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Can not create " + directory);
        }
        return directory;
    }

    /**
     * @return the file's text, or an empty string when it can not be read
     */
    public static String getStringFromFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the length seen at open time. Bytes added later are not
            // read; a shorter file stops the loop early.
            byte[] buffer = new byte[(int) file.length()];
            int read = 0;
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                // A return of -1 marks the end of the stream, so only the bytes read so far are
                // kept.
                if (n < 0) break;
                read += n;
            }
            // Only the filled part of the buffer is decoded, which matters when the loop ended
            // early.
            return new String(buffer, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
