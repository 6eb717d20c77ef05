/*
 * Holds the four views of one picker grid cell (thumbnail, dark cover, check mark and lock icon),
 * looked up once when the holder is created so that binding can reuse them.
 */
package brariria.calculator.photo.vault.modules.photo.picker

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import brariria.calculator.photo.vault.R

class PhotoViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    internal val imageView: ImageView = itemView.findViewById(R.id.image)
    internal val blackCover: View = itemView.findViewById(R.id.blackCover)
    internal val checkView: View = itemView.findViewById(R.id.imageCheck)
    internal val fileLockView: View = itemView.findViewById(R.id.imageFileLock)
}
