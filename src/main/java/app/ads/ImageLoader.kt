package app.ads

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads the house ads' icon and picture URLs into image views. init stores the application
 * context that the loads use.
 */
class ImageLoader {

    fun load(url: String?, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private lateinit var context: Context

        fun init(context: Context) {
            this.context = context.applicationContext
        }
    }
}
