/*
 * Backs the viewer pager: one zoomable page per photo, plus one native ad page at adIndex while
 * the wrapper is usable and holds an ad. Positions at or after adIndex map back to
 * photoList[position - 1]. Binding the ad page records the show time in AdFrequencyController and
 * removes the wrapper from NativeAdDispatcher. The ad view is inflated, bound and swapped into the
 * page's frame.
 */
package brariria.calculator.photo.vault.modules.photo.gallery

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeAdView
import app.ads.NativeAdDispatcher
import app.ads.NativeAdViewBinder
import app.ads.NativeAdWrapper
import app.common.Logger
import app.databinding.layout.PhotoPagerAdViewBinding
import app.databinding.layout.PhotoViewBinding
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.app.AppContextHolder
import brariria.calculator.photo.vault.database.Photo

class PhotoViewerAdapter(
    private val photoList: List<Photo>,
    private val adLoader: NativeAdWrapper?,
    private val adIndex: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Called when a photo page is tapped; PhotoViewerActivity uses it to toggle the title bar.
     */
    var adClickHandler: (() -> Unit)? = null

    private fun bindAdViewHolder(holder: AdModernViewHolder) {
        Logger.logWithTag("ad_adapter",  "onBindPhotoAdViewHolder")
        // Without a wrapper or a loaded ad the page stays empty, and no show time is recorded.
        val loader = adLoader ?: return

        val nativeAd = loader.nativeAd ?: return

        // Recorded on each bind of the ad page, before the view is built.
        AdFrequencyController.recordShown()

        val adView = LayoutInflater.from(AppContextHolder.appContext)
            .inflate(R.layout.ad_unified_max, holder.adRoom, false) as NativeAdView

        NativeAdDispatcher.removeAd(loader)

        NativeAdViewBinder.bind(nativeAd, adView)
        // Old children are cleared first, so a rebind replaces the ad view instead of stacking a
        // second one.
        holder.adRoom.removeAllViews()
        holder.adRoom.addView(adView)
    }

    private fun bindPhotoViewHolder(holder: ZoomPhotoViewHolder, photo: Photo) {
        ImageLoader.loadImage(holder.photoView, photo.destPhotoPath)

        holder.photoView.setOnClickListener {
            adClickHandler?.invoke()
        }
    }

    /**
     * Checked on every call, so the item count and the position mapping follow the wrapper's state
     * at that moment.
     */
    private fun hasAd() = adLoader?.isUsable() == true && adLoader.nativeAd != null

    override fun getItemCount(): Int = photoList.size + (if (hasAd()) 1 else 0)

    // Index into photoList of the page at this pager position; pages after the ad shift down by one.
    fun photoIndexOf(position: Int): Int = if (!hasAd() || position < adIndex) position else maxOf(position - 1, 0)

    // 0 for Ad
    // 1 for photo
    override fun getItemViewType(position: Int): Int {
        if (!hasAd()) return 1 // no ad
        // Exactly one position is the ad page, and only while hasAd holds.
        return if (position == adIndex) 0 else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ZoomPhotoViewHolder) {
            // Same mapping as photoIndexOf, without the clamp, because the ad position never
            // reaches this branch.
            val index = if (!hasAd() || position < adIndex) {
                position
            } else {
                position - 1
            }
            val photo = photoList[index]
            bindPhotoViewHolder(holder, photo)
        } else if (holder is AdModernViewHolder) {
            bindAdViewHolder(holder)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)

        return when (viewType) {
            0 -> AdModernViewHolder(PhotoPagerAdViewBinding.inflate(inflater, parent, false))
            1 -> ZoomPhotoViewHolder(PhotoViewBinding.inflate(inflater, parent, false))
            else -> throw IllegalArgumentException("unknown view type $viewType")
        }
    }
}
