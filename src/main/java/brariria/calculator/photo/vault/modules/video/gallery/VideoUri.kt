/*
 * Builds the MediaStore external video content Uri for a LocalVideoData by appending its id to the
 * base video Uri.
 */
package brariria.calculator.photo.vault.modules.video.gallery

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore

fun LocalVideoData.toContentUri(): Uri {
    return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, this.id)
}
