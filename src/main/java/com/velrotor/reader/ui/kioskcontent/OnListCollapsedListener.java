package com.velrotor.reader.ui.kioskcontent;

/**
 * Hears when a card's list of teasers of a category folds up.
 */
public interface OnListCollapsedListener {
    /**
     * categoryValue names the category whose teaser list folded up.
     */
    void listCollapsed(String categoryValue);
}
