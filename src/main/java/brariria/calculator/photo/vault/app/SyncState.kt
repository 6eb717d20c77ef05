package brariria.calculator.photo.vault.app

/**
 * Process-wide flag that starts false and is not saved across restarts.
 */
object SyncState {
    var isSyncing: Boolean = false
}
