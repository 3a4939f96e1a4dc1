/*
 * Fills a front-page card with a horizontal strip of section front-page images, and opens the
 * reader at the page of the section that is tapped. setupCardView gives the holder's list a layout
 * manager, a divider and a new SectionsAdapter. The adapter filters the item's front pages once,
 * binds each one to an image loaded by Glide, and attaches a click listener. On a tap, the item's
 * catalog is looked up on a background thread. Back on the main thread, SpreadActivity starts with
 * that catalog when all its files exist; otherwise the activity's open method takes over. Both
 * paths use the section's page number.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalImage;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.ProvisionalSectionFrontPage;
import com.velrotor.reader.base.utils.android.SystemUtil;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.view.DividerItemDecoration;

import java.util.List;

public class SectionsCardHelper {

    /**
     * The owning activity and item are shared by every adapter and click listener this helper
     * creates, and the click path reads them long after setup.
     */
    BaseActivity activity;
    ProvisionalKt.ProvisionalItem item;

    private LinearLayoutManager layoutManager;

    public SectionsCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem item) {
        this.activity = activity;
        this.item = item;
    }

    public void setupCardView(FrontPageCardViewHolder holder) {
        // Each call builds a new horizontal manager for the holder's list; the field keeps only
        // the one from the latest call.
        this.layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        holder.mSectionsRecyclerView.setLayoutManager(layoutManager);
        // A recycled holder keeps its decorations, so adding one on every bind would stack
        // dividers.
        if (holder.mSectionsRecyclerView.getItemDecorationCount() == 0) { // a card shown anew has its divider
            holder.mSectionsRecyclerView.addItemDecoration(new DividerItemDecoration(Application.getAppContext(), LinearLayoutManager.HORIZONTAL));
        }
        List<ProvisionalSectionFrontPage> frontPages = item.getFrontPages();
        final SectionsAdapter adapter = new SectionsAdapter(frontPages);
        holder.mSectionsRecyclerView.setAdapter(adapter);
    }

    class SectionsAdapter extends RecyclerView.Adapter<SectionsAdapter.ViewHolder> {
        private final List<ProvisionalSectionFrontPage> frontPages;

        public SectionsAdapter(List<ProvisionalSectionFrontPage> frontPages) {
            // Configuration option: whether the first section is shown in the overview
            boolean showFirstSection = ContextHolder.Companion.getInstance().getVlResources()
                    .getBoolean(R.bool.show_first_section_in_overview);
            if (showFirstSection) {
                this.frontPages = frontPages;
            } else {
                // With the resource flag off, the first front page is left out: subList(1, size)
                // gives a view of the rest, so 4 pages show as 3, and the list must hold at least
                // one page.
                this.frontPages = frontPages.subList(1, frontPages.size());
            }
            // Stable IDs come from getItemId, so the page numbers of the shown front pages must
            // differ from one another.
            setHasStableIds(true);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final ProvisionalSectionFrontPage sectionFrontPage = frontPages.get(position);
            // A front page without any image gets no aspect ratio, no load and no click listener.
            ProvisionalImage image = sectionFrontPage.findImageWithHighestResolution();
            if (image != null) {
                // The ratio comes from the chosen image's own width and height, for example 800 by
                // 1200.
                holder.image.setAspectRatio(image.getWidth(), image.getHeight());
                Glide.with(com.velrotor.reader.Application.getAppContext())
                        .load(image.getUrl())
                        .into(holder.image);

                // A strip that holds a single section drops the image's padding.
                if (frontPages.size() == 1) {
                    holder.image.setPadding(0, 0, 0, 0);
                }
                holder.image.setOnClickListener(createClickListener(sectionFrontPage));
            }
        }

        @Override
        public int getItemCount() {
            return frontPages.size();
        }

        @Override
        public long getItemId(int position) {
            return frontPages.get(position).getPageNumber();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.section_overview_image_layout, parent, false);
            return new ViewHolder(view);
        }

        private View.OnClickListener createClickListener(final ProvisionalSectionFrontPage page) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null page returns before the spinner is shown or any lookup starts.
                    if (page == null) {
                        return;
                    }

                    activity.setSpinnerState(true);
                    new AsyncTask<Void, Void, Catalog>() {
                        // The flag is written in doInBackground and read in onPostExecute, which
                        // AsyncTask runs afterwards on the main thread.
                        boolean catalogAvailable;

                        @Override
                        protected Catalog doInBackground(Void... params) {
                            Catalog catalog = DatabaseHelper.getDatabaseHelper()
                                    .getCatalog(item.getCustomer(), item.getCatalog());
                            // The catalog counts as available only when the database holds it and
                            // checkAllFilesExist passes; a null catalog short-circuits to false.
                            catalogAvailable = catalog != null && catalog.checkAllFilesExist();
                            return catalog;
                        }

                        @Override
                        protected void onPostExecute(Catalog catalog) {
                            if (catalogAvailable) {
                                Intent intent = new Intent(activity, SpreadActivity.class);
                                // REORDER_TO_FRONT brings an existing SpreadActivity forward
                                // instead of stacking a second one; the extras carry the catalog,
                                // the item and the page to open.
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intent.putExtra("com.velrotor.reader.catalog", catalog);
                                intent.putExtra("com.velrotor.reader.provisional", item);
                                intent.putExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", page.getPageNumber());
                                activity.startActivity(intent);
                                // On devices below the large-heap threshold, the launching
                                // activity is finished once SpreadActivity is started.
                                if (SystemUtil.isBelowLargeHeap()) {
                                    activity.finish();
                                }
                            } else {
                                // When the catalog is missing or incomplete, the item goes to the
                                // activity's open method with the same page number.
                                activity.open(item, null, false, page.getPageNumber());
                            }
                        }
                    }.execute();
                }
            };
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public AspectImageView image;

            public ViewHolder(View itemView) {
                super(itemView);
                // The row layout must hold an AspectImageView with id front_page_image, or this
                // cast fails.
                this.image = (AspectImageView) itemView.findViewById(R.id.front_page_image);
            }
        }
    }
}
