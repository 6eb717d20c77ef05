/*
 * Binds one folder row: its name, its photo count and a cover taken from the first photo, or a
 * placeholder icon when there are no photos. Tapping the image opens VaultActivity with the
 * folder's id, its name and its photo count as extras. Tapping the menu stores the Folder in the
 * view's tag and passes the view to the adapter's click listener.
 */
package app.folder.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.common.ImageLoadUtils
import app.common.Logger
import app.databinding.layout.ItemFolderBinding
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.database.Folder
import brariria.calculator.photo.vault.database.Photo
import brariria.calculator.photo.vault.modules.photo.gallery.VaultActivity

class FolderViewHolder(private val binding: ItemFolderBinding) : RecyclerView.ViewHolder(binding.root) {
    fun bind(
        folder: Folder,
        photos: List<Photo>?,
        listener: View.OnClickListener?
    ) {
        binding.textFolderName.text = folder.folderName
        // A null list and an empty list both fall back to the placeholder with a count of 0.
        if (photos?.isNotEmpty() == true) {
            binding.textPhotoCount.text = photos.size.toString()
            binding.image.scaleType = ImageView.ScaleType.CENTER_CROP
            // use the first item as the cover.
            ImageLoadUtils.loadImage(binding.image, photos.first().destPhotoPath)
        } else {
            binding.textPhotoCount.text = "0"
            binding.image.scaleType = ImageView.ScaleType.CENTER
            binding.image.setImageResource(R.mipmap.ic_folder_image_white_48dp)
        }
        val context = binding.root.context
        // The count put in the extras is the list size at bind time, or 0 for null.
        binding.image.setOnClickListener { v ->
            val intent = Intent(context, VaultActivity::class.java)
            intent.putExtra("entry_count", photos?.size ?: 0)
            Logger.logWithTag("vault_fragment", "set photo count: ${photos?.size ?: 0}")
            intent.putExtra("folder_id", folder.folderId)
            intent.putExtra("folder_name", folder.folderName)
            context.startActivity(intent)
        }
        // Listeners read view.tag to learn which folder's menu was pressed; with a null listener
        // the tap does nothing.
        binding.folderMenu.setOnClickListener(View.OnClickListener { view ->
            view.tag = folder
            if (listener != null) {
                listener.onClick(view)
            }
        })
        binding.invalidateAll()
    }

}
