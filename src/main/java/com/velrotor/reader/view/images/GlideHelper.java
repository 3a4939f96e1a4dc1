/*
 * Holds shared Glide request listeners. The only one so far logs each failed load with its model
 * and otherwise leaves Glide's normal behaviour alone.
 */
package com.velrotor.reader.view.images;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velrotor.reader.base.utils.L;

/**
 * Glide listeners the app's image loads share.
 */
public final class GlideHelper {
    private static final String TAG = "GlideHelper";

    private GlideHelper() {
    }

    /** Logs a failed load; Glide goes on to the error image. */
    public static <T> RequestListener<T> getExceptionLoggerListener() {
        // A new listener on each call, typed to the resource of the request it is added to.
        return new RequestListener<T>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> target, boolean isFirstResource) {
                L.w(TAG, "Unable to load " + model, e);
                // Returning false means the failure is not handled here, so Glide still goes on to
                // its own error handling for the target.
                return false;
            }

            @Override
            public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
                // Returning false lets Glide hand the loaded resource to the target as usual.
                return false;
            }
        };
    }
}
