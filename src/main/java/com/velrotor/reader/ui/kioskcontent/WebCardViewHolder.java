/*
 * Holds a web card's progress bar and WebView, found inside the card_web view by field
 * initializers that run once the super constructor has returned.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;

import com.velrotor.reader.R;

public class WebCardViewHolder extends ViewHolder {
    public final CardView mWebCardView = (CardView) mView.findViewById(R.id.card_web);
    public final ProgressBar mProgressBar = (ProgressBar) mWebCardView.findViewById(R.id.card_webview_progress);
    public final WebView mWebView = (WebView) mWebCardView.findViewById(R.id.card_webview);

    public WebCardViewHolder(View itemView) {
        super(itemView);
    }
}
