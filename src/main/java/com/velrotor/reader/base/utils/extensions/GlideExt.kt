package com.velrotor.reader.base.utils.extensions

import android.widget.ImageView
import com.bumptech.glide.RequestManager
import java.io.File

/** Loads the kept image at [pathToImage] when it is there, else the one at [imageUri]. */
fun RequestManager.loadImage(imageView: ImageView, imageUri: String, pathToImage: String?, centerCrop: Boolean = false) {
    // When the kept file is gone, the image loads from the URI instead.
    val local = pathToImage?.let { File(it) }?.takeIf { it.exists() }
    val request = if (local != null) load(local) else load(imageUri)
    (if (centerCrop) request.centerCrop() else request).into(imageView)
}
