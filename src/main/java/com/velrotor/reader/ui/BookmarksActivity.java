/*
 * Shows bookmarked articles in a RecyclerView backed by BookmarksContentAdapter and offers an undo
 * footer for deletions. bookmarksDeleted(count) slides the footer in with a plural count when
 * count is above 0 and hides it at 0. Undo asks the adapter to restore an item and scrolls to the
 * returned position. Pending deletions are committed with executeDeletion whenever the list starts
 * scrolling or the activity pauses, each time followed by bookmarksDeleted(0). onResume shows the
 * spinner and reloads the adapter.
 */
package com.velrotor.reader.ui;

import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

/**
 * Activity that shows a list of bookmarked articles
 */
public class BookmarksActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private BookmarksContentAdapter adapter;
    private LinearLayoutManager layoutManager;

    private LinearLayout footerBar;
    /**
     * Holds the last requested footer state so the animation runs only on a change. It starts
     * false, so an early hide request does nothing.
     */
    private boolean footerShown;
    private TextView footerDeletedText;

    protected void autoShowOrHideFooter(boolean visible) {
        // Repeated requests for the same state return here. bookmarksDeleted(0) on every scroll
        // start therefore animates the footer out only once.
        if (visible == footerShown) return;
        footerShown = visible;
        onFooterAutoShowOrHide(visible);
    }

    public void bookmarksDeleted(int count) {
        autoShowOrHideFooter(count > 0);

        if (count > 0) {
            // The count picks the plural form and is also formatted into it. The text updates even
            // when the footer is already showing, so further deletions change the number without
            // replaying the animation.
            String countBookmarks = Application.getVR().getQuantityString(R.plurals.count_bookmarks_deleted, count, count);

            footerDeletedText.setText(countBookmarks);
        }
    }

    @Override
    public void injectDaggerComponent() {
        // Get internal classes from application
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passing 0 for both animations turns off the transition when leaving.
        overridePendingTransition(0, 0);
    }

    @Override
    protected String getSelfNavDrawerItem() {
        return "nav_drawer_item_bookmarks";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);
        getActionBarToolbar();
        getSupportActionBar().setTitle(R.string.bookmark);

        recyclerView = (RecyclerView) findViewById(R.id.bookmarks_recycler_view);
        progressBar = (ProgressBar) findViewById(R.id.bookmarks_progress_bar);
        footerBar = (LinearLayout) findViewById(R.id.footerbar);
        footerDeletedText = (TextView) findViewById(R.id.bookmark_footer_deleted_text);
        final Button undoButton = (Button) findViewById(R.id.undo_button);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undoDeletion();
            }
        });

        // Tells the RecyclerView that item changes do not resize it, which lets it skip full
        // layout passes.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Turns off the transition animation when entering.
        overridePendingTransition(0, 0);
        mAnimateStatusBarColorWhenHidingToolBar = false;

        registerHideableHeaderView(findViewById(R.id.headerbar));
        enableToolBarAutoHide(recyclerView);

        adapter = new BookmarksContentAdapter(this);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is idle. Any other state, dragging or settling, commits pending
                // deletions and hides the footer, so undo is no longer offered once the user
                // scrolls.
                if (newState == 0) {
                    // current not scrolling
                } else {
                    // currently scrolling
                    adapter.executeDeletion();
                    bookmarksDeleted(0);
                }
            }
        });
    }

    /**
     * Slides and fades the footer bar in or out.
     */
    protected void onFooterAutoShowOrHide(boolean visible) {
        if (visible) {
            // The footer is moved down by its full height, then animated to 0 and back to full
            // opacity, since hiding faded it out. Before layout its height is 0, so it only fades.
            footerBar.setTranslationY(footerBar.getHeight());
            footerBar.animate()
                    .translationY(0.f)
                    .alpha(1.f)
                    .setDuration(300)
                    .setInterpolator(new DecelerateInterpolator());
        } else {
            footerBar.animate()
                    .translationY(footerBar.getHeight())
                    .alpha(0.f)
                    .setDuration(300)
                    .setInterpolator(new DecelerateInterpolator());
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing commits pending deletions and hides the footer, so undo is not available after
        // the activity comes back.
        adapter.executeDeletion();
        bookmarksDeleted(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingUtilities.INSTANCE.trackScreenOpening("BookmarkList");
        // The spinner goes on before the adapter reloads its data.
        setSpinnerState(true);
        adapter.reloadData();
    }

    @Override
    public void setSpinnerState(boolean on) {
        // Uses this screen's progress bar as the spinner.
        progressBar.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    public void undoDeletion() {
        int position = adapter.undoDeletion();
        // A position of -1 means nothing was restored, so the list does not scroll.
        if (position > -1) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    protected int getToolBarAutoHideItemThreshold() {
        return 1;
    }

}
