/*
 * Shows one recycle-bin image. The inflated layout's root is expected to be an ImageView, and once
 * the activity exists the image at the "path" argument is loaded into it. If there is no path, or
 * the root is some other view, nothing is loaded.
 */
package brariria.calculator.photo.vault.modules.settings.recycler

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import app.base.UuidFragment
import app.common.ImageLoadUtils

import brariria.calculator.photo.vault.R

/**
 * 回收站图片查看器
 */
class RecyclerPhotoFragment : UuidFragment() {
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        arguments?.getString("path")?.let { imagePath ->
            val imgView = view
            if (imgView is ImageView) {
                ImageLoadUtils.loadImage(imgView, imagePath)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_photo_view, container, false)
    }
}
