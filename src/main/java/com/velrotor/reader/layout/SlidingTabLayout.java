/*
 * Builds one tab view per pager page from a caller-given layout. Its own page listener keeps the
 * tabs, the indicator and the scroll position in step with the ViewPager. setCustomTabView must be
 * called before setViewPager, since the tabs are inflated there with those ids. Each page event
 * first updates the TabStrip, which draws the indicator blended between the current and the next
 * tab. The event then reaches the optional listeners. setViewPager clears any other listeners on
 * the pager, so callers register theirs through this class.
 */
package com.velrotor.reader.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.ui.kioskcontent.KioskFragmentAdapter;

/**
 * A row of tabs over a {@link ViewPager}, with a strip under the selected one that follows the pages as they scroll.
 * A tap selects a tab; a tap on the selected tab brings the kiosk's header back.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** Hears how far the pager is from its first page, 0 to 1. */
    public interface SlidingTabLayoutPageOffsetListener {
        void pageScrolled(float positionOffset);
    }

    /**
     * The only child of this scroll view. It holds the tab views and draws the indicator under
     * them.
     */
    private final TabStrip tabStrip;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private SlidingTabLayoutPageOffsetListener pageOffsetListener;
    private KioskFragmentAdapter kioskAdapter;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width when the tabs together are narrower than the
        // view.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * Only the first colour is used, for every tab, so at least one must be passed.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.paint.setColor(colors[0]);
        tabStrip.invalidate();
    }

    public void setPageOffsetListener(SlidingTabLayoutPageOffsetListener listener) {
        pageOffsetListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /** The kiosk's adapter is told which tab is shown, and when a tab is selected again. */
    public void registerPagerToUpdatePosition(KioskFragmentAdapter adapter) {
        kioskAdapter = adapter;
    }

    public void setViewPager(ViewPager pager) {
        tabStrip.removeAllViews();
        viewPager = pager;
        // Drops every listener already on the pager, including one from an earlier setViewPager
        // call, so repeated calls do not stack listeners.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new PageListener());
        // The pager must already have an adapter. Tabs are built once from its count and titles,
        // so a change in the adapter only shows after setViewPager runs again.
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The strip is given as parent only for layout params, and the tab is added below. The
            // layout must contain a TextView with the given id.
            View tab = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            ((TextView) tab.findViewById(tabViewTextViewId)).setText(adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(v -> {
                // Tapping the tab already shown also asks the kiosk adapter to bring the toolbar
                // back.
                if (viewPager.getCurrentItem() == position && kioskAdapter != null) {
                    kioskAdapter.animateToolbarToShow();
                }
                viewPager.setCurrentItem(position);
            });
            tabStrip.addView(tab);
        }
        // Marks the pager's current page right away, so the indicator is drawn before any page
        // event arrives.
        tabStrip.select(pager.getCurrentItem(), 0f);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The offset is the fraction of the way toward position + 1. Position 2 with offset
            // 0.5 puts the indicator halfway between tabs 2 and 3.
            tabStrip.select(position, positionOffset);
            View tab = tabStrip.getChildAt(position);
            if (tab != null) {
                // Keeps the moving tab about a third of the way in from the left. Take tab left
                // 300, width 200, offset 0.5 and view width 900: it scrolls to 300 + 100 - 300 =
                // 100. HorizontalScrollView clamps a negative target to 0.
                scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - getWidth() / 3, 0);
            }
            if (pageOffsetListener != null) {
                // Position plus offset, capped at 1. Page 0 at offset 0.4 gives 0.4; any point on
                // page 1 or later gives 1.
                pageOffsetListener.pageScrolled(Math.min(1f, position + positionOffset));
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Offset 0 snaps the indicator fully onto the chosen tab, ending any blend left from
            // scrolling.
            tabStrip.select(position, 0f);
            if (kioskAdapter != null) {
                // Every page change also re-shows the toolbar, as a tap on the current tab does.
                kioskAdapter.setIndexOfCurrentKioskFeed(position);
                kioskAdapter.notifyNewKioskContentSelected();
                kioskAdapter.animateToolbarToShow();
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    private static class TabStrip extends LinearLayout {
        /**
         * Package-visible so that setSelectedIndicatorColors can set the indicator colour
         * directly.
         */
        final Paint paint = new Paint();
        private int selected;
        /**
         * The fraction, 0 to 1, of the way from the selected tab to the next one.
         */
        private float offset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this the indicator would never be
            // drawn.
            setWillNotDraw(false);
        }

        void select(int position, float positionOffset) {
            selected = position;
            offset = positionOffset;
            for (int i = 0; i < getChildCount(); i++) {
                // The selected state lets tab layouts style the current tab through state lists.
                getChildAt(i).setSelected(i == position);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(selected);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(selected + 1);
            // Blends the edges linearly. Say tab 0 spans 0–100 and tab 1 spans 100–250: offset 0.4
            // gives left 40 and right 160. The last tab has no next, so there the indicator stays
            // put.
            if (next != null && offset > 0f) {
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            // A bar 3 dp tall along the strip's bottom edge, 9 px at density 3.
            float thickness = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(left, getHeight() - thickness, right, getHeight(), paint);
        }
    }
}
