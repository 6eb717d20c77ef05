/*
 * Keeps the application context in a process-wide singleton and hands out the default Firebase
 * Remote Config instance; CalApp sets the context first in onCreate, and any read before that
 * throws.
 */
package brariria.calculator.photo.vault.app

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object AppContextHolder {
    private var context: Context? = null

    val appContext: Context
        /**
         * JvmName keeps this property getter from clashing with getAppContext() on the JVM.
         */
        @JvmName("appContextValue") get() = getAppContext()

    val remoteConfig: FirebaseRemoteConfig
        @JvmName("remoteConfigValue") get() = getRemoteConfig()

    fun setAppContext(context: Context?) {
        this.context = context
    }

    fun getAppContext(): Context {
        return context!!
    }

    fun appContext(): Context = getAppContext()

    fun remoteConfig(): FirebaseRemoteConfig = getRemoteConfig()

    fun getRemoteConfig(): FirebaseRemoteConfig {
        return FirebaseRemoteConfig.getInstance()
    }
}

val appContext: Context
    get() = AppContextHolder.getAppContext()
