package app.common

fun log(obj : Any?) {}

fun logWithTag(tag : String, obj : Any?) {}

fun logErrorWithTag(tag: String, throwable: Throwable?) {}

fun logThrowable(throwable: Throwable?) {}
