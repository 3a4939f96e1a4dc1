/*
 * Holds the settings a ToolTipView reads once, when it is built: content view, background colour,
 * shadow flag and appearance animation. Each with-method returns this, so calls can be chained.
 * Unset fields keep their defaults: no content, colour 0, no shadow, no animation.
 */
package com.velrotor.reader.ui;

import android.view.View;

/**
 * What a {@link ToolTipView} shows: its content, colour, shadow and how it appears.
 */
public class ToolTip {

    public enum AnimationType { FROM_TOP, NONE }

    private View contentView;
    /**
     * Stays 0 unless withColor is called. As an ARGB int, 0 is fully transparent.
     */
    private int color;
    private boolean shadow;
    private AnimationType animationType = AnimationType.NONE;

    public ToolTip withContentView(View view) {
        contentView = view;
        return this;
    }

    public ToolTip withColor(int color) {
        this.color = color;
        return this;
    }

    public ToolTip withShadow() {
        shadow = true;
        return this;
    }

    public ToolTip withAnimationType(AnimationType type) {
        animationType = type;
        return this;
    }

    public View getContentView() {
        return contentView;
    }

    public int getColor() {
        return color;
    }

    public boolean hasShadow() {
        return shadow;
    }

    public AnimationType getAnimationType() {
        return animationType;
    }
}
