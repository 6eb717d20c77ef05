/*
 * Spaces out photo-viewer ads within one process. PhotoViewerAdapter calls recordShown each time
 * it binds an ad page, and PhotoViewerActivity asks canShowAd before choosing an ad type.
 */
package brariria.calculator.photo.vault.modules.photo.gallery

import android.os.SystemClock
import brariria.calculator.photo.vault.app.AppContextHolder

class AdFrequencyController {

    companion object {

        /**
         * Lives in the companion, so every caller shares one timestamp; -1 means no ad has been
         * recorded since the process started.
         */
        private var lastShowTime = -1L

        fun canShowAd(): Boolean {
            // Never shown yet in this process.
            if (lastShowTime == -1L) return true

            // The config value is in seconds, so 30 becomes 30000 ms and is compared against
            // elapsedRealtime, which also counts time spent asleep.
            val time = AppContextHolder.remoteConfig.getLong("PHOTO_VIEW_AD_INTERVAL_SEC") * 1000L

            return SystemClock.elapsedRealtime() - lastShowTime >= time
        }

        fun recordShown() {
            lastShowTime = SystemClock.elapsedRealtime()
        }
    }
}
