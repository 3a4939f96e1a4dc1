package com.velrotor.reader.base.utils

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.velrotor.reader.base.view.AspectImageView

/** Loads the image at [url] into the view; an [AspectImageView] takes its shape ([width] × [height]) before it comes. */
fun ImageView.load(url: String, width: Int, height: Int) {
    // The ratio is set first so the view already has its final height while the image is loading.
    if (this is AspectImageView) setAspectRatio(width, height)
    Glide.with(context).load(url).into(this)
}
