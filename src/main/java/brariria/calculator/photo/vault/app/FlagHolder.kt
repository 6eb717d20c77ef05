/*
 * Holds one process-wide flag, isSyncing, which starts false.
 */
package brariria.calculator.photo.vault.app

object FlagHolder {
    var isSyncing: Boolean = false
}
