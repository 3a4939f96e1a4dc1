package com.velrotor.reader.ui.librarycontent;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.DownloadInfo;
import com.velrotor.reader.base.model.Image;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.ui.LibraryActivity;
import com.velrotor.reader.ui.LibraryCoverImageCardHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for Library Item Adapter
 */
public class LibraryItemAdapter extends RecyclerView.Adapter<LibraryViewHolder> {
    /**
     * Keyed by catalog database ID. An empty or null map makes every row use the front page
     * layout.
     */
    protected final HashMap<Long,TopStoryCoverData> mListOfTopStories;
    protected final List<Catalog> mListOfCatalogs;
    protected LibraryCallBackInterface mCallBack;
    protected Storage mStorage;
    private boolean deletingMode;
    /**
     * Holds adapter positions, not catalog ids. Every selection check and the overlay read this
     * list, so it must be kept free of duplicates.
     */
    protected ArrayList<Integer> mItemPositionsToDelete = new ArrayList<>();
    private final AuthenticateManager authenticateManager;

    /**
     * Click Listener for communication back to the Activity
     */
    public interface LibraryCallBackInterface {
        /**
         * Click Listener on the top story overlay that opens the article
         *
         * @param catalog
         * @param article
         */
        void openArticle(Catalog catalog, String article);

        /**
         * Click Listener on the Image overlay that opens the catalog with a transition
         *
         * @param catalog
         * @param view
         */
        void openSpreadWithTransition(Catalog catalog, ImageView view);

        /**
         * Passes the list of Catalogs selected to delete
         *
         * @param listOfItemsToDelete
         */
        void deleteListOfSelectedCatalogs(ArrayList<Catalog> listOfItemsToDelete);

        /**
         * A callback method when there are no items selected to delete.
         */
        void onNoItemsSelectedToDelete();

        void setStateOfLibrary(LibraryActivity.StateOfLibrary lockedDeleting);
    }

    /**
     * Constructor for Library Item Adapter
     *
     * @param listOfCatalogs
     * @param listOfTopStories
     */
    public LibraryItemAdapter(List<Catalog> listOfCatalogs, HashMap<Long, TopStoryCoverData> listOfTopStories, ArrayList<Integer> listOfPositionsToRestoreDeletingState, AuthenticateManager authenticateManager) {
      this.mListOfCatalogs = listOfCatalogs;
      this.mListOfTopStories = listOfTopStories;
      this.mStorage = Storage.getInstance();
      // The caller's list is adopted as is, and any entries restore the deleting state. The
      // argument must not be null.
      this.mItemPositionsToDelete = listOfPositionsToRestoreDeletingState;
      this.deletingMode = listOfPositionsToRestoreDeletingState.size() > 0;
      this.authenticateManager = authenticateManager;
      // Stable ids rely on getItemId staying the same for a catalog across data changes.
      this.setHasStableIds(true);
    }

  private void setupToggleDownloadClick(final LibraryViewHolder holder, final Catalog catalog) {
    holder.mToggleDownloadButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LibraryItemPauseResumeHandler.Companion.toggleDownload(holder, catalog, authenticateManager);
      }
    });
  }

  /**
     * Removes the selected catalogs and passes them to the callback
     */
    public void deleteSelectedCatalogs() {
        ArrayList<Catalog> listOfItemsToDelete = new ArrayList<>();
        // Positions are sorted ascending and removed from the end, so each removal leaves the
        // remaining lower positions valid. Example: [5, 2] sorts to [2, 5]; removing 5 first keeps
        // index 2 pointing at the same catalog.
        Collections.sort(mItemPositionsToDelete);
        for (int i = mItemPositionsToDelete.size() - 1 ; i >= 0; i--) {
            int j = mItemPositionsToDelete.get(i);
            listOfItemsToDelete.add(mListOfCatalogs.remove(j));
            notifyItemRemoved(j);
        }
        // setCallbackListener must have been called before this, since the callback is used
        // without a null check.
        mCallBack.deleteListOfSelectedCatalogs(listOfItemsToDelete);
        // A fresh list is used, so a list handed out earlier by
        // getListOfPositionsToRestoreDeletingState keeps the old positions.
        mItemPositionsToDelete = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return mListOfCatalogs.size();
    }

    @Override
    public long getItemId(int position) {
        Catalog item = mListOfCatalogs.get(position);
        // Mixes the catalog number with the customer, so the same catalog number under two
        // customers yields different ids. getCustomer must not be null.
        return item.getCatalog() * 31 + item.getCustomer().hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 front page, 2 portrait overlay cover, or 3 top/bottom cover. These values must
        // match onCreateViewHolder.
        if (mListOfTopStories == null || mListOfTopStories.size() == 0) {
            return 1;
        } else {
            Catalog catalog = mListOfCatalogs.get(position);
            TopStoryCoverData topStory = mListOfTopStories.get(catalog.getDatabaseID());
            if (topStory == null) {
                return 1;   //Front page with frontpage image
            } else {
                Image topStoryImage = topStory.getImage();
                // Portrait means more than 1.2 times taller than wide. Example: at width 1000, a
                // height of 1201 gives 2, while a height of 1200 gives 3.
                if (topStoryImage.getHeight() > (topStoryImage.getWidth() * 1.2f)) {
                    return 2;   //Top cover with a overlay imagecard, portrait
                } else {
                    return 3;   //Top cover with top/bottom imagecard
                }
            }
        }
    }

    /**
     * An accessor that returns the current list that keeps track of
     * items that are going to be deleted.
     * TODO: Move to viewmodel
     *
     * @return ArrayList<Integer>
     */
    public ArrayList<Integer> getListOfPositionsToRestoreDeletingState() {
        return mItemPositionsToDelete;
    }

    /**
     * A method that adds (or removes) an overlay on top of en
     * Library item when it's marked to be removed or not.
     * Also adds a checkmark to the frontpage cover for easier indication.
     *
     * @param holder
     */
    protected void handleToDeleteOverlay(LibraryViewHolder holder) {
        // Selection is matched on the holder's current adapter position, the same key
        // toggleItemSelection stores.
        if (mItemPositionsToDelete.contains(holder.getAdapterPosition())) {
            holder.mOverlayForDeleting.setForeground(new ColorDrawable(Application.getVR().getColor(R.color.light_grey_transparent)));
            holder.mCheckMarkImageView.setVisibility(View.VISIBLE);
        } else {
            holder.mOverlayForDeleting.setForeground(null);
            holder.mCheckMarkImageView.setVisibility(View.GONE);
        }
    }

    /**
     * A method that restores items to "normal".
     */
    public void resetAllViewItemsToNormalState() {
        // The list is swapped out before notifying. Rebinds run handleToDeleteOverlay, which must
        // already see an empty selection to clear every overlay.
        ArrayList<Integer> listOfPositionsSelectedToDelete = mItemPositionsToDelete;
        mItemPositionsToDelete = new ArrayList<>();
        for (Integer positionOfDeletedCatalog : listOfPositionsSelectedToDelete) {
            notifyItemChanged(positionOfDeletedCatalog);
        }
    }

    /**
     * A method that selects all current catalogs, except for catalogs where AutoDeletePrevention is set to true
     */
    public void selectAllItems() {
        for (int i = 0; i < mListOfCatalogs.size(); i++) {
            // Skips positions already selected, which would create duplicates, and catalogs locked
            // against auto delete.
            if(!mItemPositionsToDelete.contains(i) && !mListOfCatalogs.get(i).getAutoDeletePrevention()) {
                mItemPositionsToDelete.add(i);
                notifyItemChanged(i);
            }
        }
    }

    public void setCallbackListener(LibraryCallBackInterface callBack) {
        mCallBack = callBack;
    }

    /**
     * Only leaving deleting mode touches the views, by clearing all selections. Entering it
     * changes no row.
     */
    public void setDeletingMode(boolean deletingMode) {
        this.deletingMode = deletingMode;
        if (!deletingMode) {
            resetAllViewItemsToNormalState();
        }
    }

    /**
     * A method to set the correct states to the correctly
     * displayed buttons when holding Library in the deleting state.
     * For cases where we cancel a download to hide the button or
     * delete a downloaded item as first background also fires a state check.
     *
     * @param holder   ViewHolder
     * @param catalog  Catalog
     */
    public void setupDownloadButtons(final LibraryViewHolder holder, final Catalog catalog) {

        // Download information from the DownloadManager
        DownloadInfo downloadInfo = new DownloadManager().getDownloadInfo(catalog.getCustomer(), catalog.getCatalog());

        // Without download info, only the toggle click is wired and the progress bar stays hidden.
        if (downloadInfo != null) {
            // check if the state is DOWNLOADING (192), else it is PAUSED
            holder.mIsDownloading = downloadInfo.mStatus == DownloadInfo.STATUS_RUNNING;

            // check if the state is different from success (200)
            if (downloadInfo.mStatus != DownloadInfo.STATUS_SUCCESS) {
                // Backup to ensure progressbar status is correct if onViewRecycled was canceling async tasks in progress
                holder.mDownloadStatusLoadTask = new AsyncTask<Void, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... params) {
                        // Check every page in the current catalog, looking for pages that are not yet downloaded
                        return catalog.getUndownloadedPages().size();
                    }

                    @Override
                    protected void onPostExecute(Integer numberOfUndownloadedPages) {
                        // Check if task was canceled or if the current holder is not the same one that started the async
                        if (!isCancelled() && holder.mCatalog == catalog.getCatalog()) {
                            if (numberOfUndownloadedPages > 0) {
                                // Shows downloaded pages over total. Example: 20 pages with 5
                                // still missing shows 15 of 20.
                                updateDownloadProgress(holder, catalog.getPages() - numberOfUndownloadedPages, catalog.getPages());
                                setProgressBarVisible(holder, true);
                                holder.setupDownloadButton();
                            }
                        }
                    }
                };
                // Status tasks run one at a time on the serial executor, unlike thumbnail loads.
                holder.mDownloadStatusLoadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }
        setupToggleDownloadClick(holder, catalog);
    }

    /**
     * A method that's always called when an item is selected
     * either from a short press or a long press. This sets
     * the Delete button state.
     */
    public void toggleDeletingModeActive(boolean isLockedForDeletion) {
        // Deleting mode is always set here. Only the library state passed to the callback depends
        // on the lock flag.
        deletingMode = true;
        mCallBack.setStateOfLibrary(isLockedForDeletion ? LibraryActivity.StateOfLibrary.LOCKED_DELETING : LibraryActivity.StateOfLibrary.DELETING);
    }

    void setupDeletingLongClick(final LibraryViewHolder holder) {
        //Clicking inside the matching LibraryItem to toggle deletion
        holder.mFrontPageFeedbackOverlay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Outside deleting mode, a long press enters it and selects this item. Inside
                // deleting mode, it does nothing.
                if (!deletingMode) { // only in view deleting state, not in delete state
                    //Enter Delete mode
                    toggleDeletingModeActive(false);

                    //Add item to Delete, because we come from a long press
                    toggleItemSelection(holder);
                }
                // Returning true consumes the long press, so the click listener on the same
                // overlay does not also fire.
                return true;
            }
        });
    }

    @Override
    public void onBindViewHolder(final LibraryViewHolder holder, int position) {
        final Catalog catalog = mListOfCatalogs.get(position);

        holder.mCustomer = catalog.getCustomer();
        holder.mCatalog = catalog.getCatalog();

        // In case the progressbar visibility in the holder was incorrectly setup, fix it here with correct visibility
        setProgressBarVisible(holder, false);

        setupDownloadButtons(holder, catalog);

        // An auto_delete preference of "0" hides the lock toggle; any other value shows it with
        // the current state.
        if (!"0".equals(ReaderPreferenceUtilities.getPreferencesString("auto_delete", Application.getVR().getString(R.string.auto_delete_default_value)))) {
            holder.mAutoDeletePrevention.setVisibility(View.VISIBLE);
            updateAutoDeleteIcon(holder, catalog);
        } else {
            holder.mAutoDeletePrevention.setVisibility(View.GONE);
        }

        //If read progress bar, update it
        if (holder.mReadProgressBar != null) {
            holder.mReadProgressBar.setMax(catalog.getPages());
            int lastReadPage = catalog.getBookmark(Catalog.Bookmark.Page);
            // Bookmarks of zero or below leave the progress value unchanged.
            if (lastReadPage > 0) {
                holder.mReadProgressBar.setProgress(lastReadPage);
            }
        }

        // Show date and title
        holder.mTitle.setText(catalog.getNameOfCatalog());
        holder.mDate.setText(DateHelper.convertYYYYMMDD2Format(catalog.getPublished(), Application.getVR().getString(R.string.library_date)));

        setupDeletingLongClick(holder);
        setupAutoDeleteClick(holder, catalog);
        handleToDeleteOverlay(holder);
        // The holder class follows the view type: front page holders for type 1, cover holders for
        // types 2 and 3.
        if (holder instanceof LibraryFrontPageViewHolder) {
            final LibraryFrontPageViewHolder frontPageHolder = (LibraryFrontPageViewHolder) holder;

            loadFrontPageThumbnail(frontPageHolder, catalog);

            frontPageHolder.mFrontPageFeedbackOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!deletingMode) {
                        mCallBack.openSpreadWithTransition(catalog, frontPageHolder.frontPageImage);
                    } else {
                        toggleItemSelection(frontPageHolder);
                    }
                }
            });
        } else if (holder instanceof LibraryCoverImageViewHolder) {
            final LibraryCoverImageViewHolder coverHolder = (LibraryCoverImageViewHolder) holder;
            LibraryCoverImageCardHelper helper = new LibraryCoverImageCardHelper(catalog);
            TopStoryCoverData data = mListOfTopStories.get(catalog.getDatabaseID());
            helper.setupCoverImageCardView(data, coverHolder);
            coverHolder.mFrontPageFeedbackOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  if (!deletingMode) {
                        // With no top story data, a tap outside deleting mode does nothing.
                        if (data != null) {
                          mCallBack.openArticle(catalog, data.getRefId());
                        }
                    } else {
                        toggleItemSelection(holder);
                    }
                }
            });
            //Only the top/bottom coverImage has a click listner for itself
            if (coverHolder.mCoverImage != null) {
                coverHolder.mCoverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!deletingMode) {
                            mCallBack.openSpreadWithTransition(catalog, coverHolder.mCoverImage);
                        } else {
                            toggleItemSelection(holder);
                        }
                    }
                });
                // Unlike the overlay long press, this one selects or deselects the item even when
                // deleting mode is already on.
                coverHolder.mCoverImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!deletingMode) {
                            toggleDeletingModeActive(false);
                        }
                        toggleItemSelection(holder);

                        return true;
                    }
                });
            }
        }
    }

    @Override
    public LibraryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These view type numbers come from getItemViewType; any other value falls through to the
        // front page layout.
        if (viewType == 2) {        //Cover image with overlay
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_cover_image_overlay_cardview, parent, false);
            return new LibraryCoverImageViewHolder(itemView);
        } else if (viewType == 3) { //Cover image with top/bottom layout
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_cover_image_top_bottom_cardview, parent, false);
            return new LibraryCoverImageViewHolder(itemView);
        }
        //Default
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_front_page_cardview, parent, false);
        return new LibraryFrontPageViewHolder(itemView);
    }

    @Override
    public void onViewRecycled(LibraryViewHolder holder) {
        // Cancels async tasks
        if (holder.mImageLoadTask != null && holder.mImageLoadTask.getStatus() != AsyncTask.Status.FINISHED && !holder.mImageLoadTask.isCancelled()) {
            holder.mImageLoadTask.cancel(false);
        }
        if (holder.mDownloadStatusLoadTask != null && holder.mDownloadStatusLoadTask.getStatus() != AsyncTask.Status.FINISHED && !holder.mDownloadStatusLoadTask.isCancelled()) {
            holder.mDownloadStatusLoadTask.cancel(false);
        }
    }

    void updateAutoDeleteIcon(LibraryViewHolder holder, Catalog catalog) {
        boolean on = catalog.getAutoDeletePrevention();
        holder.mAutoDeletePrevention.setImageResource(on ? R.drawable.ic_lock_white_24dp : R.drawable.ic_lock_open_white_24dp);
        // Fix icon color
        UIHelper.paintDrawableWithAccentColor(holder.mAutoDeletePrevention.getDrawable());

    }

    private void updateDownloadProgress(LibraryViewHolder holder, int value, int max) {
        holder.mDownloadProgressBar.setMax(max);
        holder.mDownloadProgressBar.setProgress(value);
    }

    private void setProgressBarVisible(LibraryViewHolder holder, boolean visible) {
        holder.mProgressBarContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void loadFrontPageThumbnail(final LibraryFrontPageViewHolder holder, final Catalog catalog) {
        // The aspect ratio and placeholder are set first, so the cell has its final size and no
        // old image while the thumbnail loads.
        holder.frontPageImage.setAspectRatio(catalog.getWidth(), catalog.getHeight());
        holder.frontPageImage.setImageResource(R.drawable.card_front_page_placeholder);
        holder.mImageLoadTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String pathToFrontPageImage = null;
                // A task cancelled before it starts returns null without touching storage.
                if (!isCancelled()) {
                    String imageFileName = catalog.getThumbnailForPage(1);
                    pathToFrontPageImage = Application.getVR().getString(R.string.file_absolute_path, mStorage.getFile(imageFileName).getAbsolutePath());
                }
                return pathToFrontPageImage;
            }

            @Override
            protected void onPostExecute(String path) {
                // Check if task was canceled or if the current holder is not the same one that started the async
                if (!isCancelled() && holder.mCatalog == catalog.getCatalog()) {
                    Glide.with(Application.getAppContext()).load(path).transition(new DrawableTransitionOptions().crossFade(400)).into(holder.frontPageImage);
                }
            }
        };
        // Thumbnails load in parallel on the thread pool, while download status tasks run
        // serially.
        holder.mImageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void toggleItemSelection(LibraryViewHolder holder) {
        if (!mItemPositionsToDelete.contains(holder.getAdapterPosition())) {
            //Not already selected to delete, so add
            mItemPositionsToDelete.add(holder.getAdapterPosition());
        } else {
            // Casting to Integer removes the value, not the element at that index. Example: with
            // [3], remove(3) as an int would throw IndexOutOfBoundsException.
            mItemPositionsToDelete.remove((Integer) holder.getAdapterPosition());
        }
        //Set the correct checkmark, using check of selection
        handleToDeleteOverlay(holder);

        // Deselecting the last item leaves deleting mode through the callback and clears every
        // overlay.
        if (mItemPositionsToDelete.size() == 0) {
            // The list is empty, so lets reset our view.
            mCallBack.onNoItemsSelectedToDelete();
            resetAllViewItemsToNormalState();
        }
    }

    void setupAutoDeleteClick(final LibraryViewHolder holder, final Catalog catalog) {

        holder.mAutoDeletePrevention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The flag is flipped first so the background write stores the new value. The icon
                // only changes once the write reports success.
                catalog.setAutoDeletePrevention(!catalog.getAutoDeletePrevention());

                new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        DatabaseHelper db = DatabaseHelper.getDatabaseHelper();
                        return db.updateCatalogPreventAutoDeleteState(catalog);
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);

                        if (result) { // Update the locked button state if value changed correctly in database
                            updateAutoDeleteIcon(holder, catalog);

                            // Only turning the lock on shows the toast.
                            if(catalog.getAutoDeletePrevention()){
                                // Warn user of the action
                                int stringId = R.string.autoDeletePrevented;
                                Toast.makeText(view.getContext(), stringId, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Extended ViewHolder that matches library_front_page_cardview
     */
    public static class LibraryFrontPageViewHolder extends LibraryViewHolder {
        AspectImageView frontPageImage;

        public LibraryFrontPageViewHolder(View v) {
            super(v);
            frontPageImage = (AspectImageView) v.findViewById(R.id.library_item_frontpage);
        }
    }

    /**
     * Extended ViewHolder for the cover image card layouts
     */
    public static class LibraryCoverImageViewHolder extends LibraryViewHolder {
        public final ImageView mImage;
        public final TextView mHeadline;
        /**
         * Checked for null before use in onBindViewHolder; only the top/bottom layout gives it a
         * click handler there.
         */
        public final AspectImageView mCoverImage;

        public LibraryCoverImageViewHolder(View v) {
            super(v);
            mImage = (ImageView) v.findViewById(R.id.image);
            mHeadline = (TextView) v.findViewById(R.id.headline);
            mCoverImage = (AspectImageView) v.findViewById(R.id.front_page_image);
        }
    }
}
