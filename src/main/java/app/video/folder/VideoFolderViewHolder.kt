/*
 * Holds the four views of one folder grid cell, looked up once when the holder is built; each !!
 * makes construction throw if the item layout lacks that id.
 */
package app.video.folder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import brariria.calculator.photo.vault.R

class VideoFolderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView: ImageView = itemView.findViewById<ImageView>(R.id.image)!!
    val folderNameView: TextView = itemView.findViewById<TextView>(R.id.textFolderName)!!
    val photoCountView: TextView = itemView.findViewById<TextView>(R.id.textPhotoCount)!!
    val folderMenuView: View = itemView.findViewById<View>(R.id.folderMenu)!!
}
