package com.velrotor.reader.base.utils;

import com.velrotor.reader.base.ContextHolder;

/**
 * Sizes and colours of the reader's screens.
 */
public final class UIHelper {

    private UIHelper() {
    }

    /** @return the pixels of that many density-independent pixels */
    public static int getPixels(int dp) {
        return Math.round(dp * ContextHolder.instance.getContext().getResources().getDisplayMetrics().density);
    }
}
