/*
 * Caches the image, dark overlay and check mark views of one grid item. The fields are nullable,
 * and the adapter reaches them with safe calls.
 */
package brariria.calculator.photo.vault.modules.photo.gallery

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import brariria.calculator.photo.vault.R

class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val image: ImageView? = itemView.findViewById(R.id.image)
    var blackCover: View? = itemView.findViewById(R.id.blackCover)
    val checkImage: ImageView? = itemView.findViewById(R.id.imageCheck)
}
