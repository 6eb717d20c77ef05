/*
 * Builds a one-entry map keyed by the receiver string.
 */
package brariria.calculator.photo.vault.modules.drive

fun String.toSingleMap(value: String): Map<String, String> {
    return HashMap<String, String>().apply { put(this@toSingleMap, value) }
}
