package com.velrotor.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A pager that does not crash when a zoomable child gives it a touch stream it cannot follow (multi-touch).
 */
public class HackyViewPager extends ViewPager {

    private int pendingItem = -1;

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The page to show once an adapter is set. */
    public void setCurrentItemWhenAdapterIsNull(int item) {
        // Kept until setAdapter runs; -1 means none.
        pendingItem = item;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null && pendingItem >= 0) {
            // Jumps without animation; the pending page is used once, then cleared.
            setCurrentItem(pendingItem, false);
            pendingItem = -1;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
