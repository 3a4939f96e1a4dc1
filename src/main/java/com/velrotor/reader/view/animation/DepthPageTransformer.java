/*
 * A page transform for pagers. A page on the right (position above 0 up to 1) is held in place
 * while it fades and shrinks, so the next page appears to slide over it. All other pages keep
 * their normal size and position.
 */
package com.velrotor.reader.view.animation;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The page leaving sinks back and fades while the next slides over it.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        // Pages at 0 or to the left move normally; pages more than one width away are hidden with
        // alpha 0.
        if (position <= 0 || position > 1) {
            page.setAlpha(position < -1 || position > 1 ? 0f : 1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            page.setAlpha(1 - position);
            // Cancels the pager's own slide, so this page stays where it is.
            page.setTranslationX(page.getWidth() * -position);
            // At position 0.5 the page has alpha 0.5 and scale 0.75 + 0.25 × 0.5 = 0.875.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
