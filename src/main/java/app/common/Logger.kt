/*
 * Provides logging entry points whose bodies are empty, so every call, including calls through the
 * Logger object's forwarding members, writes nothing and its arguments are dropped.
 */
package app.common

fun log(obj : Any?) {}

fun logWithTag(tag : String, obj : Any?) {}

fun logErrorWithTag(tag: String, throwable: Throwable?) {}

fun logThrowable(throwable: Throwable?) {}

object Logger {
    fun log(obj: Any?) = app.common.log(obj)

    fun log(tag: String, obj: Any?) = app.common.logWithTag(tag, obj)

    fun logWithTag(tag: String, obj: Any?) = app.common.logWithTag(tag, obj)

    /**
     * d forwards to the same tagged function as log(tag, obj) and logWithTag.
     */
    fun d(tag: String, obj: Any?) = app.common.logWithTag(tag, obj)

    fun logErrorWithTag(tag: String, throwable: Throwable?) = app.common.logErrorWithTag(tag, throwable)

    fun logThrowable(throwable: Throwable?) = app.common.logThrowable(throwable)
}
