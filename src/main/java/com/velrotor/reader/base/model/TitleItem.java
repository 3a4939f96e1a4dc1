package com.velrotor.reader.base.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A title's tile in the kiosk: its newest issue, if it has one.
 */
public class TitleItem {
    private String title;
    /**
     * Stays null when the JSON has no provisional for the title.
     */
    private ProvisionalKt.ProvisionalItem provisional;

    public String getTitle() {
        return title;
    }

    public ProvisionalKt.ProvisionalItem getProvisional() {
        return provisional;
    }

    /** The tiles of a kiosk's titles: {"titles": [...]}. */
    public static class KioskTiles {
        /**
         * Empty by default: when the JSON has no "titles" key, the list stays empty rather than
         * null.
         */
        private List<TitleItem> titles = new ArrayList<>();

        public List<TitleItem> getTitles() {
            return titles;
        }
    }
}
