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
        .A(PhotoFilePath(path))
        .a(requestOptions)
        .y0(this)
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
        .B(path)
        .a(requestOptions)
        .y0(this)
}

fun ImageView.loadImageSized(path: String?, size: Int = 400) {
    if (path == null) {
        log("path is null")
        return
    }

    val requestOptions = RequestOptions()
        .centerCrop()
        .override(size, size)

    GlideViewHelper.getRequestManager(this)
        .B(path)
        .a(requestOptions)
        .y0(this)
}
