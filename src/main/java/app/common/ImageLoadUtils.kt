/*
 * Loads images into an ImageView through GlideViewHelper's request manager, center-cropped and
 * resized to a square. loadImage wraps the path in PhotoFilePath, so Glide treats it as a
 * different model type from a plain string, while loadThumbnail and loadImageSized pass the string
 * as it is. All three log a message and return without loading when the path is null.
 */
package app.common

import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import brariria.calculator.photo.vault.glidehelper.GlideViewHelper
import brariria.calculator.photo.vault.glidehelper.PhotoFilePath

fun ImageView.loadImage(path: String?) {
    if (path == null) {
        log("path is null")
        return
    }

    val requestOptions = RequestOptions()
        .centerCrop()
        .override(400, 400)

    GlideViewHelper.getRequestManager(this)
        .load(PhotoFilePath(path))
        .apply(requestOptions)
        .into(this)
}

fun ImageView.loadThumbnail(path: String?) {
    if (path == null) {
        log("path is null")
        return
    }

    val requestOptions = RequestOptions()
        .centerCrop()
        .override(400, 400)

    GlideViewHelper.getRequestManager(this)
        .load(path)
        .apply(requestOptions)
        .into(this)
}

/**
 * override(size, size) asks Glide for a size-by-size result, so with the default of 400 this loads
 * the same way as loadThumbnail.
 */
fun ImageView.loadImageSized(path: String?, size: Int = 400) {
    if (path == null) {
        log("path is null")
        return
    }

    val requestOptions = RequestOptions()
        .centerCrop()
        .override(size, size)

    GlideViewHelper.getRequestManager(this)
        .load(path)
        .apply(requestOptions)
        .into(this)
}

object ImageLoadUtils {
    fun loadImage(imageView: ImageView, path: String?) = imageView.loadImage(path)

    fun loadThumbnail(imageView: ImageView, path: String?) = imageView.loadThumbnail(path)

    fun loadImageSized(imageView: ImageView, path: String?, size: Int = 400) = imageView.loadImageSized(path, size)
}
