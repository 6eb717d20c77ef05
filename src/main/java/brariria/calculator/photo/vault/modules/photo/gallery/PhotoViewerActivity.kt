/*
 * Opens a full-screen swipe viewer over the photos in FolderCache, starting at the index passed in
 * the intent extras. Before building the adapter, it picks an ad type from remote config, which
 * the frequency, vip and delay checks can force to 0. A non-zero type places one native ad page in
 * the pager, and the page callback maps pager positions back to photo indexes for the "n/total"
 * counter. Tapping a photo toggles the title bar.
 */
package brariria.calculator.photo.vault.modules.photo.gallery

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.databinding.ViewIds
import app.ads.NativeAdDispatcher
import app.base.BaseActivity
import app.common.AdUtils
import app.common.Logger
import app.common.animateHide
import app.common.animateShow
import app.media.FolderCache
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.app.AppContextHolder

class PhotoViewerActivity : BaseActivity() {

    private lateinit var adapter: PhotoViewerAdapter
    private val pageChangeListener = PageChangeListener()
    /**
     * Holds the photo count only, so the ad page never inflates the total shown.
     */
    private var itemCount = 0

    /**
     * Each call flips the title bar between shown and hidden, with a 150 ms slide.
     */
    private fun animateTitleBar() {
        if (findViewById<RelativeLayout>(ViewIds.layoutTitleBar).visibility == View.VISIBLE) {
            findViewById<RelativeLayout>(ViewIds.layoutTitleBar).animateHide(direction = -1, duration = 150L)
        } else {
            findViewById<RelativeLayout>(ViewIds.layoutTitleBar).animateShow(direction = -1, duration = 150L)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateIndexText(index: Int, total: Int) {
        // The index is zero-based, so index 0 of 5 shows "1/5".
        findViewById<TextView>(ViewIds.textIndex).text = "${index + 1}/$total"
    }

    /**
     * Starts from the remote-config value and forces it to 0 when any of the three checks fails; 0
     * means no ad page.
     */
    private fun getAdType(): Long {
        var adType = AppContextHolder.remoteConfig.getLong("PHOTO_VIEW_AD_TYPE")
        Logger.logWithTag("PhotoViewerActivity", "[getAdType] adType original: $adType")

        // -----------------------------
        // Frequency control
        // -----------------------------
        if (!AdFrequencyController.canShowAd()) {
            adType = 0
            Logger.logWithTag("PhotoViewerActivity", "[getAdType] frequency control -> $adType")
        }

        // -----------------------------
        // Vip check
        // -----------------------------
        if (AdUtils.isVip(AppContextHolder.appContext)) {
            adType = 0
            Logger.logWithTag("PhotoViewerActivity", "[getAdType] vip check -> $adType")
        }

        // -----------------------------
        // Time delay check
        // -----------------------------
        if (AdUtils.shouldDelayAd(AppContextHolder.appContext)) {
            adType = 0
            Logger.logWithTag("PhotoViewerActivity", "[getAdType] delay check -> $adType")
        }

        return adType
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_viewer)

        // With no cached photo list there is nothing to show, so the activity closes before any
        // view is wired.
        if (FolderCache.photos == null) {
            finish()
            return
        }

        findViewById<ImageView>(ViewIds.btnBack).setOnClickListener { finish() }

        val photos = FolderCache.photos!!
        // A missing extra or missing key both fall back to the first photo.
        val index = this.intent.extras?.getInt("index", 0) ?: 0
        val adType = getAdType()

        adapter = if (adType != 0L) {
            val nativeAd = NativeAdDispatcher.getAvailableAd()
            // Type 1 puts the ad just after the opening photo. Every other non-zero type puts it
            // at the opening index itself, so while an ad is present the pager opens on the ad
            // page. For example, with index 3, type 1 gives adListIndex 4.
            val adListIndex = when {
                adType == 1L -> {
                    index + 1
                }

                adType == 2L -> {
                    index
                }

                adType > 2 -> {
                    index
                }

                else -> {
                    index
                }

            }
            PhotoViewerAdapter(photos, nativeAd, adListIndex)
        } else {
            // A null ad and an index of -1 make hasAd false, so the pager holds only photos.
            PhotoViewerAdapter(photos, null, -1)
        }

        // Captured once here: the number of photos, without the ad page.
        itemCount = photos.size
        // Taps on a photo page call animateTitleBar.
        adapter.adClickHandler = { animateTitleBar() }
        findViewById<ViewPager2>(ViewIds.viewPager).adapter = adapter
        // The jump is not animated, so the pager lands directly on the start page.
        findViewById<ViewPager2>(ViewIds.viewPager).setCurrentItem(index, false)
        findViewById<ViewPager2>(ViewIds.viewPager).registerOnPageChangeCallback(pageChangeListener)

        updateIndexText(index, itemCount)
    }

    private inner class PageChangeListener : ViewPager2.OnPageChangeCallback() {
        @SuppressLint("SetTextI18n")
        override fun onPageSelected(position: Int) {
            Logger.log("onPageSelected:$position")
            // On the ad page, photoIndexOf gives the photo before it, so the counter keeps the
            // previous number; an ad at position 0 shows "1".
            updateIndexText(adapter.photoIndexOf(position), itemCount)
        }
    }
}
