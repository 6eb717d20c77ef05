/*
 * Process-wide mutable slot for a photo list, null until assigned.
 */
package app.media

import brariria.calculator.photo.vault.database.Photo

class FolderCache {
    companion object {
        var photos: ArrayList<Photo>? = null
    }
}
