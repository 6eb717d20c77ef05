/*
 * Builds the MediaStore content URI for a photo by appending its id to the external images URI.
 */
package brariria.calculator.photo.vault.modules.photo.picker

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore

fun LocalPhotoData.toMediaUri(): Uri {
    return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, this.id)
}
