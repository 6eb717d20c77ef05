package brariria.calculator.photo.vault.modules.cal

internal fun StringBuilder.clearBuilder() = clearContent()

/**
 * Returns a changed copy; the receiver stays as it was.
 */
internal fun StringBuilder.appendToCopy(ic: Any?): StringBuilder = copyAndAppend(ic)

internal fun StringBuilder.appendValue(ic: Any?) = appendIfValid(ic)

private fun StringBuilder.clearContent() {
    delete(0, length)
}

private fun StringBuilder.copyAndAppend(ic: Any?): StringBuilder {
    val copy = StringBuilder(this)
    copy.appendIfValid(ic)
    return copy
}

/**
 * A second dot is dropped; any other value is appended as text.
 */
private fun StringBuilder.appendIfValid(ic: Any?) {
    if (contains(".") && ic == ".") {  // 防止重复小数点
        return
    }
    append(ic)
}
