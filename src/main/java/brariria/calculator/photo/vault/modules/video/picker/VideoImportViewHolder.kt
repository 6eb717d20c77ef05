/*
 * Looks up an item view's image, title and check image once, so rebinding a recycled row reuses
 * them without repeated findViewById.
 */
package brariria.calculator.photo.vault.modules.video.picker

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import brariria.calculator.photo.vault.R

class VideoImportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView: ImageView = itemView.findViewById(R.id.image)
    val titleView: TextView = itemView.findViewById(R.id.title)
    val checkView: ImageView = itemView.findViewById(R.id.check)
}
