/*
 * Holds the kiosk grid's loading footer view, which KioskGridAdapter shows or hides whenever it
 * binds the footer.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;

import com.velrotor.reader.R;

public class LoadingMoreViewHolder extends ViewHolder {
    public final View mLoadingMoreContentLayout;

    public LoadingMoreViewHolder(View view) {
        super(view);
        mLoadingMoreContentLayout = view.findViewById(R.id.loading_more_content);
    }
}
