/*
 * Holds the name label and cover image of one bucket row, looked up once when the row is created
 * so BucketAdapter can bind them without searching again.
 */
package brariria.calculator.photo.vault.modules.photo.picker

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import brariria.calculator.photo.vault.R

class BucketViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val bucketNameView: TextView = itemView.findViewById(R.id.bucketName)
    val bucketImageView: ImageView = itemView.findViewById(R.id.bucketImage)
}
