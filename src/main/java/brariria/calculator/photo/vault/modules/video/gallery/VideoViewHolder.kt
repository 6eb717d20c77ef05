/*
 * Caches the four views of one video grid item for VideoGridAdapter; each lookup is asserted
 * non-null, so a layout missing any of these ids fails when the holder is created.
 */
package brariria.calculator.photo.vault.modules.video.gallery

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import brariria.calculator.photo.vault.R

class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val image: ImageView = itemView.findViewById<ImageView>(R.id.image)!!
    val title: TextView = itemView.findViewById<TextView>(R.id.title)!!
    val blackCover: View=itemView.findViewById<View>(R.id.blackCover)!!
    val imageCheck: View=itemView.findViewById<View>(R.id.imageCheck)!!
}
