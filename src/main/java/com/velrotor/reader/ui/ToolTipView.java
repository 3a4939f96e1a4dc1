/*
 * Builds a frame from a ToolTip's settings: background colour, optional elevation, the content
 * view as its child, and an optional slide-down fade-in. A click on the frame first notifies the
 * optional click listener. The frame is then removed from its parent, and after that the gone
 * callback runs.
 */
package com.velrotor.reader.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A box under a view with a tool tip's content; a tap outside its content closes it.
 */
public class ToolTipView extends FrameLayout {

    public interface OnToolTipViewClickedListener {
        void onToolTipViewClicked(ToolTipView toolTipView);
    }

    public interface ViewGoneCallback {
        void viewGone();
    }

    private OnToolTipViewClickedListener clickedListener;
    private ViewGoneCallback goneCallback;

    public ToolTipView(Context context, ToolTip toolTip, ViewGoneCallback goneCallback) {
        super(context);
        this.goneCallback = goneCallback;
        setBackgroundColor(toolTip.getColor());
        if (toolTip.hasShadow()) {
            // 8dp converted to pixels with the screen density; for example, density 2.0 gives
            // 16px.
            setElevation(8 * context.getResources().getDisplayMetrics().density);
        }
        // The content view must not already have a parent, or addView throws.
        addView(toolTip.getContentView());
        setOnClickListener(v -> {
            if (clickedListener != null) {
                clickedListener.onToolTipViewClicked(this);
            }
            remove();
        });
        if (toolTip.getAnimationType() == ToolTip.AnimationType.FROM_TOP) {
            // Starts transparent, 40dp above its laid-out place, and animates to full opacity at
            // that place over 200 ms.
            setAlpha(0f);
            setTranslationY(-40 * context.getResources().getDisplayMetrics().density);
            animate().alpha(1f).translationY(0f).setDuration(200);
        }
    }

    public void setOnToolTipViewClickedListener(OnToolTipViewClickedListener listener) {
        clickedListener = listener;
    }

    public void remove() {
        // Safe to call when already detached. The gone callback still runs in that case.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (goneCallback != null) {
            goneCallback.viewGone();
        }
    }
}
