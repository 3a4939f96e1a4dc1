package com.velrotor.reader.ui.kioskcontent;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The base of the kiosk's card holders.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    /**
     * Holds the same view as itemView, which super(view) also sets.
     */
    public final View mView;

    public ViewHolder(View view) {
        super(view);
        mView = view;
    }
}
