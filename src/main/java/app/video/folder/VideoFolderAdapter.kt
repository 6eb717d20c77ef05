/*
 * Fills RecyclerView rows from a list of video folders. Each row shows the folder name, plus a
 * video count and cover taken from that folder's video list. Tapping a row opens VideoListActivity
 * with the folder's id and name, and tapping the menu view hands the view, tagged with its folder,
 * to a listener set from outside. The folder list and the per-folder video lists arrive through
 * separate setters, and each setter refreshes every row.
 */
package app.video.folder

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.common.ImageLoadUtils
import app.common.Logger
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.database.Video
import brariria.calculator.photo.vault.database.VideoFolder
import brariria.calculator.photo.vault.modules.video.gallery.VideoListActivity

class VideoFolderAdapter : RecyclerView.Adapter<VideoFolderViewHolder>() {
    private val folders = ArrayList<VideoFolder>()
    /**
     * Keyed by folderId and filled one folder at a time by setVideosForFolder, so a folder can be
     * listed before it has an entry here.
     */
    private val videosByFolder = HashMap<String, List<Video>>()
    private var clickListener: View.OnClickListener? = null

    fun setClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    fun getClickListener(): View.OnClickListener? {
        return clickListener
    }

    override fun onBindViewHolder(holder: VideoFolderViewHolder, position: Int) {
        holder.folderNameView.text = folders[position].folderName
        val currentFolderId = folders[position].folderId
        // currentFolderId is captured at bind time, but the folder name is read from
        // folders[position] only when the row is tapped.
        holder.itemView.setOnClickListener {
            val intent = Intent(it.context, VideoListActivity::class.java)
            intent.putExtra("folder_id", currentFolderId)
            intent.putExtra("folder_name", folders[position].folderName)
            Logger.log("folder_id: $currentFolderId")
            it.context.startActivity(intent)
        }
        // With no entry for this folder, the count, image and scale type keep whatever this
        // recycled holder showed before.
        val videos = videosByFolder[currentFolderId]
        if (videos != null) {
            holder.photoCountView.text = videos.size.toString()
            // For example, three videos show "3" and the first video's cover, center-cropped. An
            // empty list shows "0" and the centered placeholder icon.
            if (videos.isNotEmpty()) {
                ImageLoadUtils.loadImage(holder.imageView, videos[0].coverPath)
                holder.imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            } else {
                holder.imageView.scaleType = ImageView.ScaleType.CENTER
                holder.imageView.setImageResource(R.drawable.ic_video_large)
            }
        }
        // The tag lets one shared listener tell which folder's menu was tapped.
        holder.folderMenuView.tag = folders[position]
        holder.folderMenuView.setOnClickListener {
            clickListener?.onClick(it)
        }
    }

    fun setFolders(folders: List<VideoFolder>?) {
        // A null list is ignored and the current rows stay. Otherwise the rows are replaced with
        // the given folders.
        if (folders == null) return
        this.folders.clear()
        this.folders.addAll(folders)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoFolderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_folder_video, parent, false)
        return VideoFolderViewHolder(view)
    }

    override fun getItemCount(): Int {
        return folders.size
    }

    /**
     * This replaces any earlier list for the folder, then redraws every row, not only that
     * folder's row.
     */
    fun setVideosForFolder(folderId: String, videoList: List<Video>) {
        videosByFolder[folderId] = videoList
        notifyDataSetChanged()
    }
}
