/*
 * Shows a list of RSS articles in a vertical staggered grid inside an RssActivity. newInstance
 * stores the list in the arguments as a serialized ArrayList, onCreate reads it back, and
 * onCreateView hands it to RssContentAdapter. Top padding is added to clear the action bar and any
 * visible tab strip, and that amount is kept across state restores. Any result from a launched
 * activity triggers a refresh of read-state styling on the cards.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import java.util.ArrayList;
import java.util.List;

public class RssContentFragment extends Fragment {

    public static final String TOP_CLEARANCE = "top_clearance";

    private List<FullRSS> items;

    private int topClearance;
    private RecyclerView recyclerView;

    public static RssContentFragment newInstance(List<FullRSS> rssList) {
        RssContentFragment fragment = new RssContentFragment();
        Bundle args = new Bundle();
        // Copying into an ArrayList makes the argument Serializable whatever list type the caller
        // passes.
        args.putSerializable("extra_rss_items", new ArrayList(rssList));
        fragment.setArguments(args);
        return fragment;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Updates the rss teasers so their read state is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request and result code, not only when the detail screen returns.
        updateRssTeasers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set by newInstance; without them getArguments() is null and this
        // throws.
        items = (List<FullRSS>) getArguments().getSerializable("extra_rss_items");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rv = inflater.inflate(R.layout.fragment_rss_content, container, false);
        recyclerView = (RecyclerView) rv.findViewById(R.id.rss_content_recycler_view);
        int spanCount = Application.getVR().getInteger(R.integer.rss_content_span_count);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The host must be an RssActivity, or the cast throws. With no host, null is returned
        // after the layout manager is set but before any adapter is attached.
        RssActivity activity = (RssActivity) getActivity();
        if (activity == null) {
            return null;
        }
        setContentTopClearance(savedInstanceState);
        recyclerView.setAdapter(new RssContentAdapter(activity, items));
        // Called only after the adapter is attached, so the activity finds a populated list.
        activity.setupScrollListenerOnCurrentFragment();
        return rv;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated fragment reuses this value instead of measuring the bars again.
        outState.putInt(TOP_CLEARANCE, topClearance);
    }

    public void setContentTopClearance(Bundle savedInstanceState) {
        // Calculate the top clearance when all actionbars are showing
        if (savedInstanceState != null) {
            // A missing key restores 0, which adds no extra padding.
            topClearance = savedInstanceState.getInt(TOP_CLEARANCE, 0);
        } else {
            topClearance = UIHelper.calculateActionBarSize(getActivity());

            // Clear space for the tablist (if it's visible)
            View actionBarTablist = getActivity().findViewById(R.id.sliding_tabs);
            boolean addExtra = (actionBarTablist != null)
                    && (actionBarTablist.getVisibility() == View.VISIBLE);
            if (addExtra) {
                // A visible tab strip adds one more action-bar height to the clearance.
                topClearance += ResourcesUtilities.getActionBarHeight();
            }
        }
        // The clearance is added to the existing top padding, not in place of it. For example,
        // layout padding 8 plus clearance 112 gives 120. Each call adds again, so it relies on
        // running once per freshly inflated view.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop() + topClearance, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
    }

    public void updateRssTeasers() {
        // Before onCreateView, or when no adapter was attached, this does nothing.
        if (recyclerView != null) {
            RssContentAdapter adapter = (RssContentAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.updateRssTeasers();
            }
        }
    }
}
