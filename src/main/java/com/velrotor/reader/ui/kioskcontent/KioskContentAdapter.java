/*
 * Turns one kiosk tab's issue, teasers, videos and RSS news into a flat list of typed cards for a
 * RecyclerView. The constructor first gathers the teasers' categories and the issue's supplements.
 * buildCards then fills the card list from those, the filter state and the kiosk configuration,
 * and each filter setter rebuilds the list and redraws everything. onCreateViewHolder picks a
 * layout by card type, and onBindViewHolder hands each card to a factory or helper that fills it.
 * Bound holders are remembered so the read marks of shown teasers and lists can be refreshed
 * without rebuilding the cards.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.dfp.DfpKioskHelper;
import com.velrotor.reader.ui.YoutubeContentItem;
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleViewHolder;
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cards of one kiosk tab: the demo issue, the issue's front page (with its sections and supplements), the top story, the RSS news,
 * the teasers (on phones as one list per category, on tablets one card each), videos, web pages, the podcasts and
 * an ad, as the kiosk's configuration asks for them. A category filter shows one category's teasers only.
 */
public class KioskContentAdapter extends RecyclerView.Adapter<ViewHolder> implements DemoCardHelper.RemoveDemoCallback {

    /**
     * The card types double as the RecyclerView's view types. Any type not listed falls through to
     * the ad layout in onCreateViewHolder and to the ad helper in onBindViewHolder.
     */
    static final int DEMO = 1;
    static final int FRONT_PAGE = 2;
    static final int SECTIONS = 3;
    static final int COVER_IMAGE = 4;
    static final int RSS_LIST = 5;
    static final int CATEGORY_LIST = 6;
    static final int TEASER = 7;
    static final int VIDEO = 8;
    static final int WEB = 9;
    static final int PODCAST = 10;
    static final int AD = 11;
    static final int APPENDIX = 12;

    /**
     * One entry of the card list. data holds the issue for DEMO, FRONT_PAGE and SECTIONS, a Teaser
     * for COVER_IMAGE, and the supplements list for APPENDIX. It holds the RSS list for RSS_LIST,
     * a category name for CATEGORY_LIST, a teaser index for TEASER, a video item, a string from
     * web_views, the audio JSON object, or null for AD.
     */
    private static class Card {
        final int type;
        final Object data;

        Card(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    protected final BaseActivity activity;
    protected final ProvisionalKt.ProvisionalItem provisional;
    protected final List<Teaser> teasers;
    protected final List<YoutubeContentItem> youTubeItems;
    protected final List<FullRSS> rssItems;
    protected final boolean isFirstKioskTab;
    /**
     * Not final because removeDemoFromAdapter clears it.
     */
    protected ProvisionalKt.ProvisionalItem demoProvisional;
    protected final boolean sectionsUnderCoverCard;
    protected final OnListCollapsedListener listener;
    protected final JSONObject config;
    protected final KioskContentFactory factory;
    /**
     * Holds each category once, in the order of the teaser that first names it; a teaser without a
     * category counts under the empty string.
     */
    private final List<String> categories = new ArrayList<>();
    private final List<ProvisionalKt.ProvisionalItem> supplements = new ArrayList<>();
    private final List<Card> cards = new ArrayList<>();
    /**
     * Holders in bind order, each at most once. A rebound holder is only moved to the end and
     * never dropped, so recycled holders stay in the list and must be checked against their
     * current position.
     */
    private final List<RecyclerView.ViewHolder> boundHolders = new ArrayList<>();
    /**
     * null means no category filter; with rssFilter false as well, this is the unfiltered state.
     */
    private String categoryFilter;
    private boolean rssFilter;

    public KioskContentAdapter(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional, List teasers,
                               List youTubeItems, List rssItems, boolean isFirstKioskTab,
                               ProvisionalKt.ProvisionalItem demoProvisional, boolean sectionsUnderCoverCard,
                               OnListCollapsedListener listener) {
        this.activity = activity;
        this.provisional = provisional;
        // Missing lists become empty ones, so later code can loop over them and call isEmpty
        // without null checks.
        this.teasers = teasers != null ? teasers : Collections.emptyList();
        this.youTubeItems = youTubeItems != null ? youTubeItems : Collections.emptyList();
        this.rssItems = rssItems != null ? rssItems : Collections.emptyList();
        this.isFirstKioskTab = isFirstKioskTab;
        this.demoProvisional = demoProvisional;
        this.sectionsUnderCoverCard = sectionsUnderCoverCard;
        this.listener = listener;
        this.config = AppConfig.getConfig().getNavigation().getSelectedKiosk();
        // Without an issue there is no factory, and buildCards leaves out the front page,
        // sections, cover and supplement cards.
        this.factory = provisional != null ? new KioskContentFactory(activity, provisional, this.teasers) : null;
        for (Teaser teaser : this.teasers) {
            // For example, teasers with the categories Sport, null, Sport and Culture give the
            // categories Sport, "", Culture.
            String category = teaser.getCategory() != null ? teaser.getCategory() : "";
            if (!categories.contains(category)) {
                categories.add(category);
            }
        }
        // The title's other issues of the same day, among those the kiosk loaded, are the issue's supplements
        ViewPager pager = activity.findViewById(R.id.kiosk_view_pager);
        // The pager adapter is found through the activity's views. Without the pager, or with
        // another kind of adapter, the issue simply has no supplements.
        if (provisional != null && pager != null && pager.getAdapter() instanceof KioskFragmentAdapter) {
            for (ProvisionalKt.ProvisionalItem item : ((KioskFragmentAdapter) pager.getAdapter()).getProvisionals()) {
                // A supplement matches the customer, folder and publication date but has a
                // different catalog, which also keeps the issue itself out.
                if (item.getCustomer().equals(provisional.getCustomer()) && item.getFolderId() == provisional.getFolderId()
                        && item.getPublicationDate().equals(provisional.getPublicationDate()) && item.getCatalog() != provisional.getCatalog()) {
                    supplements.add(item);
                }
            }
        }
        // The cards are built last, because buildCards reads both the categories and the
        // supplements.
        buildCards();
    }

    /**
     * The configuration's cover_image_card overrides the resource default. Either way the card
     * also needs a teaser, because the first teaser becomes the cover.
     */
    private boolean useCoverImageCard() {
        return config.optBoolean("cover_image_card", Application.getVR().getBoolean(R.bool.use_cover_image_card_in_kiosk))
                && !teasers.isEmpty();
    }

    private void buildCards() {
        // Rebuilt from scratch each time, so the cards always match the current filter and demo
        // state.
        cards.clear();
        // all is true only in the unfiltered state. The demo, issue, supplement, video, web,
        // podcast and ad cards are added only then.
        boolean all = categoryFilter == null && !rssFilter;
        if (all && demoProvisional != null && isFirstKioskTab) {
            cards.add(new Card(DEMO, demoProvisional));
        }
        // With the cover image card, the first teaser takes the place of the front page, and no
        // separate sections card is added.
        if (all && provisional != null) {
            if (useCoverImageCard()) {
                cards.add(new Card(COVER_IMAGE, teasers.get(0)));
            } else {
                cards.add(new Card(FRONT_PAGE, provisional));
                // A separate sections card is needed only when the front page layout has no
                // sections part and the issue has more than one front page.
                if (!sectionsUnderCoverCard && provisional.getFrontPages().size() > 1) {
                    cards.add(new Card(SECTIONS, provisional));
                }
            }
            if (!supplements.isEmpty()) {
                cards.add(new Card(APPENDIX, supplements));
            }
        }
        // The RSS card shows unfiltered and under the RSS filter, but never under a category
        // filter.
        if ((all || rssFilter) && !rssItems.isEmpty()) {
            cards.add(new Card(RSS_LIST, rssItems));
        }
        if (!rssFilter) {
            // Phones get one list card per category; tablets get one card per teaser.
            if (Application.isMobileEdition()) {
                for (String category : categories) {
                    if (categoryFilter == null || categoryFilter.equals(category)) {
                        cards.add(new Card(CATEGORY_LIST, category));
                    }
                }
            } else {
                // The first teaser is skipped when it is already shown as the cover in the
                // unfiltered view. For example, with the cover card and 5 teasers, TEASER cards
                // hold indices 1 to 4. Under a category filter, index 0 counts again if it
                // matches.
                for (int i = useCoverImageCard() && categoryFilter == null ? 1 : 0; i < teasers.size(); i++) {
                    if (categoryFilter == null || categoryFilter.equals(teasers.get(i).getCategory())) {
                        // The card stores the teaser's index rather than the teaser, which the
                        // factory takes when filling and updating the card.
                        cards.add(new Card(TEASER, i));
                    }
                }
            }
        }
        if (!all) {
            return;
        }
        // At most kiosk_video_card_count videos are shown, or fewer when fewer were loaded.
        int videos = Math.min(youTubeItems.size(), Application.getVR().getInteger(R.integer.kiosk_video_card_count));
        for (int i = 0; i < videos; i++) {
            cards.add(new Card(VIDEO, youTubeItems.get(i)));
        }
        JSONArray webViews = config.optJSONArray("web_views");
        // A missing web_views array adds no web cards.
        for (int i = 0; webViews != null && i < webViews.length(); i++) {
            cards.add(new Card(WEB, webViews.optString(i)));
        }
        // Podcast and ad cards appear only on the first kiosk tab.
        if (isFirstKioskTab && config.has("audio")) {
            cards.add(new Card(PODCAST, config.optJSONObject("audio")));
        }
        if (isFirstKioskTab && Application.getVR().getBoolean(R.bool.kiosk_dfp_enabled)) {
            cards.add(new Card(AD, null));
        }
    }

    public List<String> getCategories() {
        // Returns the adapter's own list, in first-appearance order, and not a copy.
        return categories;
    }

    /** Shows only the teasers of that category; null shows all cards. */
    public void setCategoryFilter(String category) {
        categoryFilter = category;
        // Setting a category clears the RSS filter, so at most one filter is on. The whole list is
        // redrawn because the cards may change completely.
        rssFilter = false;
        buildCards();
        notifyDataSetChanged();
    }

    /** Shows only the RSS news. */
    public void setRssFilter() {
        categoryFilter = null;
        rssFilter = true;
        buildCards();
        notifyDataSetChanged();
    }

    /**
     * Returns -1 when no card for that category is in the current list. That happens on tablets,
     * where no category list cards are built, and under another category's filter.
     */
    public int getPositionOfCategoryCard(String category) {
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).type == CATEGORY_LIST && cards.get(i).data.equals(category)) {
                return i;
            }
        }
        return -1;
    }

    /** The read marks of the teasers may have changed. */
    public void updateArticleTeasers() {
        for (RecyclerView.ViewHolder holder : boundHolders) {
            // Positions are read from the holders themselves. Holders that are recycled, or lie
            // past the end after a rebuild, are skipped by the checks below.
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || position >= cards.size()) {
                continue;
            }
            Card card = cards.get(position);
            // Teaser cards are refreshed in place through the factory, while category list cards
            // redraw their inner list.
            if (card.type == TEASER) {
                factory.updateTeaserCard((Integer) card.data, (TeaserCardViewHolder) holder);
            } else if (card.type == CATEGORY_LIST) {
                RecyclerView.Adapter<?> list = ((CategoryListCardViewHolder) holder).recyclerView.getAdapter();
                if (list != null) {
                    list.notifyDataSetChanged();
                }
            }
        }
    }

    /** The read marks of the RSS news may have changed. */
    public void updateRssTeasers() {
        for (RecyclerView.ViewHolder holder : boundHolders) {
            int position = holder.getAdapterPosition();
            // Only the RSS list card's inner list is redrawn.
            if (position != RecyclerView.NO_POSITION && position < cards.size() && cards.get(position).type == RSS_LIST) {
                RecyclerView.Adapter<?> list = ((CategoryListCardViewHolder) holder).recyclerView.getAdapter();
                if (list != null) {
                    list.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void removeDemoFromAdapter() {
        // The demo card, when present, is always the first card, so its position is taken before
        // the rebuild. For example, cards DEMO, FRONT_PAGE, RSS_LIST give 0; after the rebuild the
        // list starts with FRONT_PAGE, and only that removal is announced.
        int position = cards.isEmpty() || cards.get(0).type != DEMO ? -1 : 0;
        demoProvisional = null;
        ReaderPreferenceUtilities.applyPreferenceValue("has_demo_catalog_been_downloaded", true);
        buildCards();
        // When no demo card was shown, the rebuild changes nothing visible, so nothing is
        // announced.
        if (position >= 0) {
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The card's type is the view type, so holders are only reused for cards of the same type.
        return cards.get(position).type;
    }

    private View inflate(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case DEMO:
                return new DemoCardViewHolder(inflate(parent, R.layout.demo_issue_card));
            case FRONT_PAGE:
                // When the sections sit under the cover card, the front page layout includes them,
                // and buildCards adds no separate SECTIONS card.
                return new FrontPageCardViewHolder(inflate(parent, sectionsUnderCoverCard
                        ? R.layout.kiosk_frontpage_with_sections_card : R.layout.kiosk_frontpage_card));
            case SECTIONS:
                return new FrontPageCardViewHolder(inflate(parent, R.layout.kiosk_sections_card));
            case COVER_IMAGE:
                return new CoverImageCardViewHolder(inflate(parent, R.layout.kiosk_cover_image_card));
            case APPENDIX:
                return new AppendixCardViewHolder(inflate(parent, R.layout.kiosk_appendix_card));
            case RSS_LIST:
            // RSS and category lists share one layout and holder class; both update methods rely
            // on this when they cast.
            case CATEGORY_LIST:
                return new CategoryListCardViewHolder(inflate(parent, R.layout.kiosk_category_list_card));
            case TEASER:
                return new TeaserCardViewHolder(inflate(parent, R.layout.teaser_item_top_image));
            case VIDEO:
                return new VideoCardViewHolder(inflate(parent, R.layout.kiosk_video_card));
            case WEB:
                return new WebCardViewHolder(inflate(parent, R.layout.kiosk_web_card));
            case PODCAST:
                return new PodcastModuleViewHolder(inflate(parent, R.layout.kiosk_podcast_module_card));
            default:
                // Every other type, in practice AD, gets the ad layout.
                return new AdCardViewHolder(inflate(parent, R.layout.kiosk_dfp_card));
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Card card = cards.get(position);
        // Removing before adding keeps each holder in the list once and moves it to the end.
        boundHolders.remove(holder);
        boundHolders.add(holder);
        // In a staggered grid, only teaser and video cards take a single column; all other cards
        // span the full width.
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams())
                    .setFullSpan(card.type != TEASER && card.type != VIDEO);
        }
        switch (card.type) {
            case DEMO:
                new DemoCardHelper(activity).setupDemoCard((DemoCardViewHolder) holder, this, demoProvisional);
                break;
            case FRONT_PAGE:
                FrontPageCardViewHolder frontPage = (FrontPageCardViewHolder) holder;
                factory.fillFrontPageCard(frontPage);
                // Only the combined layout has the sections overview view. It is hidden when the
                // issue has a single front page.
                if (frontPage.mSectionsOverviewCard != null) {
                    boolean hasSections = provisional.getFrontPages().size() > 1;
                    frontPage.mSectionsOverviewCard.setVisibility(hasSections ? View.VISIBLE : View.GONE);
                    if (hasSections) {
                        factory.fillSectionsCard(frontPage);
                    }
                }
                break;
            case SECTIONS:
                factory.fillSectionsCard((FrontPageCardViewHolder) holder);
                break;
            case COVER_IMAGE:
                factory.fillCoverImageCard((Teaser) card.data, (CoverImageCardViewHolder) holder);
                break;
            case APPENDIX:
                factory.fillAppendixCard((AppendixCardViewHolder) holder, supplements, "");
                break;
            case RSS_LIST:
                CategoryListCardViewHolder rss = (CategoryListCardViewHolder) holder;
                rss.categoryText.setText(R.string.breaking_news);
                new RssListCardHelper(activity, provisional, rssItems).setupCardView(rss, rssFilter, listener, null);
                break;
            case CATEGORY_LIST:
                // Category list cards take their data from categories, so indexOf finds the card's
                // category there.
                new CategoryListCardHelper(activity, provisional, categories, teasers).setupCardView(
                        categories.indexOf((String) card.data), (CategoryListCardViewHolder) holder,
                        categoryFilter != null, listener);
                break;
            case TEASER:
                factory.fillTeaserCard((Integer) card.data, (TeaserCardViewHolder) holder);
                break;
            case VIDEO:
                new YouTubeCardHelper(activity).setupYoutubeCard((YoutubeContentItem) card.data, (VideoCardViewHolder) holder);
                break;
            case WEB:
                new WebViewCardHelper(activity).setupWebViewCard((String) card.data, (WebCardViewHolder) holder);
                break;
            case PODCAST:
                JSONObject audio = (JSONObject) card.data;
                // The view model comes from the activity's provider, so all podcast cards bound in
                // that activity share one instance.
                PodcastModuleViewModel podcasts = new ViewModelProvider(activity, activity.viewModelFactory).get(PodcastModuleViewModel.class);
                podcasts.setDialogHelper(activity);
                // Keys missing from the audio object are passed as null, not as empty strings.
                podcasts.setupPodcastModule(audio.optString("file_name", null), audio.optString("directory", null),
                                audio.optString("title", null), (PodcastModuleViewHolder) holder);
                break;
            default:
                new DfpKioskHelper(activity, true).fillDfpCard(holder);
                break;
        }
    }
}
