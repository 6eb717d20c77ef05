/*
 * Looks up the four child views of an item_recycler row once, when the holder is created. The
 * adapter's onBindViewHolder can then set them without calling findViewById again.
 */
package brariria.calculator.photo.vault.modules.settings.recycler

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import brariria.calculator.photo.vault.R

class ThumbnailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView : ImageView = itemView.findViewById(R.id.image)
    val playerIconView : ImageView = itemView.findViewById(R.id.playerIcon)
    val blackCoverView: View = itemView.findViewById(R.id.blackCover)
    val imageCheckView:View = itemView.findViewById(R.id.imageCheck)
}
