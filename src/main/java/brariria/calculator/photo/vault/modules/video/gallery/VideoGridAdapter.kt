/*
 * Shows saved Video entries in a RecyclerView grid and tracks a multi-selection over them.
 * setVideos fills the list; the caller switches selectionMode on and off and changes selectedIds
 * through toggleSelection, selectAll and clearSelection. Every change calls notifyDataSetChanged,
 * so onBindViewHolder redraws the selection overlay on each item. Selection is keyed by each
 * Video's sortOrder, not by list position.
 */
package brariria.calculator.photo.vault.modules.video.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.ImageLoadUtils
import app.common.KeyboardUtils
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.database.Video

class VideoGridAdapter : RecyclerView.Adapter<VideoViewHolder>() {
    private val videos = ArrayList<Video>()
    var onItemClickListener: ((View, Video, Int) -> Unit)? = null
    var onItemLongClickListener: ((View, Video, Int) -> Unit)? = null
    private val selectedIds = HashSet<Int>()
    private var selectionMode = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_video, parent, false)
        return VideoViewHolder(view)
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        val video = videos[position]
        ImageLoadUtils.loadImage(holder.image, video.coverPath)
        holder.title.text = video.name
        // The lambda captures the position from bind time, so callers get the index the row had
        // when it was last bound.
        holder.itemView.setOnClickListener {
            onItemClickListener?.invoke(holder.itemView, video, position)
        }
        holder.itemView.setOnLongClickListener {
            onItemLongClickListener?.invoke(holder.itemView, video, position)
            true
        }
        // The cover and check views appear only when selection mode is on and this video's
        // sortOrder is selected; otherwise both are hidden, so recycled holders lose old overlays.
        if (selectionMode && selectedIds.contains(video.sortOrder)) {
            KeyboardUtils.show(holder.blackCover)
            KeyboardUtils.show(holder.imageCheck)
        } else {
            KeyboardUtils.hide(holder.blackCover)
            KeyboardUtils.hide(holder.imageCheck)
        }
    }

    override fun getItemCount(): Int = videos.size

    /**
     * A null list is ignored and the current items stay; an empty list clears the grid.
     */
    fun setVideos(data: List<Video>?){
        if (data==null){
            return
        }
        videos.clear()
        videos.addAll(data)
        notifyDataSetChanged()
    }

    fun enterSelectionMode() {
        selectionMode = true
        notifyDataSetChanged()
    }

    /**
     * Leaving selection mode also empties selectedIds, so reentering starts with nothing selected.
     */
    fun exitSelectionMode() {
        selectionMode = false
        selectedIds.clear()
        notifyDataSetChanged()
    }

    /**
     * The isNotEmpty check makes an empty grid report false, since otherwise 0 == 0 would count as
     * all selected.
     */
    val isAllSelected: Boolean get() {
        return selectedIds.size == videos.size && selectedIds.isNotEmpty()
    }


    fun clearSelection() {
        selectedIds.clear()
        notifyDataSetChanged()
    }

    val selectedCount: Int get() = selectedIds.size

    val videoCount: Int get() = videos.size

    fun selectAll() {
        selectedIds.clear()
        selectedIds.addAll(videos.map { it.sortOrder })
        notifyDataSetChanged()
    }

    val selectedVideos: List<Video> get() {
        return videos.filter { selectedIds.contains(it.sortOrder) }
    }

    /**
     * The position must index the current list, or videos[position] throws; calling it twice on
     * one item leaves it unselected.
     */
    fun toggleSelection(position: Int) {
        val id = videos[position].sortOrder
        if (selectedIds.contains(id)) {
            selectedIds.remove(id)
        } else {
            selectedIds.add(id)
        }
        notifyDataSetChanged()
    }
}
