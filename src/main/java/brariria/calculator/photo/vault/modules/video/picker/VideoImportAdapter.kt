/*
 * Shows the videos of one bucket with a checkbox each and keeps the chosen ones in selectedVideos.
 * Taps are passed to clickListener with the video stored in the view's tag, so the listener
 * decides what a tap does, usually calling toggleSelection. Every change rebinds all rows so
 * checkbox icons follow the set.
 */
package brariria.calculator.photo.vault.modules.video.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.ImageLoadUtils
import app.common.Logger
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.modules.video.gallery.LocalVideoData

class VideoImportAdapter: RecyclerView.Adapter<VideoImportViewHolder>() {
    private val videos = ArrayList<LocalVideoData>()

    /**
     * Membership uses LocalVideoData's id-only equals, so a fresh object with the same id counts
     * as selected.
     */
    val selectedVideos = HashSet<LocalVideoData>()

    var clickListener: View.OnClickListener?=null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoImportViewHolder {
        val viewItem = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_video_import, parent, false)
        return VideoImportViewHolder(viewItem)
    }

    override fun onBindViewHolder(holder: VideoImportViewHolder, position: Int) {
        val videoData = videos[position]
        ImageLoadUtils.loadThumbnail(holder.imageView, videoData.path)
        holder.titleView.text = videoData.name
        holder.itemView.setOnClickListener ({
            // The listener gets only the View, so the tapped video is passed through its tag.
            it.tag = videoData
            this.clickListener?.onClick(it)
        })

        holder.checkView.setImageResource(if (selectedVideos.contains(videoData)) {
            R.drawable.ic_checkbox_marked_circle_outline
        } else {
            R.drawable.ic_checkbox_blank_circle_outline
        })
    }

    override fun getItemCount(): Int {
        return videos.size
    }

    /**
     * An empty list reports true because 0 == 0; the size match holds as long as every selected
     * video is also in the list.
     */
    val isAllSelected: Boolean
        get() = selectedVideos.size == videos.size

    fun setVideos(data:List<LocalVideoData>){
        videos.clear()
        videos.addAll(data)
        notifyDataSetChanged()
    }

    fun toggleSelection(videoData: LocalVideoData) {
        if (selectedVideos.contains(videoData)) {
            selectedVideos.remove(videoData)
        } else {
            selectedVideos.add(videoData)
        }
        notifyDataSetChanged()
    }

    /**
     * Either clears the whole selection or adds every listed video; for 3 of 5 selected, one call
     * selects all 5 and the next clears them.
     */
    fun toggleSelectAll() {
        Logger.log("check all $isAllSelected")
        if (isAllSelected) {
            selectedVideos.clear()
        } else {
            selectedVideos.addAll(videos)
        }
        notifyDataSetChanged()
    }
}
