package com.velrotor.reader.base.utils;

import android.content.res.Configuration;

import com.velrotor.reader.base.ContextHolder;

public final class Screen {

    private Screen() {
    }

    /** @return whether the screen is a tablet's: 600 dp or more on its shorter side */
    public static boolean isBigScreen() {
        // smallestScreenWidthDp does not change on rotation, so both orientations give the same
        // answer.
        return ContextHolder.instance.getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isInLandscape() {
        return ContextHolder.instance.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
