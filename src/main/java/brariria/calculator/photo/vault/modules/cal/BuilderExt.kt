/*
 * StringBuilder helpers for calculator input: clear in place, append onto a copy, and append while
 * refusing a second decimal point.
 */
package brariria.calculator.photo.vault.modules.cal

internal fun StringBuilder.clearBuilder() {
    delete(0, length)
}

internal fun StringBuilder.appendToCopy(key: Any?): StringBuilder {
    val copy = StringBuilder(this)
    copy.appendValue(key)
    return copy
}

internal fun StringBuilder.appendValue(key: Any?) {
    if (contains(".") && key == ".") {  // 防止重复小数点
        return
    }
    append(key)
}
