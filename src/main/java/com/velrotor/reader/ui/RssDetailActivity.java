/*
 * Shows a swipeable pager of RSS items, one RssDetailFragment per page through RssPagerAdapter. It
 * opens on the item whose GUID came in the launch intent, or on the position saved before the
 * activity was recreated. onCreate wires toolbar buttons and D-pad keys to the fragments
 * registered in the adapter for share, back handling and text zoom, picks page animations from
 * resource flags, and sets window flags so a touch outside a floating window closes it. Page
 * selections that differ from currentPosition, screen-on events and each onStart report the
 * visible item to TrackingUtilities. The screen receiver is registered in onCreate and
 * unregistered in onDestroy, so the two calls must stay paired.
 */
package com.velrotor.reader.ui;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.adapters.RegisteringFragmentStatePagerAdapter;
import com.velrotor.reader.adapters.RssPagerAdapter;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.fragments.RssDetailFragment;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.view.HackyViewPager;
import com.velrotor.reader.view.animation.DepthPageTransformer;
import com.velrotor.reader.view.animation.ZoomOutPageTransformer;

import java.util.ArrayList;

public class RssDetailActivity extends BaseActivity {

    /**
     * Intent extra holding the GUID of the item to open first; it is only read on a fresh start,
     * not after recreation.
     */
    public static final String EXTRA_GUID = "extra_rss_guid";

    /**
     * Bundle key for the current page index, written in onSaveInstanceState and read back in
     * onCreate when the activity is recreated.
     */
    public static final String EXTRA_POSITION = "extra_position";
    public static final String EXTRA_RSS_LIST = "extra_rss_list";
    public static final String TRACKING_SOURCE = "tracking_source";

    private static final String TAG = RssDetailActivity.class.getSimpleName();
    /**
     * Bundle passed to onCreate; it is null on a fresh launch, which is how onCreate chooses
     * between the GUID lookup and the saved position.
     */
    private Bundle savedState;
    private HackyViewPager pager;

    private RegisteringFragmentStatePagerAdapter pagerAdapter;

    private BroadcastReceiver screenOnOffReceiver;

    /**
     * Items shown by the pager, in page order; page index i is rssList.get(i), and trackRssItem
     * relies on that mapping.
     */
    private ArrayList<FullRSS> rssList;
    /**
     * Last page index handled by the page-change listener, -1 until onCreate sets it to the start
     * position; onPageSelected only tracks when the new index differs from it.
     */
    private int currentPosition = -1;

    /**
     * Asks the fragment of the visible page to show its share dialog; if the adapter has no
     * fragment registered for that index, the tap does nothing.
     */
    public void createShareIntent() {
        RssDetailFragment rssDetailFragment = (RssDetailFragment) pagerAdapter.getRegisteredFragment(pager.getCurrentItem());
        if (rssDetailFragment != null) {
            rssDetailFragment.displayShareDialog();
        }
    }

    @Override
    protected int getNavigationIcon() {
        if(isFloatingWindow()){
            return R.drawable.ic_close_white_24dp;
        } else {
            return (R.drawable.ic_arrow_back);
        }
    }

    /**
     * Builds a new receiver on each call, so onCreate keeps the one instance it registers and
     * unregisters that same object in onDestroy. SCREEN_OFF is delivered too, but only SCREEN_ON
     * reports the visible item again.
     */
    public BroadcastReceiver getScreenOnOffReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    trackRssItem(pager.getCurrentItem());
                }
            }
        };
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    @Override
    public void onBackPressed() {
        RssDetailFragment fragment = (RssDetailFragment) pagerAdapter.getRegisteredFragment(pager.getCurrentItem());
        if (fragment == null || !fragment.backPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a field for the start-position logic further down.
        savedState = savedInstanceState;

        L.d(TAG, "RssDetailActivity onCreate started");

        setContentView(R.layout.activity_detail_rss);

        Toolbar toolbar = getActionBarToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onBackPressed();
                }
            });

            // The two zoom buttons send a step of -10 or +10 to every loaded fragment through
            // setNewZoomValue.
            ImageView smallerZoom = (ImageView) toolbar.findViewById(R.id.rss_smaller_text);
            ImageView share = (ImageView) toolbar.findViewById(R.id.rss_share);
            ImageView biggerZoom = (ImageView) toolbar.findViewById(R.id.rss_bigger_text);

            if (smallerZoom != null) {
                smallerZoom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setNewZoomValue(-10);
                    }
                });
            }

            if (biggerZoom != null) {
                biggerZoom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setNewZoomValue(10);
                    }
                });
            }

            if (share != null) {
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createShareIntent();
                    }
                });
                // The share button stays wired but is hidden when the enable_rss_sharing resource
                // flag is false.
                if (!appResources.getBoolean(R.bool.enable_rss_sharing)) {
                    share.setVisibility(View.GONE);
                }
            }
        }

        Application.isDebug();

        screenOnOffReceiver = getScreenOnOffReceiver();

        // The list and the tracking source may come from either the launch intent or the saved
        // bundle, so both are passed.
        rssList = ActivityUtility.get(getIntent(), savedInstanceState, EXTRA_RSS_LIST);


        String trackingSource = ActivityUtility.get(getIntent(), savedInstanceState, TRACKING_SOURCE);

        pager = (HackyViewPager) findViewById(R.id.rss_pager);

        // Enable animation for Android version 4.2 and above.
        if (isFloatingWindow() || Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            pager.setBackgroundColor(appResources.getColor(R.color.white));
        } else {
            // Both transformers can be enabled; setPageTransformer replaces the previous one, so
            // with both flags on, the depth effect wins.
            if (appResources.getBoolean(R.bool.rss_zoom_out_animation)) {
                pager.setPageTransformer(true, new ZoomOutPageTransformer());
            }

            if (appResources.getBoolean(R.bool.rss_depth_animation)) {
                pager.setPageTransformer(true, new DepthPageTransformer());
            }

            // On large layouts, side padding plus clipToPadding false lets neighbouring pages show
            // at the edges, with the page margin as the gap between them.
            if (appResources.getBoolean(R.bool.rss_display_page_gap) && appResources.getBoolean(R.bool.large_layout)) {
                pager.setPageMargin((int) appResources.getDimension(R.dimen.rss_horizontal_page_margin));
                pager.setClipToPadding(false);
                int padding = (int) appResources.getDimension(R.dimen.rss_horizontal_page_padding);
                pager.setPadding(padding, 0, padding, 0);
            }
        }
        // Reports a page only when its index changes, then records it so repeated callbacks for
        // the same page are not tracked twice.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                if (currentPosition != position) {
                    trackRssItem(position);
                    currentPosition = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // NOT_TOUCH_MODAL lets touches outside this window pass to what is behind it, while
        // WATCH_OUTSIDE_TOUCH still delivers an ACTION_OUTSIDE event here, which onTouchEvent
        // turns into a back press.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        // Find current guid
        int startPosition = 0;
        // On a fresh start, the first item whose GUID equals the intent extra wins; with no match
        // or no extra, the pager starts at page 0. Example: a match at index 3 gives startPosition
        // 3, which is set on the pager before the adapter exists.
        if (savedState == null) {
            Intent contentIntent = getIntent();
            String startGuid = contentIntent.getStringExtra(EXTRA_GUID);

            for (int i = 0; i < rssList.size(); i++) {
                FullRSS fullRss = rssList.get(i);
                if (fullRss.getGUID().equals(startGuid)) {
                    startPosition = i;
                    break;
                }
            }
            if (startPosition >= 0) {
                pager.setCurrentItemWhenAdapterIsNull(startPosition);
            }
        } else
            startPosition = savedState.getInt(EXTRA_POSITION, 0);

        // The adapter is attached only after the start item is chosen, so the pager opens on it.
        pagerAdapter = new RssPagerAdapter(getSupportFragmentManager(), rssList);

        pager.setAdapter(pagerAdapter);

        // On a fresh start at page 0, the item is reported directly here; storing startPosition in
        // currentPosition then makes a later onPageSelected for the same index a no-op.
        if (savedState == null && startPosition == 0) {
        trackRssItem(startPosition);
        }
        currentPosition = startPosition;
      
        // Registered last, once pager and rssList are set, because the receiver's callback reads
        // both.
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenOnOffReceiver, screenFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the instance registered in onCreate; keeping the two paired avoids leaking
        // the receiver.
        unregisterReceiver(screenOnOffReceiver);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // D-pad left and right move one page. Slash sends the -10 zoom step and minus sends the
        // +10 step, the same values as the two toolbar zoom buttons. Other keys fall through to
        // the default handling.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                pager.setCurrentItem(pager.getCurrentItem() - 1);
                return true;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                return true;

            case KeyEvent.KEYCODE_SLASH:
                setNewZoomValue(-10);
                return true;

            case KeyEvent.KEYCODE_MINUS:
                setNewZoomValue(10);
                return true;

            default:
                return super.onKeyUp(keyCode, event);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports the screen on every resume. When the theme has a framework action bar, it hides
        // it and sets fullscreen system UI on the pager.
        TrackingUtilities.INSTANCE.trackScreenOpening("RSS");
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            pager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

            actionBar.hide();
        }

        L.d(TAG, "onResume done");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so onCreate can reopen on the same page instead of searching by GUID again.
        int position = pager.getCurrentItem();
        outState.putInt(EXTRA_POSITION, position);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the visible item each time the activity becomes visible, including when it
        // returns from the background.
        trackRssItem(pager.getCurrentItem());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE arrives because of the WATCH_OUTSIDE_TOUCH flag set in onCreate; a tap
        // outside the window acts like back.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            onBackPressed();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onUserInteraction() {

        // Any touch or key press restarts the engagement timer, when a handler is present.
        TrackingUtilities.EngagementDurationHandler engagementDurationHandler = TrackingUtilities.INSTANCE.getEngagementDurationHandler();
        if (engagementDurationHandler != null) {
            engagementDurationHandler.resetEngagementTimer();
        }
    }

    /**
     * Applies the same step to every fragment the adapter has registered, not only the visible
     * one, so neighbouring pages already match when swiped to. The loop walks the sparse array by
     * index and looks each fragment up by its key.
     */
    public void setNewZoomValue(int withValue) {

        SparseArray<Fragment> listFragments = pagerAdapter.getRegisteredFragments();
        for (int i = 0; i < listFragments.size(); i++) {
            RssDetailFragment fragment = (RssDetailFragment) listFragments.get(listFragments.keyAt(i));
            if (fragment != null) {
                fragment.setTextZoom(withValue);
            }
        }
    }

    /**
     * pos must be a valid index into rssList; ArrayList.get throws IndexOutOfBoundsException
     * otherwise, for example on an empty list.
     */
    private void trackRssItem(int pos) {
        FullRSS rss = rssList.get(pos);

        TrackingUtilities.INSTANCE.trackRSS(rss);

    }

    /**
     * True only when the theme resolves isFloatingWindow and its data is nonzero, which is how a
     * true boolean attribute is stored; a missing attribute counts as false.
     */
    private boolean isFloatingWindow() {
        Resources.Theme theme = getTheme();
        TypedValue typedValue = new TypedValue();
        return theme != null && theme.resolveAttribute(R.attr.isFloatingWindow, typedValue, true) && typedValue.data != 0;
    }
}
