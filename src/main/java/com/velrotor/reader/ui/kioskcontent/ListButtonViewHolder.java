/*
 * Holds the single button of an RSS list's expand-collapse or more-items row, found by id once
 * when the holder is made.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.Button;

import com.velrotor.reader.R;

public class ListButtonViewHolder extends ViewHolder {
    final Button button;

    public ListButtonViewHolder(View view) {
        super(view);
        button = view.findViewById(R.id.button);
    }
}
