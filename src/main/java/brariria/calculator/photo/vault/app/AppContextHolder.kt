package brariria.calculator.photo.vault.app

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Process-wide holder. getAppContext throws until setAppContext has stored a non-null context.
 */
object AppContextHolder {
    private var appContext: Context? = null

    fun setAppContext(context: Context?) {
        appContext = context
    }

    fun getAppContext(): Context {
        return appContext!!
    }

    fun getRemoteConfig(): FirebaseRemoteConfig {
        return FirebaseRemoteConfig.getInstance()
    }
}
