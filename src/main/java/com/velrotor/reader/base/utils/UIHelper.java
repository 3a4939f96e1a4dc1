package com.velrotor.reader.base.utils;

import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.Window;

import com.velrotor.reader.R;
import com.velrotor.reader.base.ContextHolder;

/**
 * Sizes and colours of the reader's screens.
 */
public final class UIHelper {

    private UIHelper() {
    }

    /** @return the pixels of that many density-independent pixels */
    public static int getPixels(int dp) {
        // The result is rounded to the nearest pixel: 3 dp at density 2.625 is 7.875, which gives
        // 8 px.
        return Math.round(dp * ContextHolder.instance.getContext().getResources().getDisplayMetrics().density);
    }

    /** @return the height of the theme's action bar */
    public static int calculateActionBarSize(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        // Gives 0 when the theme defines no action bar size.
        int size = a.getDimensionPixelSize(0, 0);
        // The TypedArray is recycled straight after the read, because it must not be used after
        // recycling.
        a.recycle();
        return size;
    }

    /** @return whether the system animations are on */
    public static boolean animationEnabled(ContentResolver contentResolver) {
        // A missing setting counts as 1. Only a scale of exactly 0 means animations are off.
        return Settings.Global.getFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
    }

    public static boolean isColorDark(int color) {
        // Weighted luminance, ignoring alpha. Pure red gives 0.299, which is below 0.5, so it
        // counts as dark.
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 < 0.5;
    }

    /** A colour darkened so that white text stays readable over a photo in it. */
    public static int scaleTopPhotoColorToDefaultBG(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Hue and saturation are kept and brightness is cut by a quarter: 0.8 becomes 0.6.
        hsv[2] *= 0.75f;
        return Color.HSVToColor(hsv);
    }

    public static ColorMatrixColorFilter makeTopPhotoScrimColorFilter(int color) {
        return makeTopPhotoScrimColorFilter(color, 0.4f);
    }

    /** Mixes an image with the colour: 0 leaves it as it is, 1 paints it all in the colour. */
    public static ColorMatrixColorFilter makeTopPhotoScrimColorFilter(int color, float amount) {
        return makeSessionImageScrimColorFilter(color, amount, 0f);
    }

    /** Mixes an image with the colour by [amount], and darkens it by [darken]. */
    public static ColorMatrixColorFilter makeSessionImageScrimColorFilter(int color, float amount, float darken) {
        // keep + add = 1 - darken. With amount 0.4 and darken 0, each channel is 0.6 × pixel + 0.4
        // × colour. Alpha is left unchanged.
        float keep = (1 - amount) * (1 - darken);
        float add = amount * (1 - darken);
        return new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                keep, 0, 0, 0, add * Color.red(color),
                0, keep, 0, 0, add * Color.green(color),
                0, 0, keep, 0, add * Color.blue(color),
                0, 0, 0, 1, 0}));
    }

    /** Turns the status bar from one colour to another. */
    public static void animateStatusBarColor(final Window window, int fromColorRes, int toColorRes) {
        VolatileResources resources = ContextHolder.instance.getVlResources();
        // ofArgb blends each channel separately; plain int interpolation would smear the colours.
        ValueAnimator animator = ValueAnimator.ofArgb(resources.getColor(fromColorRes), resources.getColor(toColorRes));
        animator.addUpdateListener(animation -> window.setStatusBarColor((Integer) animation.getAnimatedValue()));
        animator.setDuration(250);
        animator.start();
    }

    public static void paintDrawableWithAccentColor(Drawable drawable) {
        if (drawable != null) {
            // mutate() confines the tint to this drawable instead of every drawable that shares
            // the resource's state.
            drawable.mutate().setTint(ContextHolder.instance.getVlResources().getColor(R.color.theme_accent_1));
        }
    }
}
