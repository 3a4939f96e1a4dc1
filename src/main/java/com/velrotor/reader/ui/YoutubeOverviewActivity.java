/*
 * Shows the videos of a YouTube playlist in a grid of one column, or two columns on big screens or
 * in landscape. onCreate sets up the list, toolbar auto-hiding and a visible spinner, and reads an
 * optional playlist id from the intent. It then starts an AsyncTask whose background step runs
 * YoutubeContentLoader and whose result step installs a YoutubeContentAdapter and hides the
 * spinner. The top padding that clears the toolbar is kept across recreation through the saved
 * state.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

import java.util.ArrayList;

public class YoutubeOverviewActivity extends BaseActivity {

    /**
     * Bundle key under which the top padding survives recreation.
     */
    public static final String TOP_CLEARANCE = "top_clearance";
    /**
     * Optional intent extra. When it is absent, playlistId stays null and the loader uses its
     * configured playlist.
     */
    public static final String YOUTUBE_PLAYLIST_ID = "com.velrotor.areader.youtube.playlist.id";

    private ProgressBar progressBar;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private int topClearance;

    /**
     * Replaced by the loader's list once loading finishes.
     */
    private ArrayList<YoutubeContentItem> items = new ArrayList<>();

    private String playlistId;

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_youtubeplayer);

        progressBar = (ProgressBar) findViewById(R.id.youtube_player_progressbar);
        recyclerView = (RecyclerView) findViewById(R.id.youtube_player_recycler_view);
        // For example, a phone in portrait gets 1 column, and a big screen in either orientation
        // gets 2.
        int spanCount = Screen.isBigScreen() || Screen.isInLandscape() ? 2 : 1;
        layoutManager = new GridLayoutManager(getApplicationContext(), spanCount);
        recyclerView.setLayoutManager(layoutManager);

        getActionBarToolbar();
        getSupportActionBar().setTitle(R.string.webtv_title);


        // Must come after the recycler view lookup, because it pads that view.
        setContentTopClearance(saved);
        recyclerView.setHasFixedSize(true);

        mAnimateStatusBarColorWhenHidingToolBar = false;
        registerHideableHeaderView(findViewById(R.id.headerbar));
        enableToolBarAutoHide(recyclerView);

        // The spinner stays visible until onPostExecute hides it, and that also happens when the
        // list comes back empty.
        setSpinnerState(true);

        if (getIntent() != null) {
            Intent intent = getIntent();
            if(intent.getExtras() != null) {
                playlistId = intent.getExtras().getString(YOUTUBE_PLAYLIST_ID, "");
            }
        }
        final int finalSpanCount = spanCount;
        AsyncTask<Void, Void, ArrayList<YoutubeContentItem>> task = new AsyncTask<Void, Void, ArrayList<YoutubeContentItem>>() {
            @Override
            protected ArrayList<YoutubeContentItem> doInBackground(Void... arg0) {

                YoutubeContentLoader youtubeContentLoader = new YoutubeContentLoader();
                return youtubeContentLoader.getYouTubeItems(playlistId);
            }

            @Override
            protected void onPostExecute(ArrayList<YoutubeContentItem> playlistItems) {
                items = playlistItems;
                YoutubeContentAdapter adapt = new YoutubeContentAdapter(YoutubeOverviewActivity.this, items);
                recyclerView.setAdapter(adapt);
                    // View type 0 spans the whole row and view type 1 takes one column. The lookup
                    // is installed after the adapter because it asks the adapter for view types.
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            int viewType = adapt.getItemViewType(position);
                            switch (viewType) {
                                case 0:
                                    return finalSpanCount;
                                case 1:
                                    return 1;
                                default:
                                    return -1;
                            }
                        }
                    });

                setSpinnerState(false);
            }

        };
        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // queueing behind them.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingUtilities.INSTANCE.trackScreenOpening("Videos");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TOP_CLEARANCE, topClearance);
    }

    /**
     * A restored instance reuses the saved value, while a fresh one measures the action bar. Only
     * the top padding changes; for example, an action bar size of 56 becomes a top padding of 56.
     */
    protected void setContentTopClearance(Bundle saved) {
        if (saved != null) {
            topClearance = saved.getInt(TOP_CLEARANCE, 0);
        } else {
            topClearance = UIHelper.calculateActionBarSize(this);
        }

        recyclerView.setPadding(recyclerView.getPaddingLeft(), topClearance,
                recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
    }

    @Override
    public void setSpinnerState(boolean active) {
        // INVISIBLE keeps the bar's space in the layout, so hiding it does not shift the list.
        progressBar.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected String getSelfNavDrawerItem() {
        return "nav_drawer_item_youtube";
    }
}
