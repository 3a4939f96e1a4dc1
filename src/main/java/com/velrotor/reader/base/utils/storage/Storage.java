package com.velrotor.reader.base.utils.storage;

import android.content.Context;
import android.os.StatFs;

import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.preferences.ReaderPreferences;

import java.io.File;

/**
 * Where the reader keeps downloaded files: the app's internal files, or its folder on external storage or an SD card,
 * as the setting {@link ReaderPreferences#STORAGE_LOCATION} says.
 */
public class Storage {

    private final File root;

    private Storage(File root) {
        this.root = root;
        root.mkdirs();
    }

    /** The storage of the chosen location. */
    public static Storage getInstance() {
        return getStorage(ReaderPreferenceUtilities.getPreferencesString(ReaderPreferences.STORAGE_LOCATION,
                ReaderPreferences.INTERNAL_STORAGE));
    }

    /** @param location {@code "INTERNAL"}, {@code "EXTERNAL"} or {@code "SD_CARD"} */
    public static Storage getStorage(String location) {
        Context context = ContextHolder.instance.getContext();
        File[] external = context.getExternalFilesDirs(null);
        File dir = null;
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
        return relativePath == null ? root : new File(root, relativePath);
    }

    public boolean doesFileExists(String relativePath) {
        return getFile(relativePath).exists();
    }

    /** The folders of every location this device offers. */
    public File[] getStorageDirs() {
        return ContextHolder.instance.getContext().getExternalFilesDirs(null);
    }
}
