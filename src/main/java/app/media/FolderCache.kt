package app.media

import brariria.calculator.photo.vault.database.Photo

class FolderCache {
    companion object {
        var folders: ArrayList<Photo>? = null
    }
}
