/*
 * Loads a vault photo into an ImageView through the project's Glide request manager, wrapping the
 * path in PhotoFilePath. A null path is logged and the view is left untouched.
 */
package brariria.calculator.photo.vault.modules.photo.gallery

import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestOptions
import brariria.calculator.photo.vault.glidehelper.GlideViewHelper
import brariria.calculator.photo.vault.glidehelper.PhotoFilePath
import app.common.Logger

object ImageLoader {
    fun loadImage(view: ImageView, photoPath: String?) {
        if (photoPath == null) {
            Logger.log("path is null")
            return
        }

        // DownsampleStrategy.NONE stops Glide from scaling the bitmap down to the view size, so
        // the image is decoded at full resolution.
        val requestOptions = RequestOptions().downsample(DownsampleStrategy.NONE)

        GlideViewHelper.getRequestManager(view)
            .load(PhotoFilePath(photoPath))
            .apply(requestOptions)
            .into(view)
    }
}
