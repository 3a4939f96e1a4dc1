/*
 * Builds the kiosk's ordered list of tab kinds once from the activity's arguments, then creates
 * each tab's fragment on demand from that list. Issues are keyed by customer and folder, and only
 * the first listed issue of each key gets a tab. The first of these content tabs also receives the
 * demo issue, the RSS news and the videos. The index of the shown tab is set from outside, and the
 * selection and reset events go to its fragment when that fragment implements NotifyKioskContent.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.audio.ui.KioskAudioUniverseFragment;
import com.velrotor.reader.audio.ui.KioskNarratedArticleFragment;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.android.AppConfigExtensionsKt;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.RegionPickerFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The kiosk's tabs: the region picker when the kiosk has regions, the newest issue of each title, the related
 * issues when the kiosk names tags, and the audio tabs.
 */
public class KioskFragmentPagerAdapter extends KioskFragmentAdapter {

    /**
     * These kinds are only the pager's own bookkeeping; getItem and getPageTitle treat any kind
     * not listed as AUDIO_UNIVERSE.
     */
    private static final int REGION = 0;
    private static final int CONTENT = 1;
    private static final int RELATED = 2;
    private static final int NARRATED_ARTICLES = 3;
    private static final int AUDIO_UNIVERSE = 4;

    private final KioskActivity.KioskFragmentPagerAdapterArguments arguments;
    private final KioskActivity activity;
    /**
     * Parallel lists: tabProvisionals holds the issue for content and narrated tabs, and null for
     * the others, at the same index as the kind.
     */
    private final List<Integer> tabTypes = new ArrayList<>();
    private final List<ProvisionalItem> tabProvisionals = new ArrayList<>();
    /**
     * Keys of the titles that already have a tab, written as customer/folder.
     */
    private final List<String> titles = new ArrayList<>();
    private int indexOfCurrentKioskFeed;

    public KioskFragmentPagerAdapter(FragmentManager fm, KioskActivity.KioskFragmentPagerAdapterArguments arguments,
                                     KioskActivity activity) {
        super(fm);
        this.arguments = arguments;
        this.activity = activity;
        indexOfCurrentKioskFeed = arguments.mStartPositionOfKioskViewArg;
        if (arguments.mKioskHaveRegionPickerArg) {
            addTab(REGION, null);
        }
        for (ProvisionalItem item : arguments.mListOfProvisionalsArg) {
            // For example, two issues of A/3 with different dates, plus one of B/7, yield two
            // content tabs: one for the first A/3 listed and one for B/7.
            String title = item.getCustomer() + "/" + item.getFolderId();
            if (!titles.contains(title)) {
                titles.add(title);
                addTab(CONTENT, item);
            }
        }
        // Tab order follows the order of these calls: region, then content, related, narrated and
        // audio.
        if (arguments.mConfigArg.has("related_tags")) {
            addTab(RELATED, null);
        }
        if (arguments.mShowNarratedArticleTabArg) {
            // The narrated tab uses the first listed issue, so the issue list must not be empty
            // when this tab is on.
            addTab(NARRATED_ARTICLES, arguments.mListOfProvisionalsArg.get(0));
        }
        if (arguments.mShowAudioUniverseTabArg) {
            addTab(AUDIO_UNIVERSE, null);
        }
    }

    private void addTab(int type, ProvisionalItem item) {
        tabTypes.add(type);
        tabProvisionals.add(item);
    }

    private boolean isFirstContentTab(int position) {
        // True only for the content tab with the lowest index; with a region tab in front, that is
        // position 1.
        return tabTypes.indexOf(CONTENT) == position;
    }

    @Override
    public List<ProvisionalItem> getProvisionals() {
        // Returns every issue passed in, including those that got no tab. KioskContentAdapter
        // reads this list to find supplements.
        return arguments.mListOfProvisionalsArg;
    }

    @Override
    public int getCount() {
        return tabTypes.size();
    }

    @Override
    public Fragment getItem(int position) {
        JSONObject config = arguments.mConfigArg;
        switch (tabTypes.get(position)) {
            case REGION:
                return new RegionPickerFragment();
            case CONTENT: {
                boolean first = isFirstContentTab(position);
                Bundle args = new Bundle();
                args.putSerializable(KioskContentFragment.PROVISIONAL, tabProvisionals.get(position));
                // Only the first content tab gets the demo issue, the RSS news and the videos,
                // while the others get null. The lists are put into new ArrayLists so they can be
                // stored as Serializable.
                args.putSerializable(KioskContentFragment.DEMO_PROVISIONAL, first ? arguments.mDemoProvisionalArg : null);
                args.putSerializable(KioskContentFragment.RSS_ITEMS, first ? new ArrayList<>(arguments.mRssItemsArg) : null);
                args.putSerializable(KioskContentFragment.YOUTUBE_ITEMS, first ? new ArrayList<>(arguments.mYouTubeItemsArg) : null);
                args.putBoolean(KioskContentFragment.IS_FIRST_KIOSK_TAB, first);
                args.putBoolean(KioskContentFragment.SECTIONS_UNDER_COVER_CARD, arguments.mIsSectionsUnderCoverCardArg);
                args.putBoolean(KioskContentFragment.LOAD_COVER_IMAGE_ON_TAB_SELECTION, config.optBoolean("load_cover_image_on_tab_selection"));
                args.putInt(KioskContentFragment.POSITION, position);
                // The adapter class name is passed only when the kiosk configures one.
                if (config.has("content_adapter_class")) {
                    args.putString(KioskContentFragment.CONTENT_ADAPTER_CLASS, config.optString("content_adapter_class"));
                }
                KioskContentFragment fragment = KioskContentFragment.newInstance(args);
                // The fragment's title is the same text as the tab's label.
                fragment.setTitle(getPageTitle(position).toString());
                return fragment;
            }
            case RELATED: {
                Bundle args = new Bundle();
                args.putBoolean(KioskGridFragment.SHOW_RELATED_PUBLICATIONS, true);
                args.putStringArray(KioskGridFragment.TITLES, titles.toArray(new String[0]));
                args.putString(KioskGridFragment.RELATED_TAGS, config.optString("related_tags"));
                args.putString(KioskGridFragment.RELATED_MATCH_TAGS, config.optString("related_match_tags"));
                args.putString(KioskGridFragment.RELATED_TAGS_MODE, config.optString("related_tags_mode"));
                // The limit defaults to 30 when the configuration has none.
                args.putInt(KioskGridFragment.RELATED_LIMIT, config.optInt("related_limit", 30));
                // The related grid leaves out the issues that already have tabs here.
                args.putSerializable(KioskGridFragment.PROVISIONALS_TO_EXCLUDE, (Serializable) new ArrayList<>(tabProvisionals));
                args.putBoolean(KioskGridFragment.ENABLE_ARCHIVE, false);
                args.putBoolean(KioskGridFragment.TOOLBAR_TOP_PADDING, true);
                args.putInt(KioskGridFragment.POSITION, position);
                return KioskGridFragment.newInstance(args);
            }
            case NARRATED_ARTICLES:
                return KioskNarratedArticleFragment.Companion.newInstance(tabProvisionals.get(position));
            // Every remaining kind is the audio universe tab, built from the activity's audio
            // configuration.
            default: {
                JSONObject audio = arguments.mAudioConfigurationArg;
                return KioskAudioUniverseFragment.Companion.newInstance(
                        AppConfigExtensionsKt.getAudioDirectory(audio), AppConfigExtensionsKt.getAudioFileName(audio));
            }
        }
    }

    /** An issue's tab is named by its title, or "Today"/"Tomorrow" when the kiosk has one title only. */
    @Override
    public CharSequence getPageTitle(int position) {
        switch (tabTypes.get(position)) {
            case REGION:
                return Application.getVR().getString(R.string.region);
            case CONTENT:
                ProvisionalItem item = tabProvisionals.get(position);
                // Equal first and last indices mean there is exactly one content tab. Only then is
                // a date label tried, and any other date falls back to the title.
                if (tabTypes.lastIndexOf(CONTENT) == tabTypes.indexOf(CONTENT)) {
                    if (DateHelper.getTodaysDate().equals(item.getPublicationDate())) {
                        return Application.getVR().getString(R.string.today);
                    } else if (DateHelper.getTomorrowsDate().equals(item.getPublicationDate())) {
                        return Application.getVR().getString(R.string.tomorrow);
                    }
                }
                return item.getTitleWithNoDate();
            case RELATED:
                return Application.getVR().getString(R.string.related_publications);
            case NARRATED_ARTICLES:
                return Application.getVR().getString(R.string.narrated_articles);
            default:
                return Application.getVR().getString(R.string.podcasts);
        }
    }

    @Override
    public void setIndexOfCurrentKioskFeed(int position) {
        // The notify and animate methods act on the tab this index names, so it must be set to the
        // shown tab before they are called.
        indexOfCurrentKioskFeed = position;
    }

    /** Tells the tab now shown that it was selected. */
    @Override
    public void notifyNewKioskContentSelected() {
        // A tab whose fragment is null, or that does not implement NotifyKioskContent, is skipped,
        // since instanceof is false for null.
        Fragment fragment = getRegisteredFragment(indexOfCurrentKioskFeed);
        if (fragment instanceof NotifyKioskContent) {
            ((NotifyKioskContent) fragment).notifyKioskFragmentSelected();
        }
    }

    /** The header comes back when the user changes or selects a tab again. */
    @Override
    public void animateToolbarToShow() {
        // The header views are animated in for every tab except the region picker.
        activity.animateHeaderViewsOnKioskSelection(tabTypes.get(indexOfCurrentKioskFeed) != REGION);
        Fragment fragment = getRegisteredFragment(indexOfCurrentKioskFeed);
        if (fragment instanceof NotifyKioskContent) {
            ((NotifyKioskContent) fragment).notifyKioskFragmentReset();
        }
    }
}
