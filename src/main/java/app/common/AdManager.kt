/*
 * Sends a named Firebase Analytics event, with an optional string stored under the "label"
 * parameter, and offers the same call through the AdManager object.
 */
package app.common

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

fun logEvent(context: Context?, action: String, value: String? = null) {
    // A null context drops the event silently.
    if (context == null) {
        return
    }
    var bundle: Bundle? = null
    if (value != null) {
        bundle = Bundle()
        bundle.putString("label", value)
    }
    FirebaseAnalytics.getInstance(context).logEvent(action, bundle)
}

object AdManager {
    fun logEvent(context: Context?, action: String, value: String? = null) = app.common.logEvent(context, action, value)
}
