/*
 * Maps the content server's JSON list of announced issues onto Java objects for Moshi, whose @Json
 * names bind the snake_case keys to the fields. Each ProvisionalItem carries the issue's identity,
 * dates, cover images, section front pages and the issues it replaces. It also holds two transient
 * flags that the app sets itself. Items compare equal by customer and catalog number only, so
 * lists and sets treat a re-announced issue as the same item.
 */
package com.velrotor.reader.base.model;

import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of issues as the content server announces them ("provisionals"): {"provisionals": [...]}.
 */
public class ProvisionalKt implements Serializable {

    /**
     * Callers get the initial empty list when the key is absent.
     */
    @Json(name = "provisionals")
    private List<ProvisionalItem> provisionalItems = new ArrayList<>();

    public List<ProvisionalItem> getProvisionalItems() {
        return provisionalItems;
    }

    /**
     * One announced issue: its title, date, cover and sections, before it is downloaded as a {@link Catalog}.
     */
    public static class ProvisionalItem implements Serializable {
        private String customer;
        private int catalog;
        @Json(name = "folder_id")
        private long folderId;
        private String title;
        @Json(name = "title_with_no_date")
        private String titleWithNoDate;
        @Json(name = "publication_date")
        private String publicationDate;
        @Json(name = "cover_image_url")
        private String coverImageUrl;
        @Json(name = "largest_front_page")
        private ProvisionalImage largestFrontPage;
        @Json(name = "front_pages")
        private List<ProvisionalSectionFrontPage> frontPages = new ArrayList<>();
        /**
         * Unlike frontPages, this has no initial list, so it is null when the JSON lacks the key.
         */
        @Json(name = "replace_list")
        private List<ProvisionalReplace> replaceList;
        @Json(name = "from_titles")
        private boolean fromTitles;
        @Json(name = "articles_imported")
        private boolean articlesImported;
        /**
         * Boxed, so a missing or null value stays null, while spreadVersion, a plain int, falls
         * back to 0.
         */
        @Json(name = "content_version")
        private Integer contentVersion;
        @Json(name = "spread_version")
        private int spreadVersion;
        /**
         * Moshi and Java serialization both skip transient fields. Both flags are therefore false
         * after either one, and only the setters below set them.
         */
        private transient boolean showNewBadge;
        private transient boolean canThisReplaceAnExistingCatalog;

        public String getCustomer() {
            return customer;
        }

        public int getCatalog() {
            return catalog;
        }

        public long getFolderId() {
            return folderId;
        }

        public String getTitle() {
            return title;
        }

        public String getTitleWithNoDate() {
            return titleWithNoDate;
        }

        public String getPublicationDate() {
            return publicationDate;
        }

        public String getCoverImageUrl() {
            return coverImageUrl;
        }

        public ProvisionalImage getLargestFrontPage() {
            return largestFrontPage;
        }

        public List<ProvisionalSectionFrontPage> getFrontPages() {
            return frontPages;
        }

        public List<ProvisionalReplace> getReplaceList() {
            return replaceList;
        }

        public boolean isFromTitles() {
            return fromTitles;
        }

        public boolean isArticlesImported() {
            return articlesImported;
        }

        public Integer getContentVersion() {
            return contentVersion;
        }

        public int getSpreadVersion() {
            return spreadVersion;
        }

        public boolean getShowNewBadge() {
            return showNewBadge;
        }

        public void setShowNewBadge(boolean showNewBadge) {
            this.showNewBadge = showNewBadge;
        }

        public boolean getCanThisReplaceAnExistingCatalog() {
            return canThisReplaceAnExistingCatalog;
        }

        public void setCanThisReplaceAnExistingCatalog(boolean canThisReplaceAnExistingCatalog) {
            this.canThisReplaceAnExistingCatalog = canThisReplaceAnExistingCatalog;
        }

        /** The same issue: same customer and catalog. */
        @Override
        public boolean equals(Object o) {
            // A null customer is compared as the text "null" on both sides.
            return o instanceof ProvisionalItem && catalog == ((ProvisionalItem) o).catalog
                    && String.valueOf(customer).equals(String.valueOf(((ProvisionalItem) o).customer));
        }

        @Override
        public int hashCode() {
            // Matches equals: customer "a" (hash 97) and catalog 5 give 97 * 31 + 5 = 3012.
            return String.valueOf(customer).hashCode() * 31 + catalog;
        }
    }
}
