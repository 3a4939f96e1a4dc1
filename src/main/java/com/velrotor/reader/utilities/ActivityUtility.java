package com.velrotor.reader.utilities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velrotor.reader.Application;
import com.velrotor.reader.base.utils.L;

/**
 * Helpers for starting activities and reading what they were started with.
 */
public final class ActivityUtility {
    private static final String TAG = "ActivityUtility";

    private ActivityUtility() {
    }

    /** An intent for the activity of that class name, or null when there is none. */
    public static Intent getIntentForClass(String className) {
        try {
            // Class.forName needs the fully qualified name. A missing class gives null, not an
            // exception.
            return new Intent(Application.getAppContext(), Class.forName(className));
        } catch (ClassNotFoundException e) {
            L.e(TAG, "No activity " + className, e);
            return null;
        }
    }

    /** The value saved in the instance state, else the one the intent brought. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Intent intent, Bundle savedInstanceState, String key) {
        // containsKey rather than a null check, so a value saved as null still wins over the
        // intent.
        if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
            return (T) savedInstanceState.get(key);
        }
        // The cast is unchecked; a value of another type fails only where the caller uses it as T.
        return intent != null && intent.getExtras() != null ? (T) intent.getExtras().get(key) : null;
    }

    public static boolean get(Intent intent, Bundle savedInstanceState, String key, boolean defaultValue) {
        Boolean value = get(intent, savedInstanceState, key);
        // An absent or null value falls back to defaultValue.
        return value != null ? value : defaultValue;
    }

    public static boolean isDestroyed(Activity activity) {
        // A null activity counts as destroyed.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
