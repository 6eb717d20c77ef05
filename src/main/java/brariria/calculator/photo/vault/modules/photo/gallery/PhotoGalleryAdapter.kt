/*
 * Feeds the vault's photo grid, with an optional ad row pinned at adapter position 0 ahead of the
 * photos. Each photo position is mapped back to photoDataList by subtracting one while the ad row
 * is shown. Selection state is kept as a set of Photo.order values, and it only shows on screen
 * while selection mode is on. Each selection call refreshes the rows it affects. The ad row
 * renders once, when an ad is loaded, and refreshAdHeader rebinds it to retry.
 */
package brariria.calculator.photo.vault.modules.photo.gallery

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdImpressionManager
import app.common.ImageLoadUtils
import app.common.Logger
import app.common.hide
import app.common.show
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.database.Photo

class PhotoGalleryAdapter(
    private val adImpressionManager: AdImpressionManager,
    showAdInitially: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Photos in display order, not counting the ad row; setPhotos replaces its whole contents.
     */
    val photoDataList = ArrayList<Photo>()

    /**
     * Decides whether position 0 is the ad row; getItemCount, getItemViewType and the index math
     * all read it.
     */
    private var showAd: Boolean = showAdInitially

    private var selectionMode = false
    /**
     * Keyed by Photo.order, not by position, so photos that share an order value are selected
     * together.
     */
    private val selectedIds = HashSet<Int>()

    var clickListener: ((View, Photo, Int) -> Unit)? = null
    var longClickListener: ((View, Photo, Int) -> Unit)? = null

    /**
     * Returns early when the value is unchanged, so the insert or remove notice is sent only on a
     * real change and always matches the one-item change in getItemCount.
     */
    fun setShowAd(show: Boolean) {
        if (show == showAd) return

        showAd = show

        if (show) {
            notifyItemInserted(0)
        } else {
            notifyItemRemoved(0)
        }
    }

    val isShowAd: Boolean
        get() = showAd

    val selectedCount: Int get() = selectedIds.size

    val selectedPhotos: List<Photo> get() {
        // Keeps the order of photoDataList, not the order in which photos were selected.
        return photoDataList.filter { selectedIds.contains(it.order) }
    }

    val photoCount: Int get() {
        return photoDataList.size
    }

    /**
     * Empty selection counts as not all selected, so an empty list returns false instead of 0 ==
     * 0.
     */
    val isAllSelected: Boolean get() =
        selectedIds.size == photoDataList.size && selectedIds.isNotEmpty()

    @SuppressLint("NotifyDataSetChanged")
    fun setPhotos(photos: List<Photo>?) {
        // A null list leaves the current photos and the view as they are.
        if (photos == null) return
        photoDataList.clear()
        photoDataList.addAll(photos)
        notifyDataSetChanged()
        Logger.log("size: ${photoDataList.size}")
    }

    /**
     * For example, 10 photos with the ad shown give 11 items.
     */
    override fun getItemCount() = photoDataList.size + (if (showAd) 1 else 0)

    // 0 for Ad
    // 1 for photo
    override fun getItemViewType(position: Int): Int {
        if (!showAd) return 1 // no ad

        // Only position 0 is the ad; every other position is a photo.
        return if (position == 0) 0 else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AdContainerViewHolder) {
            tryRecordAdImpression(holder)
        } else if (holder is PhotoViewHolder) {
            bindPhotoViewHolder(holder, position)
        }
    }

    private fun tryRecordAdImpression(holder: AdContainerViewHolder) {
        // Once the ad has been drawn into adRoom, a rebind keeps it instead of rendering again;
        // while no ad is loaded the room stays empty until a later bind.
        if (holder.adRoom.childCount > 0) return

        if (adImpressionManager.isAdLoaded) {
            adImpressionManager.renderAd(holder.adRoom)
        }
    }

    private fun bindPhotoViewHolder(holder: PhotoViewHolder, position: Int) {
        // With the ad shown, adapter position 1 is photo 0.
        val index = if (showAd) position - 1 else position
        val photo = photoDataList[index]

        // The listeners are replaced on each bind and capture this photo and index, so a recycled
        // holder never reports the photo it showed before.
        holder.image?.setOnClickListener {
            clickListener?.invoke(holder.itemView, photo, index)
        }

        holder.image?.setOnLongClickListener {
            // In selection mode the long click returns false, leaving the event unconsumed.
            if (!selectionMode && longClickListener != null) {
                longClickListener?.invoke(holder.itemView, photo, index)
                true
            } else {
                false
            }
        }

        holder.image?.let {
            ImageLoadUtils.loadImage(it, photo.destPhotoPath)
        }

        // The overlay and check mark show only when selection mode is on and the photo's order is
        // selected; in every other case they are hidden, which also clears state left on recycled
        // holders.
        if (selectionMode && selectedIds.contains(photo.order)) {
            holder.blackCover?.show()
            holder.checkImage?.show()
        } else {
            holder.blackCover?.hide()
            holder.checkImage?.hide()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun enterSelectionMode() {
        selectionMode = true
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun exitSelectionMode() {
        selectionMode = false
        selectedIds.clear()
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun clearSelection() {
        selectedIds.clear()
        notifyDataSetChanged()
    }

    fun refreshAdHeader() {
        // The ad header is always at position 0.
        notifyItemChanged(0)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun selectAll() {
        selectedIds.clear()
        // Replaces the whole selection with the order of every current photo.
        selectedIds.addAll(photoDataList.map { it.order })
        notifyDataSetChanged()
    }

    fun toggleSelection(position: Int) {
        // The position argument is an index into photoDataList; realPosition adds one for the ad
        // row. For example, with the ad shown, position 2 toggles photoDataList[2] and refreshes
        // adapter item 3.
        val realPosition = if (showAd) position + 1 else position
        Logger.logWithTag("PhotoGalleryAdapter", "checkPosition $position  [realPosition] $realPosition")

        val photo = photoDataList[position]
        val id = photo.order
        if (selectedIds.contains(id)) {
            selectedIds.remove(id)
        } else {
            selectedIds.add(id)
        }
        notifyItemChanged(realPosition)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            // View type 0 is the ad row, created only when getItemViewType sees showAd with
            // position 0.
            0 -> AdContainerViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_ad_modern, parent, false)
            )

            1 -> PhotoViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_photo, parent, false)
            )

            else -> throw IllegalArgumentException("unknown view type $viewType")
        }
    }
}
