package com.velrotor.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The layer that tool tips are shown on, over the screen.
 */
public class ToolTipRelativeLayout extends RelativeLayout {

    public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the tool tip under the anchor; the callback hears when it is gone. */
    public ToolTipView showToolTipForView(ToolTip toolTip, View anchor, ToolTipView.ViewGoneCallback callback) {
        ToolTipView view = new ToolTipView(getContext(), toolTip, callback);
        int[] anchorLocation = new int[2];
        int[] ownLocation = new int[2];
        anchor.getLocationInWindow(anchorLocation);
        getLocationInWindow(ownLocation);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Both positions are window coordinates, so their difference is the anchor's top within
        // this layout. Adding its height puts the tip just below it. For example, anchor at 300,
        // layout at 100 and height 48 give 248.
        params.topMargin = anchorLocation[1] - ownLocation[1] + anchor.getHeight();
        addView(view, params);
        return view;
    }
}
