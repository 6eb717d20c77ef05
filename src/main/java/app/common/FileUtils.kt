/*
 * Lays out the vault's storage and moves media into and out of its encoded form. Fixed folders
 * under external storage (vaultDir and its children, and shareDir) are created when first used,
 * while per-app folders come from Context.getExternalFilesDir. Photos pass through
 * DesStreamCipher, videos are encoded by adding one to every byte, and each decrypt function
 * reverses its path into shareDir or a given destination. Moving to the recycler marks the
 * database row deleted and then copies the files into recycler folders. The FileUtils object
 * forwards to the top-level functions for static-style callers.
 */
package app.common

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import brariria.calculator.photo.vault.app.AppContextHolder
import brariria.calculator.photo.vault.database.DatabaseHolder
import brariria.calculator.photo.vault.database.Photo
import brariria.calculator.photo.vault.database.Video
import brariria.calculator.photo.vault.glidehelper.DesStreamCipher
import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * The non-lazy properties here are set up the first time anything in this file is used, so
 * AppContextHolder.appContext must already hold a context by then. The authority is the package
 * name plus ".fileprovider" and has to match the FileProvider the app registers under that name.
 */
val fileProviderAuthority = AppContextHolder.appContext.packageName + ".fileprovider"

/**
 * Because it is lazy, the folder is checked and created only once, on first read, and the same
 * File is returned after that.
 */
val vaultDir by lazy {
    File(Environment.getExternalStorageDirectory(), ".vault").apply {
        if (!exists())
            mkdirs()
    }
}

val encryptDir by lazy {
    File(vaultDir, "encrypt").apply {
        if (!exists())
            mkdirs()
    }
}

val photoDbFile by lazy {
    File(vaultDir, "photo.db")
}

/**
 * Built straight from external storage rather than from vaultDir, so reading it does not trigger
 * vaultDir's lazy folder creation; the .vault folder may not exist yet.
 */
val passwordFile = Environment.getExternalStorageDirectory().childFile(".vault").childFile("password")

val emailFile = Environment.getExternalStorageDirectory().childFile(".vault").childFile("email")

/**
 * Unlike the lazy folders, shareDir is created eagerly, together with passwordFile and emailFile,
 * when this file's properties are first set up.
 */
val shareDir = Environment.getExternalStorageDirectory().childFile("vshare").apply {
    if (!exists())
        mkdirs()
}

val backupDir by lazy {
    File(vaultDir, "backup").apply {
        if (!exists()) {
            mkdirs()
        }
    }
}

private val backupDbFile by lazy {
    File(backupDir, "photo.db")
}

fun File.childFile(fileName: String) = File(this, fileName)

/**
 * Writes the decrypted data to destPath when one is given, or else to a new random name in
 * shareDir, and returns the path of the written file. An IOException while opening or decrypting
 * gives null instead.
 */
fun decryptPhoto(sourceFilePath: String?, destPath: String?): String? {
    return try {
        val file = File(sourceFilePath)
        val decryptTempFile =
            destPath?.let { File(it) } ?: File(shareDir, randomFileName())
        DesStreamCipher.decrypt(
            "12345678",
            file.inputStream(),
            decryptTempFile.outputStream()
        )
        decryptTempFile.absolutePath
    } catch (e: IOException) {
        logThrowable(e)
        null
    }
}

/**
 * The output file is chosen before the try: destPath when given, or a random .mp4 name in
 * shareDir. Both streams are closed by use{}, and an IOException is logged and turned into null.
 */
fun decryptVideo(sourceFilePath: String, destPath: String?): String? {
    val decryptFile = destPath?.let { File(it) } ?: File(shareDir, "${randomFileName()}.mp4")
    try {
        val encVideoFile = File(sourceFilePath)

        encVideoFile.inputStream().use { inputStream ->
            decryptFile.outputStream().use { outputStream ->
                val data = ByteArray(1024 * 8)
                var count = 0
                // read returns -1 at the end of the stream, which ends the loop. Only the count
                // bytes actually read are shifted and written, so a short final chunk is handled
                // correctly.
                do {
                    count = inputStream.read(data)
                    if (count > 0) {
                        // undo the one-step byte shift applied by encryptVideo
                        for (i in 0 until count) {
                            // Byte arithmetic wraps around: an encoded -128 becomes -129 as an
                            // Int, and toByte() turns that back into 127, the original value.
                            data[i] = (data[i] - 1).toByte()
                        }
                        outputStream.write(data, 0, count)
                    }
                } while (count > 0)
            }
        }

        return decryptFile.absolutePath
    } catch (e: IOException) {
        log(e)
    }
    return null
}

/**
 * The callback runs only after the media scanner has processed the path, and only when the file
 * was already missing or delete() succeeded. If delete() returns false, nothing is scanned and the
 * callback is not called.
 */
fun deleteMediaFile(context: Context, filePath: String, deleteFinishAction: () -> Unit) {
    val file = File(filePath)
    if (!file.exists() || file.delete()) {
        MediaScannerConnection.scanFile(context, arrayOf(filePath), null) { _, _ ->
            deleteFinishAction()
        }
    }
}

fun movePhotoToRecycler(context: Context, photo: Photo) {
    // The row is flagged deleted and saved before any file is moved, so a copy that throws leaves
    // the flag set while the file stays in its old place. The file keeps its name inside the
    // recycler folder, and copyTo with overwrite replaces any file of the same name there.
    photo.deleted = 1
    DatabaseHolder.photoDao.update(photo)

    val oldPhotoFileName = File(photo.destPhotoPath).name
    val newPhotoFile = getRecyclerPhotoDir(context).childFile(oldPhotoFileName)

    val oldFile = File(photo.destPhotoPath)

    oldFile.copyTo(newPhotoFile, true)
    oldFile.delete()
}

/**
 * The video is flagged deleted in the database before its files are copied into two recycler
 * folders.
 */
fun moveVideoToRecycler(context: Context, video: Video) {
    video.deleted = 1
    DatabaseHolder.videoDao.update(video)

    val oldVideoFileName = File(video.destVideoPath).name

    val newVideoFile = File(getRecyclerVideoDir(context), oldVideoFileName)
    // Both copies take the video file's name, so the recycled video and its thumbnail share one
    // name across the two folders.
    val newVideoThumbnailFile = File(getRecyclerVideoThumbnailDir(context), oldVideoFileName)

    val oldVideoFile = File(video.destVideoPath)
    val oldThumbnailFile = File(video.coverPath)

    oldVideoFile.copyTo(newVideoFile, true)
    oldThumbnailFile.copyTo(newVideoThumbnailFile, true)

    oldVideoFile.delete()
}

/**
 * By default the output goes to a random name in the app's photo_encrypt folder. The function
 * returns the encrypted file's path, or null when an IOException occurs.
 */
fun encryptPhoto(context: Context, sourceFilePath: String, destPath: String? = null): String? {
    return try {
        val file = File(sourceFilePath)
        val inputStream = file.inputStream()
        val encryptTempFile =
            destPath?.let { File(it) } ?: File(getPhotoEncryptDir(context), randomFileName())
        DesStreamCipher.encrypt(
            "12345678",
            inputStream,
            encryptTempFile.outputStream()
        )
        encryptTempFile.absolutePath
    } catch (e: IOException) {
        logThrowable(e)
        null
    }
}

/**
 * Writes to a new random name in video_encrypt and returns its path from inside the use{} block,
 * which still closes the input stream. Null comes back only after an IOException has been logged.
 */
fun encryptVideo(context: Context, sourceFilePath: String): String? {
    try {
        File(sourceFilePath).inputStream().use { inputStream ->
            val encryptFile = File(getVideoEncryptDir(context), randomFileName())

            encryptFile.outputStream().use { outputStream ->
                val data = ByteArray(1024 * 8)
                var count = 0
                do {
                    count = inputStream.read(data)
                    if (count > 0) {
                        // every byte is shifted up by one
                        for (i in 0 until count) {
                            // Adding one wraps at the top of the range: byte 127 becomes 128 as an
                            // Int, toByte() stores -128, and decryptVideo maps that back to 127.
                            data[i] = (data[i] + 1).toByte()
                        }
                        outputStream.write(data, 0, count)
                    }
                } while (count > 0)
            }
            return encryptFile.absolutePath
        }
    } catch (e: IOException) {
        log(e)
    }
    return null
}

fun randomFileName(): String = UUID.randomUUID().toString()

/**
 * Only builds a File object and creates nothing on disk. Because isDirectory is false for a path
 * that does not exist, a missing folder also throws.
 */
fun File.createRandomFileIn(): File {
    if (!isDirectory) {
        throw IllegalStateException("File can't generate sub file. $absolutePath")
    }
    return File(this, randomFileName())
}

fun createVideoThumbnailFile(context: Context): File {
    val videoThumbnailDir = getVideoThumbnailDir(context)
    return File(videoThumbnailDir, randomFileName())
}

/**
 * getExternalFilesDir creates the folder when needed but returns null when shared storage is not
 * available. The !! turns that null into a NullPointerException, here and in the other folder
 * getters below.
 */
fun getVideoThumbnailDir(context: Context): File {
    return context.getExternalFilesDir("video_thumbnail")!!
}

fun getAppCacheDir(context: Context): File {
    return context.externalCacheDir!!
}

fun getPhotoEncryptDir(context: Context): File {
    return context.getExternalFilesDir("photo_encrypt")!!
}

fun getVideoEncryptDir(context: Context): File {
    return context.getExternalFilesDir("video_encrypt")!!
}

fun getRecyclerPhotoDir(context: Context): File {
    return context.getExternalFilesDir("recycler_photo")!!
}

fun getRecyclerVideoDir(context: Context): File {
    return context.getExternalFilesDir("recycler_video")!!
}

fun getRecyclerVideoThumbnailDir(context: Context): File {
    return context.getExternalFilesDir("recycler_video_thumbnail")!!
}

/**
 * This is a getter, not a stored value, so each read builds a new File and creates the camera
 * folder if it is missing.
 */
val cameraCacheDir: File
    get() = File(AppContextHolder.appContext.externalCacheDir, "camera").apply {
        if (!exists()) {
            mkdirs()
        }
    }

/**
 * The forwarding members use full package names because an unqualified call inside the object
 * would resolve to its own member of the same name. The two properties read through on each access
 * instead of storing a value when the object is created.
 */
object FileUtils {
    val fileProviderAuthority get() = app.common.fileProviderAuthority

    val cameraCacheDir get() = app.common.cameraCacheDir

    fun getVaultDir() = vaultDir

    fun getEncryptDir() = encryptDir

    fun getPhotoDbFile() = photoDbFile

    fun getEmailFile() = emailFile

    fun getShareDir() = shareDir

    fun childFile(dir: File, fileName: String) = dir.childFile(fileName)

    fun createRandomFileIn(dir: File) = dir.createRandomFileIn()

    fun randomFileName() = app.common.randomFileName()

    fun encryptPhoto(context: Context, sourceFilePath: String, destPath: String? = null) =
        app.common.encryptPhoto(context, sourceFilePath, destPath)

    fun decryptPhoto(sourceFilePath: String?, destPath: String?) = app.common.decryptPhoto(sourceFilePath, destPath)

    fun decryptVideo(sourceFilePath: String, destPath: String?) = app.common.decryptVideo(sourceFilePath, destPath)

    fun deleteMediaFile(context: Context, filePath: String, deleteFinishAction: () -> Unit) =
        app.common.deleteMediaFile(context, filePath, deleteFinishAction)

    fun movePhotoToRecycler(context: Context, photo: Photo) = app.common.movePhotoToRecycler(context, photo)

    fun moveVideoToRecycler(context: Context, video: Video) = app.common.moveVideoToRecycler(context, video)

    fun createVideoThumbnailFile(context: Context) = app.common.createVideoThumbnailFile(context)

    fun getVideoThumbnailDir(context: Context) = app.common.getVideoThumbnailDir(context)

    fun getAppCacheDir(context: Context) = app.common.getAppCacheDir(context)

    fun getPhotoEncryptDir(context: Context) = app.common.getPhotoEncryptDir(context)

    fun getVideoEncryptDir(context: Context) = app.common.getVideoEncryptDir(context)

    fun getRecyclerPhotoDir(context: Context) = app.common.getRecyclerPhotoDir(context)

    fun getRecyclerVideoDir(context: Context) = app.common.getRecyclerVideoDir(context)

    fun getRecyclerVideoThumbnailDir(context: Context) = app.common.getRecyclerVideoThumbnailDir(context)
}
