/*
 * Feeds a RecyclerView with folder rows, optionally preceded by a single ad header at position 0.
 * The folder list and the per-folder photo lists are set separately, and each setter replaces its
 * data and redraws every row. showAdHeader decides both the item count and how an adapter position
 * maps to a folder index. It should change only through setAdVisible, which sends the matching
 * insert or remove notification. Ad content comes from the AdImpressionManager and is rendered
 * only into an empty header container.
 */
package app.folder.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdImpressionManager
import app.common.Logger
import app.databinding.layout.AdModernBinding
import app.databinding.layout.ItemFolderBinding
import brariria.calculator.photo.vault.database.Folder
import brariria.calculator.photo.vault.database.Photo

class FolderAdapter(private val adImpressionManager: AdImpressionManager, private var showAdHeader: Boolean) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var clickListener: View.OnClickListener? = null
    private val folders: MutableList<Folder> = ArrayList<Folder>()
    /**
     * Photos are keyed by folder id, and a folder with no entry here is bound as empty.
     */
    private val photosByFolderId: HashMap<String, List<Photo>> =
        HashMap<String, List<Photo>>()

    private fun bindAdRoom(
        holder: AdRoomViewHolder
    ) {
        // A container that already has children is left as it is, so rebinding does not render a
        // second ad; a new ad appears only after the container is emptied.
        if (holder.adRoom.childCount > 0) {
            return
        }
        // If no ad is loaded yet, the header stays empty until a later rebind, for example through
        // refreshAdHeader.
        if (adImpressionManager.isAdLoaded) {
            adImpressionManager.renderAd(holder.adRoom)
        }
        holder.binding.invalidateAll()
    }

    private fun bindFolder(
        holder: FolderViewHolder,
        position: Int
    ) {
        // Skips past the header: with the ad shown, position 3 maps to folders[2].
        val index = if (showAdHeader) position - 1 else position
        val folder = folders[index]
        holder.bind(folder, photosByFolderId[folder.folderId], clickListener)
    }

    fun setOnItemClickListener(l: View.OnClickListener?) {
        this.clickListener = l
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setFolders(folders: List<Folder>?) {
        // A null list is ignored and the current folders are kept.
        if (folders == null) return
        this.folders.clear()
        this.folders.addAll(folders)
        Logger.logWithTag("folder_adapter", "setupData: ${folders.size}")
        notifyDataSetChanged()
    }

    fun refreshAdHeader() {
        // Rebinds position 0, which is the ad header only while showAdHeader is true; otherwise it
        // is the first folder row.
        notifyItemChanged(0)
    }

    fun setAdVisible(visible: Boolean) {
        // Returns early when the value is unchanged, so no stray insert or remove is sent.
        if (showAdHeader == visible) {
            return
        }

        showAdHeader = visible
        if (visible) {
            notifyItemInserted(0)
        } else {
            notifyItemRemoved(0)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (showAdHeader) {
            if (position == 0) {
                VIEW_TYPE_AD
            } else {
                VIEW_TYPE_FOLDER
            }
        } else {
            VIEW_TYPE_FOLDER
        }
    }

    override fun getItemCount(): Int {
        // For example, 5 folders with the header shown gives 6 items.
        val size = folders.size + if (showAdHeader) 1 else 0
        Logger.logWithTag("folder_adapter", "size: $size")
        return size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_AD -> {
                val adView = AdModernBinding.inflate(inflater, parent, false)
                AdRoomViewHolder(adView)
            }

            VIEW_TYPE_FOLDER -> {
                val folderView = ItemFolderBinding.inflate(inflater, parent, false)
                FolderViewHolder(folderView)
            }

            else -> {
                // getItemViewType returns only 0 and 1, so this branch is reached only for any
                // other type.
                throw IllegalArgumentException("no such view type $viewType")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AdRoomViewHolder) {
            bindAdRoom(holder)
        } else if (holder is FolderViewHolder) {
            bindFolder(holder, position)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setPhotos(folderId: String?, photos: List<Photo>) {
        if (folderId == null) return
        Logger.logWithTag("folder_adapter", "folderId: $folderId ${photos.size}")

        // Replaces any earlier list for this folder; a null id has already been dropped above.
        photosByFolderId[folderId] = photos
        notifyDataSetChanged()
    }

    companion object {
        private const val VIEW_TYPE_AD = 0
        private const val VIEW_TYPE_FOLDER = 1
    }


}
