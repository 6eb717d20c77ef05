/*
 * Holds the thumbnail and name views of one bucket row for BucketAdapter; both lookups are
 * asserted non-null.
 */
package brariria.calculator.photo.vault.modules.video.picker

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import brariria.calculator.photo.vault.R

class BucketViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val bucketImage=view.findViewById<ImageView>(R.id.bucketImage)!!
    val bucketName=view.findViewById<TextView>(R.id.bucketName)!!
}
