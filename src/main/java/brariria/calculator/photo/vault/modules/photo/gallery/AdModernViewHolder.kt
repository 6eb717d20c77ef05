/*
 * Wraps one viewer pager page built from PhotoPagerAdViewBinding and exposes the adRoom frame that
 * the native ad view is added to.
 */
package brariria.calculator.photo.vault.modules.photo.gallery

import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.databinding.layout.PhotoPagerAdViewBinding

internal class AdModernViewHolder(binding: PhotoPagerAdViewBinding) : RecyclerView.ViewHolder(binding.root) {
    val adRoom: FrameLayout = binding.adView.adRoom
}
