package com.velrotor.reader.base.utils.storage;

import android.content.Context;
import android.os.StatFs;

import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.preferences.ReaderPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where the reader keeps downloaded files: the app's internal files, or its folder on external storage or an SD card,
 * as the setting {@link ReaderPreferences#STORAGE_LOCATION} says.
 */
public class Storage {

    private final File root;

    private Storage(File root) {
        this.root = root;
        // The folder may already exist, so a false result from mkdirs() is expected.
        root.mkdirs();
    }

    /** The storage of the chosen location. */
    public static Storage getInstance() {
        return getStorage(ReaderPreferenceUtilities.getPreferencesString(ReaderPreferences.STORAGE_LOCATION,
                ReaderPreferences.EXTERNAL_STORAGE));
    }

    /** @param location {@code "INTERNAL"}, {@code "EXTERNAL"} or {@code "SD_CARD"} */
    public static Storage getStorage(String location) {
        Context context = ContextHolder.instance.getContext();
        // Entry 0 is the primary external folder and later entries are removable ones such as an
        // SD card. An entry is null when that storage is unavailable.
        File[] external = context.getExternalFilesDirs(null);
        File dir = null;
        // An unknown location, a missing folder or a null entry falls back to the internal
        // "storage" folder.
        if (ReaderPreferences.EXTERNAL_STORAGE.equals(location) && external.length > 0) {
            dir = external[0];
        } else if (ReaderPreferences.SD_CARD_STORAGE.equals(location) && external.length > 1) {
            dir = external[1];
        }
        return new Storage(dir != null ? dir : new File(context.getFilesDir(), "storage"));
    }

    public static long getFreeBytes(StatFs statFs) {
        return statFs.getAvailableBytes();
    }

    /** @param relativePath a path inside the storage; null for the storage's folder itself */
    public File getFile(String relativePath) {
        // A null path gives the storage's folder itself.
        return relativePath == null ? root : new File(root, relativePath);
    }

    /** Keeps what the stream gives in the file at that path (through a partial file, so no half file stays). */
    public void writeFile(InputStream in, String relativePath) throws IOException {
        File file = getFile(relativePath);
        // The data goes into ".part" first, so a complete file appears only through the rename.
        File part = new File(file.getPath() + ".part");
        // Missing parent folders are created before writing.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            // Reads until the stream returns no more bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        // A failed rename is reported as an IOException.
        if (!part.renameTo(file)) {
            throw new IOException("Unable to write " + file);
        }
    }

    public boolean deleteFile(String relativePath) {
        // Returns false when the file is missing, or when it is a folder that is not empty.
        return getFile(relativePath).delete();
    }

    public boolean doesFileExists(String relativePath) {
        return getFile(relativePath).exists();
    }

    /** The folders of every location this device offers. */
    public File[] getStorageDirs() {
        return ContextHolder.instance.getContext().getExternalFilesDirs(null);
    }
}
