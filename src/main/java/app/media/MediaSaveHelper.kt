/*
 * Exports encrypted vault media to the public DCIM folder. Each save first decodes the stored file
 * into a uniquely named cache file. On Android Q and later it then inserts that file through
 * MediaStore; on older versions it copies it straight into the DCIM directory and records the path
 * in the caller's list. Photos are decoded through DesStreamCipher and videos through a byte-shift
 * decode. MediaSaveHelper only forwards to the top-level functions.
 */
package app.media

import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import brariria.calculator.photo.vault.app.AppContextHolder
import brariria.calculator.photo.vault.database.Photo
import brariria.calculator.photo.vault.database.Video
import brariria.calculator.photo.vault.glidehelper.DesStreamCipher
import app.common.Logger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * The name is the yyyyMMdd_HHmmss time, then an underscore and the current millisecond remainder
 * from 0 to 999, which is not zero-padded, so 7 ms gives _7.
 */
fun createFileName(isVideo: Boolean): String {
    val formatter = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    val time = formatter.format(Date())
    val millis = System.currentTimeMillis() % 1000
    return if (isVideo) {
        "${time}_${millis}.mp4"
    } else {
        "${time}_${millis}.jpg"
    }
}

/**
 * Returns null when decryptStream reports failure or the output file is missing. Exceptions,
 * including a null or missing source path, are logged and also give null.
 */
private fun decryptToCache(photoPath: String?): File? {
    val photoFile = File(AppContextHolder.appContext.cacheDir, UUID.randomUUID().toString())
    try {
        if (!decryptStream(FileInputStream(photoPath), photoFile)) {
            return null
        }
        if (photoFile.exists()) {
            return photoFile
        }
    } catch (e: Exception) {
        Logger.logWithTag("MediaSaveHelper", "saveEncryptImage $e")
    }
    return null
}

/**
 * Only an IOException counts as failure; any other exception propagates to the caller.
 */
fun decryptStream(inputStream: InputStream, outputFile: File): Boolean {

    try {
        DesStreamCipher.decrypt("12345678", inputStream, FileOutputStream(outputFile))
    } catch (e: IOException) {
        return false
    }

    return true
}

/**
 * Unlike the photo path, IO errors here arrive through decryptFile's false result rather than a
 * catch in this function.
 */
private fun decryptVideoToCache(encryptMedia: String?): File? {
    if (encryptMedia == null) {
        return null
    }
    val file = File(encryptMedia)
    val mediaFile = File(AppContextHolder.appContext.cacheDir, UUID.randomUUID().toString())
    if (decryptFile(file, mediaFile)) {
        if (mediaFile.exists()) {
            return mediaFile
        }
    }
    return null
}

/**
 * Reads in 8 KB chunks and subtracts one from every byte, wrapping around, so a stored 5 becomes
 * 4. Both streams are closed by use. On an IOException the partial output file is left in place
 * and false is returned.
 */
fun decryptFile(inputFile: File, outputFile: File): Boolean {
    try {
        val outputStream = FileOutputStream(outputFile)
        val inputStream = FileInputStream(inputFile)
        inputStream.use {
            outputStream.use {
                val bytes = ByteArray(8192)
                var number: Int
                do {
                    number = inputStream.read(bytes)
                    if (number > 0) {
                        // each byte is stored shifted by one
                        for (i in 0 until number) bytes[i] = (bytes[i] - 1).toByte()
                        outputStream.write(bytes, 0, number)
                    }
                } while (number > 0)
            }
        }
    } catch (ex: IOException) {
        Logger.log(ex)
        return false
    }
    return true
}

fun savePhotoToGallery(photo: Photo, filePathList: ArrayList<String>) {
    val photoFile = decryptToCache(photo.destPhotoPath) ?: return
    //解密获得 临时图片文件
    var fileName = createFileName(false)
    if (fileName == "None") {
        fileName = createFileName(false)
    }

    // From Android Q on, MediaStore is used and filePathList is not touched; only the legacy
    // branch adds paths.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        insertToMediaStore(fileName, "image/jpeg", photoFile, false)
    } else {
        val result = saveToLegacyStorage(
            fileName,
            photoFile,
            false,
            filePathList
        )
        Logger.logWithTag("MediaSaveHelper", "save file result: $result")
    }
    // Removes the decoded cache copy; this line runs only when the export returns without
    // throwing.
    photoFile.delete()
}

fun saveVideoToGallery(video: Video, filePathList: ArrayList<String>) {
    val videoFile = decryptVideoToCache(video.destVideoPath) ?: return
    var fileName = createFileName(true)
    if (fileName == "None") {
        fileName = createFileName(true)
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        insertToMediaStore(fileName, "video/mp4", videoFile, true)
    } else {
        saveToLegacyStorage(fileName, videoFile, true, filePathList)
    }
    videoFile.delete()
}

private fun insertToMediaStore(
    fileName: String?,
    mimeType: String,
    customMedia: File?,
    isVideoType: Boolean
): Boolean {
    val values = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        // RELATIVE_PATH places the entry under DCIM; this column exists only from Android Q on,
        // which matches the callers' version check.
        put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
    }

    val contentUri = if (isVideoType) {
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    } else {
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    }

    // A null uri from insert means the row could not be created, and this is reported as false.
    val uri = AppContextHolder.appContext.contentResolver.insert(contentUri, values) ?: return false

    try {
        val outputStream: OutputStream = AppContextHolder.appContext.contentResolver.openOutputStream(uri) ?: return false
        outputStream.use {
            FileInputStream(customMedia).use { inputStream ->
                inputStream.copyTo(outputStream)
            }
        }


    } catch (e: IOException) {
        Logger.logWithTag("MediaSaveHelper", "SaveEncryptMediaToSystem. $e")
        return false
    }

    return true
}

private fun saveToLegacyStorage(
    fileName: String?,
    mediaFile: File,
    isVideoType: Boolean,
    successSavedFiles: ArrayList<String>
): Boolean {
    Logger.logWithTag("MediaSaveHelper", "file name: $fileName")

    val destination = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName)
    // Overwrites any existing file of the same name; the path is added to the list before its
    // existence is checked.
    mediaFile.copyTo(destination, true)
    successSavedFiles.add(destination.absolutePath)

    return destination.exists()
}

/**
 * Named object that forwards each call to the top-level function of the same name.
 */
object MediaSaveHelper {
    fun createFileName(isVideo: Boolean) = app.media.createFileName(isVideo)

    fun savePhotoToGallery(photo: Photo, filePathList: ArrayList<String>) = app.media.savePhotoToGallery(photo, filePathList)

    fun saveVideoToGallery(video: Video, filePathList: ArrayList<String>) = app.media.saveVideoToGallery(video, filePathList)
}
