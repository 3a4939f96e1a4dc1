package com.velrotor.reader.view;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for more items when the list scrolls near its end, until it holds all the items there are.
 */
public abstract class EndlessScrollListenerWithItemCount extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 3;

    private final LinearLayoutManager layoutManager;
    private int totalAmountOfItems;

    public EndlessScrollListenerWithItemCount(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setTotalAmountOfItems(int total) {
        totalAmountOfItems = total;
    }

    /** Every item there is is in the list. */
    public abstract void allItemIsInTheList();

    public abstract void onLoadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Only forward scrolls can ask for more.
        if (dy <= 0) {
            return;
        }
        int itemCount = layoutManager.getItemCount();
        // Fires once the last visible item is within three of the end, for example item 17 of 20.
        // It fires on every such scroll event, so onLoadMore can repeat while a load runs.
        if (layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= itemCount) {
            // totalAmountOfItems starts at 0, so until it is set, every near-end scroll reports
            // all items.
            if (itemCount >= totalAmountOfItems) {
                allItemIsInTheList();
            } else {
                onLoadMore();
            }
        }
    }
}
