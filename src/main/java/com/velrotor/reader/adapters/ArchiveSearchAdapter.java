/*
 * Shows archive search hits as cards in a RecyclerView, with an optional loading row at the end,
 * and opens the page of a tapped hit. Hits are kept in insertion order in a map from each hit to
 * the result set it arrived in, and adapter positions are resolved by walking that map. A tap
 * turns on the activity's spinner and narrows the hit's set to hits with the same customer and
 * catalog number. It then either opens the downloaded catalog in SpreadActivity or fetches the
 * provisional record and passes its first item on for authentication or login.
 */
package com.velrotor.reader.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.ArchiveSearchActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.SearchResult;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.StringHelper;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.model.content.search.ArchiveSearchResult;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Adapter for RecyclerView of archive search results.
 */
public class ArchiveSearchAdapter extends RecyclerView.Adapter<ArchiveSearchAdapter.ArchiveSearchViewHolder> {

    /**
     * Log tag used by the error handler in openResultPage.
     */
    private static final String TAG = ArchiveSearchAdapter.class.getSimpleName();

    /**
     * Supplies the spinner, kioskRepository, lifecycle binding and the context for toasts and for
     * starting SpreadActivity.
     */
    private ArchiveSearchActivity activity;
    /**
     * LinkedHashMap keeps insertion order, so adapter position n is the n-th hit added. Duplicates
     * are decided by SearchResult's equals and hashCode.
     */
    private LinkedHashMap<SearchResult, SearchResultSet> results = new LinkedHashMap<>();
    /**
     * When true, one loading row follows the last result.
     */
    private boolean hasMore = false;

    /**
     * {@link RecyclerView.ViewHolder} for {@link ArchiveSearchAdapter}.
     */
    public class ArchiveSearchViewHolder extends RecyclerView.ViewHolder {
        /**
         * Both layouts use this same holder class, so views missing from the loading layout stay
         * null; title, date and snippet are written without checks in onBindViewHolder, which only
         * does so for regular rows.
         */
        private TextView titleView;
        private TextView dateView;
        private TextView snippetView;
        private AspectImageView thumbView;
        private CardView cardView;

        /**
         * Finds references to the views and sets up callbacks.
         *
         * @param itemView containing the views
         */
        public ArchiveSearchViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.archive_search_title);
            dateView = (TextView) itemView.findViewById(R.id.archive_search_date);
            snippetView = (TextView) itemView.findViewById(R.id.archive_search_snippet_text);
            if (snippetView != null) {
                snippetView.setMaxLines(20);
            }
            thumbView = (AspectImageView) itemView.findViewById(R.id.archive_search_thumb_image);
            if (thumbView != null) {
                thumbView.setAspectRatio(1024, 1420);
            }
            cardView = (CardView) itemView.findViewById(R.id.archive_search_cardview);
            if (cardView != null) {
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition returns NO_POSITION while a layout is pending or
                        // after the item is gone, so such clicks are ignored.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            activity.setSpinnerState(true);
                            // The cast requires every stored hit to be an ArchiveSearchResult; any
                            // other subtype throws ClassCastException here.
                            ArchiveSearchResult result = (ArchiveSearchResult) getResultAt(position);
                            if (result != null) {
                                // The set this hit arrived in, which is narrowed to the same
                                // catalog before being passed on as the page list.
                                SearchResultSet searchResultSet = results.get(result);

                                String customerName = result.getCustomer();
                                int catalogNumber = result.getCatalogNumber();
                                int page = result.getPage();

                                openResultPage(view, customerName, catalogNumber, page, filterSameCatalog(searchResultSet, result));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * @param activity ArchiveSearchActivity
     */
    public ArchiveSearchAdapter(ArchiveSearchActivity activity) {
        this.activity = activity;
    }

    /**
     * Add search result set to the adapters result set.
     *
     * @param resultSet to add
     */
    public void addSearchResultSet(SearchResultSet resultSet) {
        // A null set is ignored. No change notification is sent here; setEndOfListReached is the
        // method that calls notifyDataSetChanged.
        if (resultSet != null) {
            for (SearchResult result : resultSet.getSearchResults()) {
                // A hit already present keeps the set it first arrived in.
                if (!results.containsKey(result)) {
                    results.put(result, resultSet);
                }
            }
        }
    }

    @Override
    public int getItemCount() {

        // Example: 10 results with hasMore true gives 11 rows, the last being the loading row.
        if (hasMore)
            return results.size() + 1;
        else
            return results.size();
    }

    @Override
    public int getItemViewType(int position) {

        // With 10 results and hasMore true, getItemCount is 11, so only position 10 gets type 1.
        if (hasMore && position >= getItemCount() - 1 ) {

            return 1; // Loading... view

        } else {
            return 0; // Regular search result view
        }

    }

    /**
     * @param endReached if end of list is reached
     */
    public void setEndOfListReached(boolean endReached) {
        // The flag is stored inverted: reaching the end removes the loading row, and the full
        // refresh adds or drops that extra row.
        this.hasMore = !endReached;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull ArchiveSearchViewHolder holder, int position) {

        // Glide loads through the application context rather than the activity.
        Context context = Application.getAppContext();
        int viewType = getItemViewType(position);

        // Loading rows (type 1) have nothing to bind.
        if (viewType == 0) {
            // Regular search result view
            ArchiveSearchResult result = (ArchiveSearchResult) getResultAt(position);
            // getResultAt returns null for a position past the stored hits.
            if (result == null) {
                return;
            }

            if (holder.thumbView != null) {
                String thumbUrl = result.getThumb();
                if (thumbUrl != null) {
                    Glide.with(context).load(thumbUrl).into(holder.thumbView);
                } else {
                    // Clears the image so a recycled holder does not keep the previous hit's
                    // thumbnail.
                    holder.thumbView.setImageDrawable(null);
                }
            }
            // The content is parsed as HTML so markup in the snippet shows as styled text.
            holder.snippetView.setText(Html.fromHtml(result.getContent()));
            holder.titleView.setText(result.getTitle());
            VolatileResources vr = Application.getVR();
            // Two values are inserted into archive_search_date_page: the page label built from
            // R.string.page and the page number, and the published value run through
            // DateHelper.convertYYYYMMDD2Format with the archive_search_date pattern.
            holder.dateView.setText(vr.getString(R.string.archive_search_date_page, vr.getString(R.string.page, result.getPage()), DateHelper.convertYYYYMMDD2Format(result.getPublished(), vr.getString(R.string.archive_search_date))));
        }
    }

    @Override
    public ArchiveSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 1 gets the loading layout; the holder constructor leaves any views that layout
        // lacks as null.
        if (viewType == 1) {
            // Loading... view
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.archive_search_loading_more_layout, parent, false);
            return new ArchiveSearchViewHolder(v);
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.archive_search_card_layout, parent, false);
        return new ArchiveSearchViewHolder(v);
    }


    /**
     * Removes all SearchResults from a SearchResultSet, which are not from the same provided
     * Archive (= Customer + Catalog Number)
     *
     * @param searchResultSet SearchResultSet to be filtered
     * @param searchResult    search result
     * @return ArchiveSearchResultSet containing only results from the same Archive
     */
    private ArchiveSearchResultSet filterSameCatalog(SearchResultSet searchResultSet, SearchResult searchResult) {
        // Example: a set holding (A,1), (A,2) and (B,1) as customer and catalog number, filtered
        // for a tap on (A,1), yields only (A,1).
        List<ArchiveSearchResult> list = new ArrayList<>();

        for (SearchResult result : searchResultSet.getSearchResults()) {
            // Customer is compared with equals on the tapped hit, so a null customer on the tapped
            // hit throws NullPointerException.
            if (searchResult.getCatalogNumber() == result.getCatalogNumber() && searchResult.getCustomer().equals(result.getCustomer())) {
                list.add((ArchiveSearchResult) result);
            }
        }

        ArchiveSearchResultSet resultSet = new ArchiveSearchResultSet(0, list.size(), list);
        // Carries over the query of the original set.
        resultSet.setQuery(searchResultSet.getQuery());

        return resultSet;
    }

    /**
     * Get the SearchResult specified by the view index. The indexing follows
     * the entries in the internal LinkedHashMap.
     *
     * @param index the position of the view
     * @return the search result or {@code null} if index is out of range
     */
    private SearchResult getResultAt(int index) {
        // Linear walk over the keys, so each bind and each click costs time proportional to the
        // position. Example: index 2 returns the third key added, and an index equal to the size
        // returns null.
        int i = 0;
        for (SearchResult r : results.keySet()) {
            if (i == index) {
                return r;
            }
            ++i;
        }
        return null;
    }


    /**
     * Opens a result page with the result list: directly in SpreadActivity if the
     * publication is on the device, otherwise through authentication or login.
     *
     * @param v                 View
     * @param customerName      customer
     * @param catalogNumber     catalog number
     * @param page              page to open
     * @param archiveResultSet  archive result set
     */
    private void openResultPage(View v, String customerName, int catalogNumber, int page, SearchResultSet archiveResultSet) {

        // check if publication is already present on device
        Catalog catalog = DatabaseHelper.getDatabaseHelper().getCatalog(customerName, catalogNumber);
        // Counts as downloaded only if the catalog is in the database and all of its files exist.
        boolean isPublicationDownloaded = catalog != null ? catalog.checkAllFilesExist() : false;

        if (!isPublicationDownloaded) {

            // On the success path the spinner stays on and is left to the authentication or login
            // step. It is turned off on the empty-record and error paths.
            activity.kioskRepository.getSingleProvisional(customerName, catalogNumber)
                    .filter(provisional -> {
                        boolean isEmpty = provisional.getProvisionalItems().isEmpty();
                        if (isEmpty) {
                            String errorMessage = ResourcesUtilities.getStringWithDefaultPublicationTerm(R.string.publication_not_found);
                            String upperCaseErrorMessage = StringHelper.upperCaseFirstLetter(errorMessage);
                            activity.runOnUiThread(() -> {
                                Toast.makeText(activity, upperCaseErrorMessage, Toast.LENGTH_SHORT).show();
                                activity.setSpinnerState(false);
                            });
                        }
                        // An empty record is dropped here, so the success handler only runs with
                        // at least one provisional item and get(0) below always has an item.
                        return !isEmpty;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(activity.bindToLifecycle())
                    .subscribe(provisional -> {
                        ProvisionalKt.ProvisionalItem provisionalItem = provisional.getProvisionalItems().get(0);
                        ArchiveSearchAdapterAuthenticate.Companion.authenticateOrOpenLogin(activity, customerName, catalogNumber, provisionalItem, page, archiveResultSet);
                    }, throwable -> {
                        activity.setSpinnerState(false);
                        L.e(TAG, throwable.getMessage(), throwable);
                    });
        } else {
            // Downloaded path: the reader opens on the requested page with the narrowed result
            // set, and the spinner is reset right after the start call.
            Catalog c = catalog;
            SpreadActivity.startSpreadOnPage(activity, c, page, archiveResultSet);
            activity.setSpinnerState(false);
        }
    }

}
