/*
 * Shows the library's search results as a list with sticky issue headers. The view model is taken
 * from the activity, so the results and the query come from the same instance that anything else
 * in that activity asks for. The adapter exists only once onCreateView has run, and the two update
 * methods do nothing before then.
 */
package com.velrotor.reader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R;
import com.velrotor.reader.ui.LibraryCardSearchAdapter;
import com.velrotor.reader.ui.librarycontent.LibraryViewModel;
import com.velrotor.reader.ui.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

/**
 * The articles of the downloaded issues that the library's search found, under a header for each issue.
 */
public class LibrarySearchFragment extends Fragment {

    private LibraryViewModel viewModel;
    private LibraryCardSearchAdapter adapter;

    public static LibrarySearchFragment newInstance() {
        return new LibrarySearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of the layout is the RecyclerView itself, so the inflated view is cast and
        // returned directly.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.library_search_fragment, container, false);
        viewModel = new ViewModelProvider(requireActivity()).get(LibraryViewModel.class);
        adapter = new LibraryCardSearchAdapter(viewModel.getSearchResults(), requireActivity());
        adapter.setSearchQuery(viewModel.getSearchQuery());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // The decoration reads header ids and header views from this same adapter, so it has to be
        // the adapter that is set on the list.
        recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));
        return recyclerView;
    }

    /**
     * Reads the current query again before redrawing every row. The adapter stays null until the
     * view is created, so a call made earlier is ignored.
     */
    public void updateSearchResults() {
        if (adapter != null) {
            adapter.setSearchQuery(viewModel.getSearchQuery());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike updateSearchResults, this leaves the adapter's query as it is and only redraws the
     * rows.
     */
    public void removeSearchResultsFromView() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
