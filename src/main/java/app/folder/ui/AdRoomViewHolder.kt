/*
 * Holds the inflated ad layout and exposes the frame that an ad is rendered into.
 */
package app.folder.ui

import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.databinding.layout.AdModernBinding

class AdRoomViewHolder(val binding: AdModernBinding) : RecyclerView.ViewHolder(binding.root) {
    val adRoom: FrameLayout = binding.adRoom

}
