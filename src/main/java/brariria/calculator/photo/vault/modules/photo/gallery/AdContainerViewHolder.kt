/*
 * Holds one gallery grid row whose ad_room container gets an ad rendered into it by
 * PhotoGalleryAdapter for view type 0.
 */
package brariria.calculator.photo.vault.modules.photo.gallery

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import brariria.calculator.photo.vault.R

class AdContainerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val adRoom: ViewGroup = itemView.findViewById(R.id.ad_room)
}
