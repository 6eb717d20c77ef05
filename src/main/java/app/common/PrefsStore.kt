/*
 * Typed read and write helpers over the private preferences file "cal_settings"; the runtime type
 * of the default or value picks the SharedPreferences getter or putter.
 */
package app.common

import android.content.Context
import android.content.SharedPreferences

fun <T> Context.getPref(name: String, default: T): T =
        getSharedPreferences("cal_settings", Context.MODE_PRIVATE).let {
            // getPref("x", 0L) calls getLong; passing 0 instead calls getInt, which throws
            // ClassCastException if the key holds a Long. A null default matches no branch and
            // throws IllegalArgumentException.
            when (default) {
                is Int -> it.getInt(name, default)
                is Long -> it.getLong(name, default)
                is String -> it.getString(name, default)
                is Float -> it.getFloat(name, default)
                is Boolean -> it.getBoolean(name, default)
                else -> throw IllegalArgumentException("no such type $default")
            }
        } as T

fun Context.putPrefs(vararg keyValues: Pair<String, Any>) {
    with(getSharedPreferences("cal_settings", Context.MODE_PRIVATE).edit()) {
        keyValues.forEach { pair ->
            when (val v = pair.second) {
                is Int -> putInt(pair.first, v)
                is Long -> putLong(pair.first, v)
                is String -> putString(pair.first, v)
                is Float -> putFloat(pair.first, v)
                is Boolean -> putBoolean(pair.first, v)
                else -> throw IllegalArgumentException("no such type ${pair.second}")
            }
        }
        // An unsupported value throws before apply, so none of the pairs are saved; otherwise all
        // pairs are written together and saved to disk asynchronously.
        apply()
    }
}

object PrefsStore {
    /**
     * A null context returns the default without reading preferences.
     */
    operator fun <T> get(context: Context?, name: String, default: T): T = context?.getPref(name, default) ?: default

    fun put(context: Context, vararg keyValues: Pair<String, Any>) = context.putPrefs(*keyValues)
}
