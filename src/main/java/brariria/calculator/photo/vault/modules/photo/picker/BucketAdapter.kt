/*
 * Shows one row per photo bucket, labelled with the bucket name and photo count and pictured by
 * the first photo in its list. setBuckets stores the grouped map and fills bucketKeys, sorted by
 * name, which maps each adapter position to a map key. onBindViewHolder reads both, so they must
 * be set together. A tap hands the bucket's whole list to the hosting PhotoPickerActivity.
 */
package brariria.calculator.photo.vault.modules.photo.picker

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.ImageLoadUtils
import brariria.calculator.photo.vault.R
import java.util.Locale

class BucketAdapter : RecyclerView.Adapter<BucketViewHolder>() {

    private var bucketPhotoMap: HashMap<Int, ArrayList<LocalPhotoData>>? = null
    private val bucketKeys = ArrayList<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BucketViewHolder {
        val photoView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_photo_bucket, parent, false)
        return BucketViewHolder(photoView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: BucketViewHolder, position: Int) {
        val key = bucketKeys[position]
        // Both non-null assertions rely on setBuckets having stored the map that bucketKeys came
        // from, and the index below needs every bucket list to hold at least one photo.
        val photoDataList = bucketPhotoMap!![key]!!
        val firstPhotoData = photoDataList[0]
        // For example, a bucket "Camera" with 12 photos reads "Camera (12)".
        holder.bucketNameView.text = "${firstPhotoData.bucketName} (${photoDataList.size})"
        ImageLoadUtils.loadImageSized(holder.bucketImageView, firstPhotoData.path)
        holder.itemView.setOnClickListener {
            val context = holder.itemView.context
            // Only a PhotoPickerActivity host reacts; in any other context the tap does nothing.
            if (context is PhotoPickerActivity) {
                context.showPhotoFragment(photoDataList)
            }
        }
    }

    override fun getItemCount(): Int {
        return bucketKeys.size
    }

    fun setBuckets(data: HashMap<Int, ArrayList<LocalPhotoData>>) {
        this.bucketPhotoMap = data
        bucketKeys.clear()
        // Sorts case-insensitively by each bucket's first photo name, and a null bucket name
        // compares as "", which puts it ahead of all named buckets.
        bucketKeys.addAll(data.keys.sortedWith(Comparator { o1, o2 ->
            val bucketName1 = bucketPhotoMap!![o1]!![0].bucketName?.lowercase(Locale.ROOT) ?: ""
            val bucketName2 = bucketPhotoMap!![o2]!![0].bucketName?.lowercase(Locale.ROOT) ?: ""
            bucketName1.compareTo(bucketName2)
        }))
        notifyDataSetChanged()
    }
}
