/*
 * Lists the photos of one bucket; a tap toggles a photo's selection, and some positions can be
 * locked. Selection and locks are stored as positions in photoDataList, not as photos, and setData
 * does not clear them. Every change redraws all rows through notifyDataSetChanged. A row click
 * toggles selection first and then reports the click through onItemClickListener.
 */
package brariria.calculator.photo.vault.modules.photo.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.Logger
import brariria.calculator.photo.vault.R

class PhotoImportAdapter : RecyclerView.Adapter<PhotoViewHolder>() {

    val photoDataList = ArrayList<LocalPhotoData>()
    val selectedPositions = HashSet<Int>()
    private val lockedPositions = HashSet<Int>()


    var onItemClickListener: ((View, LocalPhotoData) -> Unit)? = null

    /**
     * True for an empty list with nothing selected, because 0 equals 0.
     */
    val isAllSelected: Boolean
        get() = selectedPositions.size == photoDataList.size

    fun setData(data: List<LocalPhotoData>) {
        photoDataList.clear()
        photoDataList.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Rebuilt on each read, in list order, from the positions in selectedPositions.
     */
    val selectedPhotos: List<LocalPhotoData>
        get() {
            val selectedPhotos = ArrayList<LocalPhotoData>()
            photoDataList.forEachIndexed { index, localPhotoData ->
                if (selectedPositions.contains(
                        index
                    )
                ) selectedPhotos.add(localPhotoData)
            }
            return selectedPhotos
        }


    fun toggleSelectAll() {
        if (isAllSelected) {
            selectedPositions.clear()
        } else {
            // Adds every index, locked ones included, because only toggleSelection checks
            // lockedPositions.
            selectedPositions.addAll(photoDataList.indices)
        }
        notifyDataSetChanged()
    }

    private fun toggleSelection(position: Int) {
        // A tap can neither select nor deselect a locked position.
        if (lockedPositions.contains(position)) {
            Logger.log("$position is already locked")
            return
        }
        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position)
        } else {
            selectedPositions.add(position)
        }
        notifyDataSetChanged()
    }

    fun lockPosition(pos: Int) {
        lockedPositions.add(pos)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val photoView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_photo_import, parent, false)
        return PhotoViewHolder(photoView)
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        val photoData = photoDataList[position]
        ThumbnailLoader.loadThumbnail(holder.imageView, photoData.path)
        holder.itemView.setOnClickListener {
            // The listener is invoked after the toggle even when the position is locked and the
            // toggle did nothing.
            toggleSelection(position)
            onItemClickListener?.invoke(it, photoData)
        }
        when {
            // A lock takes priority over selection, so a locked position shows the lock icon even
            // if it is also in selectedPositions.
            lockedPositions.contains(position) -> {
                holder.blackCover.visibility = View.VISIBLE
                holder.fileLockView.visibility = View.VISIBLE
                holder.checkView.visibility = View.INVISIBLE
            }
            selectedPositions.contains(position) -> {
                holder.blackCover.visibility = View.VISIBLE
                holder.checkView.visibility = View.VISIBLE
                holder.fileLockView.visibility = View.INVISIBLE
            }
            else -> {
                // Each branch sets all three views because RecyclerView reuses holders; a view
                // left unset would keep the state of the row it last showed.
                holder.blackCover.visibility = View.INVISIBLE
                holder.checkView.visibility = View.INVISIBLE
                holder.fileLockView.visibility = View.INVISIBLE
            }
        }
    }

    override fun getItemCount(): Int {
        return photoDataList.size
    }
}
