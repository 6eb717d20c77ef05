/*
 * Holds one entry's path, media type, modified time and optional video cover path.
 */
package brariria.calculator.photo.vault.modules.settings.recycler

data class RecyclerFileData(
    val filePath: String,     // "abc.png"
    val type: Int,            // 0=Image, 1=Video
    val lastModified: Long,   // timestamp
    val coverPath: String? = null
)
