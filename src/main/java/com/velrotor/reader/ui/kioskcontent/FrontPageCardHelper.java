/*
 * Binds a front-page cover card and routes clicks on it. setupCardView sets the cover's aspect
 * ratio, title and date, and loads the cover with Glide at high priority for today's or tomorrow's
 * issues. It also shows the new badge and attaches a cover listener and an articles listener. A
 * cover click either opens a title grid or looks the catalog up in the database on a background
 * task. Depending on the result it opens the downloaded spread, offers a newer version, offers to
 * replace older catalogs, or asks the activity to open the item. The articles button runs the same
 * lookup and opens the article list when the catalog is present, and after deleting or replacing a
 * catalog the cover listener calls its own onClick again to carry on from the new state.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalImage;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.ProvisionalReplace;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.base.utils.android.SystemUtil;
import com.velrotor.reader.ui.ArticlesActivity;
import com.velrotor.reader.ui.GridActivity;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.view.images.GlideHelper;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class FrontPageCardHelper {

    /**
     * The base activity.
     */
    private BaseActivity activity;

    /**
     * The provisional item containing the magazine data.
     */
    private ProvisionalKt.ProvisionalItem provisionalItem;

    /**
     * The constructor.
     *
     * @param activity         The base activity.
     * @param provisionalItem  The provisional item.
     */
    public FrontPageCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem provisionalItem) {
        this.activity = activity;
        this.provisionalItem = provisionalItem;
    }

    /**
     * quickButtonArticles only decides whether the articles button is visible, and the listener is
     * attached either way. The item's publication date must not be null, since equals is called on
     * it below.
     */
    public void setupCardView(final FrontPageCardViewHolder holder, boolean quickButtonArticles) {
        ProvisionalImage frontPage = provisionalItem.getLargestFrontPage();
        // Without a front page image the view keeps whatever aspect ratio it already had.
        if (frontPage != null) {
            holder.mFrontPageImage.setAspectRatio(
                    frontPage.getWidth(),
                    frontPage.getHeight()
            );
        }

        // Various Date and Text settings
        if (holder.mFrontPageText != null)
            holder.mFrontPageText.setText(provisionalItem.getTitleWithNoDate());
        if (holder.mFrontPageDate != null) {
            // The publication date is converted by DateHelper into the cover_card_date format.
            holder.mFrontPageDate.setText(DateHelper.convertYYYYMMDD2Format(provisionalItem.getPublicationDate(),
                    Application.getVR().getString(R.string.cover_card_date)));
            // hide if "back issue" (inside title)
            holder.mFrontPageDate.setVisibility(provisionalItem.isFromTitles() ? View.GONE : View.VISIBLE);
        }

        // Should covers load fast?
        boolean loadFast = provisionalItem.getPublicationDate().equals(DateHelper.getTodaysDate())
                || provisionalItem.getPublicationDate().equals(DateHelper.getTomorrowsDate());

        // Load the front page using Glide.
        Glide.with(Application.getAppContext())
                .load(provisionalItem.getCoverImageUrl())
                .apply((new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .error(R.drawable.card_front_page_placeholder))
                        .priority(loadFast ? Priority.HIGH : Priority.NORMAL))
                .transition(new DrawableTransitionOptions().crossFade(400))
                .listener(GlideHelper.getExceptionLoggerListener())
                .into(holder.mFrontPageImage);

        // Show the new badge for new issues (if enabled) or for issues that can replace an existing catalog.
        if ((provisionalItem.getShowNewBadge() && ContextHolder.Companion.getInstance().appResources.getBoolean(R.bool.use_new_badge_on_first_provisional))
                || ( provisionalItem.getCanThisReplaceAnExistingCatalog())) {
            // The badge shows when the item is flagged new and the app resource allows badges, or
            // whenever the item can replace an existing catalog, whatever the resource says.
            holder.mNewBadgeView.setVisibility(View.VISIBLE);
        } else {
            holder.mNewBadgeView.setVisibility(View.GONE);
        }
        // Set a click listener on the front page.
        holder.mFrontPageCardView.setOnClickListener(new CoverClickListener(activity, provisionalItem, holder.mNewBadgeView));
        // Setup Quick Button for Articles
        if (holder.mQuickButtonArticles!=null) {
            // The listener is set even when the button is hidden on the next line.
            holder.mQuickButtonArticles.setOnClickListener(new ArticlesClickListener(activity, provisionalItem));
            holder.mQuickButtonArticles.setVisibility(quickButtonArticles?View.VISIBLE:View.GONE);
        }
    }

    /**
     * Opens the article list when the catalog is present, and otherwise hands the item to the
     * activity's open flow.
     */
    private static class ArticlesClickListener implements View.OnClickListener {
        private BaseActivity activity;
        private ProvisionalKt.ProvisionalItem provisionalItem;

        public ArticlesClickListener(BaseActivity activity, ProvisionalKt.ProvisionalItem provisionalItem) {
            this.activity = activity;
            this.provisionalItem = provisionalItem;
        }

        @Override
        public void onClick(View view) {
            // The spinner is turned off here only on the article path; the open path does not
            // reset it.
            activity.setSpinnerState(true);
            AsyncTask<Void, Void, Catalog> loadTask = new AsyncTask<Void, Void, Catalog>() {

                // Written in doInBackground and read in onPostExecute. AsyncTask runs those in
                // order and makes the value visible to the main thread.
                public boolean catalogExists;

                @Override
                protected Catalog doInBackground(Void... params) {
                    Catalog catalog = DatabaseHelper.getDatabaseHelper().getCatalog(provisionalItem.getCustomer(), provisionalItem.getCatalog());
                    // The catalog counts as present only if the row exists and checkAllFilesExist
                    // returns true; otherwise the else branch opens the item.
                    catalogExists = catalog != null && catalog.checkAllFilesExist();
                    return catalog;
                }

                @Override
                protected void onPostExecute(Catalog catalog) {
                    if (catalogExists) {
                        Intent intent = new Intent(activity, ArticlesActivity.class);
                        intent.putExtra("extra_customer", catalog.getCustomer());
                        intent.putExtra("extra_catalog_id", catalog.getCatalog());
                        activity.startActivityForResult(intent, KioskActivity.RC_VIEW_ARTICLE);
                        activity.setSpinnerState(false);
                    } else {
                        activity.open(provisionalItem, "", false, 0);
                    }
                }
            };
            loadTask.execute();
        }
    }

    /**
     * Keeps the card's item and badge view so the prompts can update the badge and run onClick
     * again after a catalog changes.
     */
    public static class CoverClickListener implements View.OnClickListener {

        private final BaseActivity activity;
        private final ProvisionalKt.ProvisionalItem provisionalItem;
        private final View newBadgeView;

        /**
         * The constructor.
         *
         * @param activity Reference to activity hosting the card.
         * @param item Reference to provisional item.
         */
        public CoverClickListener(BaseActivity activity, ProvisionalKt.ProvisionalItem item, View newBadgeView) {
            provisionalItem = item;
            this.activity = activity;
            this.newBadgeView = newBadgeView;
        }

        /**
         * Deletes the catalog on a background thread. On success it calls onClick again, which
         * repeats the lookup against the changed state; on failure it shows a toast naming the
         * catalog.
         */
        protected void executeDeleteCatalogTask(final Catalog catalog) {
            AsyncTask<Void, Void, Boolean> deleteCatalogTask = new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... voids) {
                    return new DownloadManager().deleteDownload(catalog);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        // Passing null is harmless because onClick never reads its view argument.
                        onClick(null);
                    } else {
                        Toast.makeText(activity, Application.getVR().getString(R.string.error_deleting_catalog, catalog.getFormattedTitle()), Toast.LENGTH_SHORT).show();
                    }
                }
            };
            deleteCatalogTask.execute();
        }

        @NonNull
        protected AsyncTask<Void, Void, Catalog> getLoadCatalogTask() {
            // A new task is returned on each call because an AsyncTask can execute only once.
            return new AsyncTask<Void, Void, Catalog>() {

                public boolean catalogExists;

                @Override
                protected Catalog doInBackground(Void... params) {
                    Catalog catalog = DatabaseHelper.getDatabaseHelper().getCatalog(provisionalItem.getCustomer(), provisionalItem.getCatalog());
                    catalogExists = catalog != null && catalog.checkAllFilesExist();
                    return catalog;
                }

                @Override
                protected void onPreExecute() {
                    // Runs on the main thread before the background lookup, so the spinner shows
                    // while the database is read.
                    activity.setSpinnerState(true);
                }

                @Override
                protected void onPostExecute(Catalog catalog) {
                    if (catalogExists) {
                        // A catalog is opened straight at page 0 when it is current or the prompt
                        // resource is off. It counts as outdated only as isCatalogOutdated
                        // defines.
                        if (Application.getVR().getBoolean(R.bool.use_new_version_download_prompt) && isCatalogOutdated(catalog)) {
                            showNewVersionDownloadPrompt(catalog);
                        } else {
                            SpreadActivity.startSpreadOnPage(activity, catalog, provisionalItem, 0, KioskActivity.RC_VIEW_SPREAD);
                            if (SystemUtil.isBelowLargeHeap()) {
                                activity.finish();
                            }
                            activity.setSpinnerState(false);
                        }
                    } else if (provisionalItem.getCanThisReplaceAnExistingCatalog()) {
                        // Reached only when the catalog is missing or incomplete and the item can
                        // replace an older catalog.
                        showReplaceCatalogPrompt();
                    } else {
                        // Any other missing or incomplete catalog goes to the activity's open
                        // flow.
                        activity.open(provisionalItem, null, false, 0);
                    }
                }
            };
        }

        @Override
        public void onClick(View v) {
            // Check if the provisional item was discovered via the titles list.
            if (provisionalItem.isFromTitles()) {
                // If so, open the parent grid.
                Intent intent = new Intent(activity, GridActivity.class);
                // The grid gets the title and a one-element array holding customer/folderId; for
                // example customer abc and folder 12 give abc/12.
                intent.putExtra("extra_title", provisionalItem.getTitle());
                intent.putExtra(
                        "extra_titles", new String[] {
                                provisionalItem.getCustomer() + "/" + provisionalItem.getFolderId()
                        }
                );
                // The result comes back to the activity's onActivityResult with request code 7001.
                activity.startActivityForResult(intent, 7001);
            } else {
                // Otherwise, load the catalog.
                AsyncTask<Void, Void, Catalog> loadTask = getLoadCatalogTask();
                loadTask.execute();
            }
        }


        /**
         * Download new clears the badge flag, hides the badge and deletes the old catalog, and a
         * successful delete runs onClick again. Keep and cancel both pass the item to
         * activity.open, so touching outside the dialog acts like keep. The dismiss calls in the
         * buttons do not fire the cancel listener.
         */
        protected void showNewVersionDownloadPrompt(final Catalog catalog) {
            VolatileResources res = Application.getVR();
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setTitle(res.getString(R.string.new_version_download_prompt_title));
            alertDialog.setMessage(res.getString(R.string.new_version_download_prompt_message));
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, res.getString(R.string.download_new),
                    (dialog, which) -> {
                        dialog.dismiss();
                        provisionalItem.setShowNewBadge(false);
                        if (newBadgeView != null) {
                            // The flag was just set to false, so this always sets the badge to
                            // GONE.
                            newBadgeView.setVisibility(provisionalItem.getShowNewBadge() ? View.VISIBLE : View.GONE);
                        }
                        executeDeleteCatalogTask(catalog);
                    });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, res.getString(R.string.keep),
                    (dialog, which) -> {
                        dialog.dismiss();
                        activity.open(provisionalItem, null, false, 0);
                    });
            alertDialog.setOnCancelListener(dialog -> activity.open(provisionalItem, null, false, 0));
            alertDialog.show();
        }

        /**
         * When clicking cover, you can choose to download new version and delete the replaceable magazines if they exist
         */
        private void showReplaceCatalogPrompt() {
            // Download new starts the new version and deletes the replaced catalogs. Keep opens
            // the first catalog from the replace list that the database has and stops there,
            // without resetting the spinner. Cancel only hides the spinner.
            VolatileResources res = Application.getVR();
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setTitle(res.getString(R.string.new_version_download_prompt_title));
            alertDialog.setMessage(res.getString(R.string.new_version_download_prompt_message));
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, res.getString(R.string.download_new),
                    (dialog, which) -> {
                        dialog.dismiss();
                        downloadNewVersion();
                    });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, res.getString(R.string.keep),
                    (dialog, which) -> {
                        List<ProvisionalReplace> replaceList = provisionalItem.getReplaceList();
                        if (replaceList != null) {
                            for (ProvisionalReplace replace : replaceList) {
                                // These lookups run on the main thread inside the dialog callback.
                                Catalog catalog = DatabaseHelper.getDatabaseHelper().getCatalog(replace.getCustomer(), replace.getCatalog());
                                if (catalog != null) {
                                    // Uses a different startSpreadOnPage overload from the direct
                                    // open path; no item or request code is passed.
                                    SpreadActivity.startSpreadOnPage(activity, catalog, 0, null);
                                    break;
                                }
                            }
                        }
                        dialog.dismiss();
                    });
            alertDialog.setOnCancelListener(dialog -> activity.setSpinnerState(false));
            alertDialog.show();
        }

        /**
         * A local spread version of 0 or below is never outdated. For example, local 2 against
         * item 3 is outdated, local 0 against 3 is not, and local 3 against 3 is not.
         */
        private boolean isCatalogOutdated(Catalog catalog) {
            int catalogSpreadVersion = catalog.getSpreadVersion();
            return catalogSpreadVersion > 0 && catalogSpreadVersion < provisionalItem.getSpreadVersion();
        }

        private void downloadNewVersion() {
            // The download and the deletes run on an io thread. Back on the main thread it clears
            // the replace flag, hides the badge and runs onClick again; with the flag cleared, a
            // missing catalog then goes to activity.open instead of the replace prompt.
            activity.setSpinnerState(true);

            final DownloadManager downloadManager = new DownloadManager();

            // startDownload's boolean is emitted as it is. The deletes run only when it is true,
            // but the success handler below runs for either value.
            Single.create((SingleEmitter<Boolean> emitter) -> emitter.onSuccess(downloadManager.startDownload(provisionalItem, false, true, true)))
                    .doOnSuccess(isStarted -> {
                        // Delete old replaceable issues
                        if (isStarted) {
                            List<ProvisionalReplace> replaceList = provisionalItem.getReplaceList();
                            if (replaceList != null) {
                                for (ProvisionalReplace replace : replaceList) {
                                    Catalog catalog = DatabaseHelper.getDatabaseHelper().getCatalog(replace.getCustomer(), replace.getCatalog());
                                    if (catalog != null) {
                                        // The result of each delete is ignored, and a failed
                                        // delete does not stop the loop.
                                        downloadManager.deleteDownload(catalog);
                                    }
                                }
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> activity.setSpinnerState(false))
                    .subscribe(isStarted -> {
                        // A spinner hidden by doFinally can be shown again by the task that
                        // onClick starts here.
                        provisionalItem.setCanThisReplaceAnExistingCatalog(false);
                        if (newBadgeView != null) {
                            newBadgeView.setVisibility(View.GONE);
                        }
                        // Now continue as if starting to download from "kiosk"
                        onClick(null);
                    }, error -> {
                        // Any exception from startDownload or the deletes ends here with the
                        // network error message and a log entry, and the flag and badge stay
                        // unchanged.
                        activity.showNetworkErrorMessage();
                        L.e("FrontPageCardHelper", error.getMessage(), error);
                    });
        }
    }
}
