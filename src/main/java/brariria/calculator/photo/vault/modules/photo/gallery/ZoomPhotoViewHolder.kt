/*
 * Wraps one zoomable PhotoView page from PhotoViewBinding for the viewer pager.
 */
package brariria.calculator.photo.vault.modules.photo.gallery

import androidx.recyclerview.widget.RecyclerView
import com.github.chrisbanes.photoview.PhotoView
import app.databinding.layout.PhotoViewBinding

internal class ZoomPhotoViewHolder(binding: PhotoViewBinding) : RecyclerView.ViewHolder(binding.root) {
    val photoView: PhotoView = binding.photoView
}
