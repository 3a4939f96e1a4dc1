/*
 * Fills one row per share provider: a recycled row is reused, else the layout given to the
 * constructor is inflated. Its android.R.id.text1 gets the label and android.R.id.icon the
 * drawable, so that layout must hold a TextView and an ImageView with those ids.
 */
package com.velrotor.reader.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The share targets of the share dialog: each app's icon and name.
 */
public class ChooserArrayAdapter extends ArrayAdapter<ShareDialog.ShareProvider> {
    private final int layout;

    public ChooserArrayAdapter(Context context, int layout, List<ShareDialog.ShareProvider> providers) {
        super(context, layout, providers);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        ShareDialog.ShareProvider provider = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(provider.label);
        ((ImageView) view.findViewById(android.R.id.icon)).setImageDrawable(provider.icon);
        return view;
    }
}
