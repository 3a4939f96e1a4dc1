/*
 * Fills the kiosk card view holders for one provisional and its teaser list. The constructor
 * builds one helper each for the front page, sections, article teaser and cover image cards, all
 * bound to the same activity and provisional. Each fill or update method hands a holder to its
 * helper. Teaser cards are addressed by adapter position into the shared teaser list.
 */
package com.velrotor.reader.ui.kioskcontent;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.ui.ArticleTeaserCardHelper;
import com.velrotor.reader.ui.CoverImageCardHelper;

import java.util.List;

public class KioskContentFactory {

    private final BaseActivity activity;
    private final SectionsCardHelper sectionsCardHelper;
    private final FrontPageCardHelper frontPageCardHelper;
    private final ArticleTeaserCardHelper articleTeaserCardHelper;
    private final CoverImageCardHelper coverImageCardHelper;
    private final List<Teaser> teasers;
    private final ProvisionalKt.ProvisionalItem provisional;

    public KioskContentFactory(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional, List<Teaser> teasers) {
        this.activity = activity;
        this.provisional = provisional;
        this.teasers = teasers;
        this.frontPageCardHelper = new FrontPageCardHelper(activity, provisional);
        this.sectionsCardHelper = new SectionsCardHelper(activity, provisional);
        this.articleTeaserCardHelper = new ArticleTeaserCardHelper(activity, provisional);
        this.coverImageCardHelper = new CoverImageCardHelper(activity, provisional);
    }

    /**
     * A new appendix helper is built on every call from the given supplements. The layout's own
     * title stays unless s is non-empty. s must be non-null, because equals is called on it.
     */
    public void fillAppendixCard(
            AppendixCardViewHolder holder,
            List<ProvisionalKt.ProvisionalItem> supplements, String s) {
        if (!s.equals("")) {
            holder.getTitleView().setText(s);
        }

        new AppendixCardHelper(activity, supplements).setupCardView(holder);
    }

    /**
     * A null teaser leaves the holder untouched, keeping whatever it last showed.
     */
    public void fillCoverImageCard(Teaser teaser, CoverImageCardViewHolder holder) {
        if (teaser != null) {
            coverImageCardHelper.setupCoverImageCardView(teaser, holder);
        }
    }

    /**
     * The front page card learns whether any teasers exist, so it can adapt to having or lacking
     * articles.
     */
    public void fillFrontPageCard(final FrontPageCardViewHolder holder) {
        frontPageCardHelper.setupCardView(holder, hasArticles());
    }

    public void fillSectionsCard(final FrontPageCardViewHolder holder) {
        sectionsCardHelper.setupCardView(holder);
    }

    /**
     * A position past the end gives the helper a null teaser: with 3 teasers, position 3 passes
     * null. Unlike hasArticles, this needs a non-null teasers list.
     */
    public void fillTeaserCard(int position, TeaserCardViewHolder holder) {
        Teaser teaser = position < teasers.size() ? teasers.get(position) : null;
        articleTeaserCardHelper.setupArticleCardView(teaser, holder);
    }


    /**
     * Returns false for a null list and for an empty one.
     */
    protected boolean hasArticles() {
        return teasers != null && teasers.size() > 0;
    }

    /**
     * Uses the same position-to-teaser rule as fillTeaserCard, but only refreshes the card's read
     * status.
     */
    public void updateTeaserCard(int position, TeaserCardViewHolder holder) {
        Teaser teaser = position < teasers.size() ? teasers.get(position) : null;
        articleTeaserCardHelper.updateReadStatus(teaser, holder);
    }
}
