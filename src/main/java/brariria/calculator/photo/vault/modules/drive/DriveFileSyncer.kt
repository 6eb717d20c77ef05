/*
 * Pulls the account's remote file list from the API and mirrors it locally, first creating folder
 * rows for unknown remote folder ids and then downloading each remote file whose blob name is not
 * yet stored as a photo or video. Each download goes from Firebase Storage into a random cache
 * file. It is copied into the photo or video encrypt dir and recorded as a Photo or Video row, and
 * videos also get an encrypted PNG cover. An item counts as video only when its folderId contains
 * "video", in both the folder and file steps. fetchFiles is the only public entry and does all
 * network and database work synchronously on the calling thread.
 */
package brariria.calculator.photo.vault.modules.drive

import android.content.Context
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.provider.MediaStore
import app.common.FileUtils
import app.common.Logger
import app.vault.drive.DriveFile
import app.vault.drive.DriveFolder
import app.vault.drive.encryptField
import app.vault.drive.getBodyOrNull
import app.vault.network.ApiClient
import com.google.firebase.storage.FirebaseStorage
import brariria.calculator.photo.vault.database.DatabaseHolder
import brariria.calculator.photo.vault.database.Folder
import brariria.calculator.photo.vault.database.Photo
import brariria.calculator.photo.vault.database.Video
import brariria.calculator.photo.vault.database.VideoFolder
import java.io.File
import java.io.FileOutputStream

/**
 * accountEmail is sent twice per fetch: encrypted as the first API argument and in plain form
 * inside a one-entry "account" map.
 */
class DriveFileSyncer(
    private val context: Context,
    private val accountEmail: String
) {
    /**
     * A null blob name counts as absent; otherwise true when at least one photo row has that blob
     * name.
     */
    private fun hasPhoto(blobName: String?) = blobName?.run {
        DatabaseHolder.photoDao.getPhotosByBlobName(this).isNotEmpty()
    } ?: false

    /**
     * Same check as hasPhoto, against the video table.
     */
    private fun hasVideo(blobName: String?) = blobName?.run {
        DatabaseHolder.videoDao.getVideosByBlobName(this).isNotEmpty()
    } ?: false

    private fun downloadFile(file: DriveFile) {
        Logger.logWithTag("fetch", "try to download file: ${file.folderId} -> ${file.blobName}")
        val storage = FirebaseStorage.getInstance().reference
        // The blob name is used as the path under the storage root; a null blobName throws here
        // and ends the remaining downloads of this pass.
        val storageRef = storage.child(file.blobName!!)
        val newFile = FileUtils.createRandomFileIn(FileUtils.getAppCacheDir(context))
        val downloadTask = storageRef.getFile(newFile)
        // Blocks this worker thread until the task ends. A null result is treated as a failed
        // download. The temp file is deleted either way once it has been handled.
        val result = downloadTask.awaitResult()
        if (result != null) {
            Logger.logWithTag("fetch", "download success: ${file.folderId} -> ${file.blobName}")
            saveDownloadedFile(newFile, file)
        } else {
            Logger.logWithTag("fetch", "download failed: ${file.folderId} -> ${file.blobName}")
        }
        newFile.delete()
    }

    private fun downloadFiles(driveFiles: List<DriveFile>?, driveFolders: List<DriveFolder>?) {
        Logger.log("start download files")
        // Either list missing stops the step; the folder list is not otherwise used here.
        if (driveFiles == null) return
        driveFolders ?: return
        // Stored blob names are read once, before the loop, so a blob listed twice remotely is
        // downloaded twice and only the later hasPhoto or hasVideo check skips the second insert.
        val photos = DatabaseHolder.photoDao.getAllPhotos().map { it.blobName }
        val videos = DatabaseHolder.videoDao.getAllVideos().map { it.blobName }
        // Example: remote blobs a, b and c, with a already a photo row and c a video row, leave
        // only b to download.
        for (file in driveFiles.filter { it.blobName !in photos && it.blobName !in videos }) {
            downloadFile(file)
        }
    }

    /**
     * Returns null when decryption produced no file or no thumbnail could be built. The plain
     * copies in the cache dir are deleted before returning.
     */
    private fun createVideoThumbnail(file: File): String? {
        val tmpFile = FileUtils.childFile(
            FileUtils.getAppCacheDir(context),
            FileUtils.randomFileName()
        )
        // decryptVideo is given the downloaded file and writes a plain copy to tmpFile; the
        // thumbnail is read from that plain copy.
        FileUtils.decryptVideo(file.absolutePath, tmpFile.absolutePath)
        if (tmpFile.exists()) {
            val bitmap = ThumbnailUtils.createVideoThumbnail(
                tmpFile.absolutePath,
                MediaStore.Images.Thumbnails.MINI_KIND
            )
            // The plain copy is removed as soon as decoding returns, whether or not a bitmap came
            // back.
            tmpFile.delete()
            if (bitmap == null) return null
            val output = File(FileUtils.getAppCacheDir(context), FileUtils.randomFileName())
            val fos = FileOutputStream(output)
            fos.use {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            val encryptFile = FileUtils.createVideoThumbnailFile(context)
            // Only the encrypted copy survives; its path becomes the video's coverPath.
            FileUtils.encryptPhoto(context, output.absolutePath, encryptFile.absolutePath)
            output.delete()
            return encryptFile.absolutePath
        }
        return null
    }

    private fun saveDownloadedFile(tempFile: File, driveFile: DriveFile) {

        // A folderId containing "video" selects the video branch; a null or any other id is stored
        // as a photo.
        if (driveFile.folderId?.contains("video") == true) {
            var targetFile = File(
                driveFile.destPhotoPath
            )
            // Only the file name of the server's destPhotoPath is kept when its parent differs
            // from the local video encrypt dir. Example: /other/dir/x.bin becomes
            // <videoEncryptDir>/x.bin.
            if (targetFile.parent != FileUtils.getVideoEncryptDir(context).absolutePath) {
                targetFile = File(
                    FileUtils.getVideoEncryptDir(context),
                    targetFile.name
                )
            }
            // Overwrite is on and runs before the duplicate check, so an already-known video still
            // has its file rewritten.
            tempFile.copyTo(targetFile, true)
            val coverPath = createVideoThumbnail(tempFile)
            // An existing row with the same blob name stops the insert; the file copy and cover
            // made above stay on disk.
            if (hasVideo(driveFile.blobName)) {
                Logger.log("exist video, ignore")
                return
            }
            // destVideoPath is the corrected local path, not the server value; the source path
            // comes from the remote srcPhotoPath.
            DatabaseHolder.videoDao.insert(
                Video(
                    name = driveFile.name,
                    bucketName = driveFile.bucketName,
                    srcVideoPath = driveFile.srcPhotoPath,
                    destVideoPath = targetFile.absolutePath,
                    coverPath = coverPath,
                    folderId = driveFile.folderId,
                    blobName = driveFile.blobName,
                    downloadUrl = driveFile.downloadUrl,
                    0,
                    2
                )
            )
        } else {
            var targetFile = File(
                driveFile.destPhotoPath
            )
            if (targetFile.parent != FileUtils.getPhotoEncryptDir(context).absolutePath) {
                targetFile = File(
                    FileUtils.getPhotoEncryptDir(context),
                    targetFile.name
                )
            }
            // Same overwrite-then-check order as the video branch.
            tempFile.copyTo(targetFile, true)
            if (hasPhoto(driveFile.blobName)) {
                Logger.log("exist photo, ignore")
                return
            }
            // Photos are inserted without a thumbnail path, unlike videos, which get coverPath.
            DatabaseHolder.photoDao.insert(
                Photo(
                    name = driveFile.name,
                    bucketName = driveFile.bucketName,
                    srcPhotoPath = driveFile.srcPhotoPath,
                    destPhotoPath = targetFile.absolutePath,
                    thumbnailPhotoPath = null,
                    folderId = driveFile.folderId,
                    blobName = driveFile.blobName,
                    downloadUrl = driveFile.downloadUrl,
                    0,
                    2
                )
            )
        }
    }

    private fun syncFolders(driveFiles: List<DriveFile>?, driveFolders: List<DriveFolder>?) {
        Logger.log("start sync folders")
        if (driveFiles == null) return
        driveFolders ?: return
        // Ids from photo and video folder tables are pooled, so an id known in either table is not
        // created again.
        val folderIds = mutableSetOf<String?>().apply {
            addAll(DatabaseHolder.folderDao.getAll().map { it.folderId })
            addAll(DatabaseHolder.videoFolderDao.getAll().map { it.folderId })
        }

        // folder ids of remote files that have no local folder yet
        val newFolderIds = driveFiles.filter { it.folderId !in folderIds }.map { it.folderId }.toHashSet()
        // Only folders that some remote file refers to are created; a remote folder with no files
        // is skipped, and one listed twice in driveFolders is inserted twice.
        for (folder in driveFolders.filter { it.folderId in newFolderIds }) {
            // A folder without an id is skipped.
            val folderId = folder.folderId ?: continue
            // Uses the same "video" substring rule as saveDownloadedFile, so a file and its folder
            // land in matching tables.
            if (folderId.contains("video")) {
                DatabaseHolder.videoFolderDao.insert(
                    VideoFolder(
                        folder.folderName,
                        folderId,
                        0,
                        System.currentTimeMillis()
                    )
                )
            } else {
                DatabaseHolder.folderDao.insert(
                    Folder(
                        folder.folderName,
                        folderId,
                        0,
                        System.currentTimeMillis()
                    )
                )
            }
        }
    }

    fun fetchFiles() {
        Logger.log("start fetch files")
        val enEmail = encryptField(accountEmail)
        val resp = getBodyOrNull(ApiClient.getApi().fetchDriveFiles(
            enEmail,
            "account".toSingleMap(accountEmail)
        ))
        // A null body from getBodyOrNull skips both steps. Folders are synced before downloads, so
        // folder rows for new ids exist before files carrying those ids are inserted.
        if (resp != null) {
            syncFolders(
                resp.driveFiles, resp.driveFolders
            )
            downloadFiles(
                resp.driveFiles, resp.driveFolders
            )
        }
        Logger.log("fetch files finished.")
    }
}
