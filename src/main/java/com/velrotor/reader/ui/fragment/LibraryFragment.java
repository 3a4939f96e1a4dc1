/*
 * Shows the downloaded catalogs from the activity-scoped LibraryViewModel in a grid, with an
 * empty-state watermark when there are none. The hosting activity must implement
 * LibraryItemAdapter.LibraryCallBackInterface, because the adapter's listener is the activity cast
 * to it. Positions marked for deletion are saved in the state bundle and passed to the new adapter
 * after recreation. The public methods let the activity toggle deleting mode, delete the
 * selection, refresh the grid and show or hide the watermark; most of them do nothing before the
 * view exists.
 */
package com.velrotor.reader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.librarycontent.LibraryItemAdapter;
import com.velrotor.reader.ui.librarycontent.LibraryViewModel;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * The downloaded issues, as cards; an empty library shows its watermark.
 */
public class LibraryFragment extends BaseFragment {

    /**
     * Bundle key under which the adapter's positions for restoring deleting mode are saved.
     */
    private static final String SELECTED_POSITIONS = "com.velrotor.areader.library_selected_positions";

    @Inject
    AuthenticateManager authenticateManager;

    private LibraryItemAdapter adapter;
    private View waterMark;

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(requireActivity().getApplication()).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.library_fragment, container, false);
        // Scoped to the activity, so this fragment sees the same catalogs as any other user of
        // that activity's provider.
        LibraryViewModel viewModel = new ViewModelProvider(requireActivity()).get(LibraryViewModel.class);
        // On first creation, or when nothing was saved, the adapter starts with no positions
        // selected.
        ArrayList<Integer> selected = savedInstanceState != null ? savedInstanceState.getIntegerArrayList(SELECTED_POSITIONS) : null;
        adapter = new LibraryItemAdapter(viewModel.getCatalogs(), viewModel.getTopStories(),
                selected != null ? selected : new ArrayList<>(), authenticateManager);
        adapter.setCallbackListener((LibraryItemAdapter.LibraryCallBackInterface) requireActivity());
        RecyclerView recyclerView = view.findViewById(R.id.library_recycler_view);
        // Three columns on a big screen or in landscape, two otherwise. The count is fixed when
        // the view is created.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), Screen.isBigScreen() || Screen.isInLandscape() ? 3 : 2));
        recyclerView.setAdapter(adapter);
        waterMark = view.findViewById(R.id.library_empty_state_layout);
        ((TextView) view.findViewById(R.id.library_empty_text))
                .setText(ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.no_downloaded_publications));
        // The watermark starts from the catalog list as it is now; later changes rely on
        // toggleWaterMarkOverlay being called from outside.
        toggleWaterMarkOverlay(viewModel.getCatalogs().isEmpty());
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // adapter is only set once the view is created, so state saved before then stores nothing.
        if (adapter != null) {
            outState.putIntegerArrayList(SELECTED_POSITIONS, adapter.getListOfPositionsToRestoreDeletingState());
        }
    }

    public void toggleWaterMarkOverlay(boolean show) {
        if (waterMark != null) {
            waterMark.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void deleteSelectedCatalogs() {
        adapter.deleteSelectedCatalogs();
    }

    public void setDeletingMode(boolean deletingMode) {
        if (adapter != null) {
            adapter.setDeletingMode(deletingMode);
        }
    }

    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
