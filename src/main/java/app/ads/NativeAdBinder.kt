/*
 * Fills an ad layout from a MasterAd and makes the whole view open the advertised app's store
 * page. The view ids are looked up on every bind, the text is set directly, and both images go
 * through one shared ImageLoader. A click builds a market intent with the ad id as referrer, and
 * falls back to a web store URL when no app handles the market scheme.
 */
package app.ads

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import brariria.calculator.photo.vault.R

object NativeAdBinder {
    /**
     * One loader instance serves every bind.
     */
    private val imageLoader: ImageLoader = ImageLoader()

    /**
     * 绑定原生广告视图
     * 功能：
     * 1. 填充原生广告内容（图标、视频、标题、描述、行动按钮）
     * 2. 设置广告视图的点击事件
     *
     */
    fun bindNativeAd(nativeAd: MasterAd, adView: View) {
        // 获取广告相关视图
        val appIconView: ImageView = adView.findViewById(R.id.ad_app_icon)
        val mediaView: ImageView = adView.findViewById(R.id.ad_media)
        val headlineView: TextView = adView.findViewById(R.id.ad_headline)
        val bodyView: TextView = adView.findViewById(R.id.ad_body)
        val ctaView: TextView = adView.findViewById(R.id.ad_call_to_action)

        // 填充广告内容
        headlineView.text = nativeAd.title
        bodyView.text = nativeAd.body
        ctaView.text = nativeAd.cta

        imageLoader.load(nativeAd.iconUrl, appIconView)
        imageLoader.load(nativeAd.mediaUrl, mediaView)

        // 设置点击事件
        adView.setOnClickListener {
            openAdStore(nativeAd, adView, it)
        }
    }

    private fun openAdStore(nativeAd: MasterAd, adView: View, v: View) {
        val packageName = nativeAd.packageName
        try {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=${packageName}&referrer=${nativeAd.adId}")
            )
            // Needed because the view's context may not be an Activity, and starting an activity
            // from a non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            adView.context.startActivity(intent)
        } catch (anfe: ActivityNotFoundException) {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=${packageName}")
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            adView.context.startActivity(intent)
        }
    }

}
