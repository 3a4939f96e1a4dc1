/*
 * Lists the bookmarked articles as cards and lets a swipe remove them in two stages. A swipe moves
 * the article from articles onto the stacks deleted and deletedPositions and reports their size to
 * the activity. undoDeletion pops the last of both and puts it back, and executeDeletion clears
 * the bookmark in the database for every one still held. reloadData replaces the list with the
 * database's bookmarks, read off the main thread. RecyclerView needs the notify calls, and so
 * these list changes, on the main thread.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookmarked articles. A swipe takes one away for now: the deletion is done when the list scrolls or the screen
 * leaves, and until then the last one taken away can be brought back.
 */
public class BookmarksContentAdapter extends RecyclerView.Adapter<BookmarksContentAdapter.ViewHolder> {

    private final BookmarksActivity activity;
    private final List<Article> articles = new ArrayList<>();
    /**
     * Runs in step with deletedPositions: the n-th entry of each belongs to the same removal, in
     * swipe order.
     */
    private final List<Article> deleted = new ArrayList<>();
    private final List<Integer> deletedPositions = new ArrayList<>();

    public BookmarksContentAdapter(BookmarksActivity activity) {
        this.activity = activity;
        // No drag directions and swipes both ways; onMove refuses every move, so rows cannot be
        // dragged.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                                  @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                delete(viewHolder.getAdapterPosition());
            }
        }).attachToRecyclerView(activity.findViewById(R.id.bookmarks_recycler_view));
    }

    /** Takes the bookmark at that position away, until it is undone or the deletion is done. */
    public void delete(int position) {
        deleted.add(articles.remove(position));
        deletedPositions.add(position);
        notifyItemRemoved(position);
        activity.bookmarksDeleted(deleted.size());
    }

    /** Brings back the bookmark taken away last. @return its position, or -1 when there is none */
    public int undoDeletion() {
        if (deleted.isEmpty()) {
            return -1;
        }
        // Undo takes the newest removal first, so each stored position is right again when it is
        // used: from A, B, C, swiping B (at 1) then C (at 1) stores 1 and 1; undo puts C at 1 (A,
        // C), then B at 1 (A, B, C).
        int position = deletedPositions.remove(deletedPositions.size() - 1);
        articles.add(position, deleted.remove(deleted.size() - 1));
        notifyItemInserted(position);
        activity.bookmarksDeleted(deleted.size());
        return position;
    }

    /** The bookmarks taken away are deleted for good. */
    public void executeDeletion() {
        for (Article article : deleted) {
            DatabaseHelper.getDatabaseHelper().setBookmarked(article, false);
        }
        // With both stacks empty, undoDeletion returns -1 until the next swipe.
        deleted.clear();
        deletedPositions.clear();
    }

    public void reloadData() {
        // The database still counts pending removals as bookmarked, so they come back in the new
        // list unless executeDeletion ran first; the thread pool executor lets this query run
        // beside other AsyncTasks.
        new AsyncTask<Void, Void, List<Article>>() {
            @Override
            protected List<Article> doInBackground(Void... voids) {
                return DatabaseHelper.getDatabaseHelper().getBookmarkedArticles();
            }

            @Override
            protected void onPostExecute(List<Article> result) {
                articles.clear();
                articles.addAll(result);
                notifyDataSetChanged();
                activity.setSpinnerState(false);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Article article = articles.get(position);
        new BookmarkCardHelper().setupCardView(article, holder);
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(activity, DynamicArticleActivity.class);
            // The article screen gets a copy of the list as it is at the tap, without pending
            // removals, and the ref id of the tapped article to start from.
            intent.putExtra(DynamicArticleActivity.EXTRA_ARTICLES, new ArrayList<>(articles));
            intent.putExtra(DynamicArticleActivity.EXTRA_ARTICLE_REF, article.getRefID());
            activity.startActivity(intent);
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mHeadlineTextView;
        final TextView mCatalogTitleTextView;
        final ImageView mImageView;
        final TextView mSubTitleTextView;
        final TextView mContentTextView;

        ViewHolder(View view) {
            super(view);
            mHeadlineTextView = view.findViewById(R.id.bookmark_headline);
            mCatalogTitleTextView = view.findViewById(R.id.bookmark_catalog_title);
            mImageView = view.findViewById(R.id.bookmark_image);
            mSubTitleTextView = view.findViewById(R.id.bookmark_subtitle);
            mContentTextView = view.findViewById(R.id.bookmark_content);
        }
    }
}
