/*
 * Loads a photo file into an ImageView as a thumbnail, centre-cropped and requested at 300 by 300
 * pixels. A null path is logged and leaves the view unchanged.
 */
package brariria.calculator.photo.vault.modules.photo.picker

import android.widget.ImageView
import app.common.Logger
import com.bumptech.glide.request.RequestOptions
import brariria.calculator.photo.vault.glidehelper.GlideViewHelper

object ThumbnailLoader {


    fun loadThumbnail(
        imageView: ImageView,
        path: String?
    ) {
        if (path == null) {
            Logger.log("path is null")
            return
        }
        val options = RequestOptions().centerCrop().override(300, 300)
        GlideViewHelper.getRequestManager(imageView).load(path).
        apply(options).into(imageView)
    }

}
