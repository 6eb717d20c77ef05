/*
 * Lists video folders (buckets), each row showing the first video's thumbnail, its bucket name and
 * the video count. setBucketData stores the map and a sorted key list; rows read the map through
 * those keys. Tapping a row hands that bucket's list to VideoPickerActivity.openVideoFragment.
 */
package brariria.calculator.photo.vault.modules.video.picker

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.ImageLoadUtils
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.modules.video.gallery.LocalVideoData

class BucketAdapter : RecyclerView.Adapter<BucketViewHolder>() {
    /**
     * Stays null until setBucketData runs; the keys list is empty until then, so no row is bound
     * and the !! in onBindViewHolder is never reached early.
     */
    private var bucketMap: HashMap<Int, ArrayList<LocalVideoData>>? = null
    private val bucketKeys = ArrayList<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BucketViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_video_bucket, parent, false)
        return BucketViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: BucketViewHolder, position: Int) {

        val key = bucketKeys[position]
        val items = bucketMap!![key]!!
        // Each bucket list must hold at least one video, since the first one supplies the
        // thumbnail and the name.
        val firstItem = items[0]
        val path = firstItem.path
        ImageLoadUtils.loadThumbnail(holder.bucketImage, path)
        // A bucket named "Camera" with 12 videos shows as "Camera (12)".
        holder.bucketName.text = firstItem.bucketName + " (" + items.size + ")"
        holder.itemView.setOnClickListener {
            val context = holder.itemView.context
            // Only works when the hosting context is VideoPickerActivity; in any other host the
            // tap does nothing.
            if (context is VideoPickerActivity) {
                context.openVideoFragment(items)
            }
        }
    }

    override fun getItemCount(): Int {
        return bucketKeys.size
    }

    fun setBucketData(data: HashMap<Int, ArrayList<LocalVideoData>>) {
        bucketMap = data
        bucketKeys.clear()
        // Buckets are ordered by the name of their first video's bucket, ignoring case
        bucketKeys.addAll(data.keys.sortedBy {
            // A null bucket name sorts as an empty string, ahead of all named buckets.
            bucketMap!![it]!![0].bucketName?.lowercase().orEmpty()
        })
        notifyDataSetChanged()
    }
}
