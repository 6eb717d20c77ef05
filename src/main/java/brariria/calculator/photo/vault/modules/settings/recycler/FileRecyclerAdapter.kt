/*
 * Shows a list of RecyclerFileData thumbnails and keeps a set of selected positions. setData
 * replaces the list, and onBindViewHolder loads each image or video cover through ImageLoadUtils.
 * It also sets the player icon and selection overlay from selectedPositions. Every selection
 * method changes that set and calls notifyDataSetChanged, so all visible rows rebind with the new
 * state.
 */
package brariria.calculator.photo.vault.modules.settings.recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import brariria.calculator.photo.vault.R
import app.common.ImageLoadUtils
import app.common.KeyboardUtils
import app.common.Logger

class FileRecyclerAdapter : RecyclerView.Adapter<ThumbnailViewHolder>() {

    /**
     * The adapter owns this list: setData copies entries into it, so later changes to the caller's
     * list are not seen here.
     */
    private val recyclerFileList: MutableList<RecyclerFileData> = mutableListOf()

    // optional click callback
    var onItemClickListener: ((View, RecyclerFileData, Int) -> Unit)? = null
    var onItemLongClickListener: ((View, Int) -> Unit)? = null

    /**
     * Holds positions, not items, so an entry points at whatever item sits at that index.
     * mutableSetOf keeps insertion order, and getSelectedItems returns items in that order.
     */
    private val selectedPositions = mutableSetOf<Int>() // track selection

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recycler, parent, false)
        return ThumbnailViewHolder(view)
    }

    override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int) {
        val item = recyclerFileList[position]

        // Type 0 loads filePath and type 1 loads coverPath or clears the image; any other value
        // matches neither branch.
        when (item.type) {
            0 -> {
                // Image
                ImageLoadUtils.loadImage(
                    holder.imageView,
                    item.filePath,
                )
                KeyboardUtils.hide(holder.playerIconView)

            }
            1 -> { // Video
                // Load cover image if available, otherwise just show blank
                if (item.coverPath != null) {
                    ImageLoadUtils.loadImage(
                        holder.imageView,
                        item.coverPath,
                    )
                } else {
                    // Clearing the bitmap stops a reused holder from keeping the previous row's
                    // picture.
                    holder.imageView.setImageBitmap(null)
                }
                KeyboardUtils.show(holder.playerIconView)

            }
        }


        // click
        holder.itemView.setOnClickListener {  view ->
            onItemClickListener?.invoke(view, item, position)
        }

        // Returning true marks the long click as handled, so a plain click is not also delivered.
        holder.itemView.setOnLongClickListener { view ->
            onItemLongClickListener?.invoke(view, position)
            true
        }

        // reflect current selection state in UI
        if (selectedPositions.contains(position)) {
            KeyboardUtils.show(holder.blackCoverView)
            KeyboardUtils.show(holder.imageCheckView)
        } else {
            KeyboardUtils.hide(holder.blackCoverView)
            KeyboardUtils.hide(holder.imageCheckView)
        }
    }

    override fun getItemCount(): Int = recyclerFileList.size

    /**
     * Rebinds every row; selectedPositions is left unchanged.
     */
    fun setData(data: List<RecyclerFileData>) {
        recyclerFileList.clear()
        recyclerFileList.addAll(data)
        notifyDataSetChanged()
    }

    fun selectAll() {
        // For a 3-item list the indices are 0..2, so the set then holds {0, 1, 2} plus any earlier
        // entries.
        selectedPositions.addAll(recyclerFileList.indices)
        for(i in selectedPositions) {
            Logger.logWithTag("recycler","$i ${recyclerFileList.size}")
        }

        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedPositions.clear()
        notifyDataSetChanged()
    }

    fun getSelectedCount(): Int = selectedPositions.size

    fun getSelectedItems(): List<RecyclerFileData> {
        // Each stored position must be below the current list size to map back to an item.
        return selectedPositions.map { recyclerFileList[it] }
    }

    fun toggleSelection(position: Int) {
        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position)
        } else {
            selectedPositions.add(position)
        }
        notifyDataSetChanged()
    }

    fun isAllSelected(): Boolean {
        // Compares counts only: 4 items with {0, 1, 2, 3} gives true, and an empty list with no
        // selection also gives true.
        return selectedPositions.size == recyclerFileList.size
    }
}
