/*
 * Backs up the vault's photos and videos to Firebase Storage and reports them to the app's server
 * in two stages. In the per-item passes, each record's syncStatus goes from 0 to 1 once its file
 * is stored in Firebase Storage, and to 2 once the server's syncUpload call returns ret 0. The
 * operation passes then send one syncOperations request per media kind. Each request holds the
 * full folder list, the live status-2 items among those the DAO returns as pending, and the blob
 * names of items flagged deleted. On success, those deleted items are removed locally. All
 * progress lives in the database records reached through DatabaseHolder, so an item that fails at
 * any step keeps its status and is retried on a later sync(), and every network call blocks the
 * calling thread.
 */
package brariria.calculator.photo.vault.modules.drive

import android.net.Uri
import app.common.Logger
import app.vault.drive.DriveFile
import app.vault.drive.DriveFolder
import app.vault.drive.SyncRequest
import app.vault.drive.UploadRequest
import app.vault.drive.encryptField
import app.vault.drive.getBodyOrNull
import app.vault.network.ApiClient
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
import brariria.calculator.photo.vault.database.DatabaseHolder
import brariria.calculator.photo.vault.database.Folder
import brariria.calculator.photo.vault.database.Photo
import brariria.calculator.photo.vault.database.Video
import brariria.calculator.photo.vault.database.VideoFolder
import java.io.File

/**
 * One instance serves a single account: the email is the Storage folder for every blob and is sent
 * with each server request, both through encryptField and plain inside the body.
 */
class DriveSync(private val email: String) {

    /**
     * The upload passes save statuses 1 and 2 before the operation passes read pending records, so
     * items confirmed in this run can go into the same operations request. Only the per-item
     * upload calls catch exceptions, so a throw in syncPhotoOperations ends sync() before the
     * video operations run.
     */
    fun sync() {
        syncPhotoFolders()
        syncVideoFolders()
        syncPhotoOperations()
        syncVideoOperations()
    }

    private fun syncPhotoFolders() {
        Logger.log("start sync folders")
        val folders = DatabaseHolder.folderDao.getAll()
        folders.forEach { folder ->
            val photos = DatabaseHolder.photoDao.getPhotosInFolder(folder.folderId)
            // Each photo is handled on its own, so one failed upload or request is logged and the
            // loop goes on; the failed photo keeps its status for the next sync().
            photos.forEach { photo ->
                try {
                    syncPhotoUpload(folder, photo)
                } catch (e: Exception) {
                    Logger.logThrowable(e)
                }
            }
        }
    }

    private fun syncVideoFolders() {
        Logger.log("start sync video folders")
        val videoFolders = DatabaseHolder.videoFolderDao.getAll()
        videoFolders.forEach { folder ->
            val videos = DatabaseHolder.videoDao.getVideosByFolder(folder.folderId)
            // Same per-item isolation as the photo pass: a failure is logged and the remaining
            // videos in the folder still run.
            videos.forEach { video ->
                try {
                    syncVideoUpload(folder, video)
                } catch (e: Exception) {
                    Logger.logThrowable(e)
                }
            }
        }
    }

    // sync folders, uploaded files and deleted files with the server
    private fun syncPhotoOperations() {
        Logger.log("sync operations")
        val folders = DatabaseHolder.folderDao.getAll()
        // Every local folder is sent on each call, not only folders that hold pending photos.
        val driveFolders = folders.map { folder ->
            DriveFolder(folder.folderId, folder.folderName)
        }

        val photos = DatabaseHolder.photoDao.getPendingSyncPhotos()
        val uploadPhotos = photos
            .filter {
                // Only live photos the server has already confirmed (status 2) are listed as
                // files; items at status 0 or 1 wait until syncPhotoUpload finishes them.
                it.syncStatus == 2 && it.deleted == 0
            }
            .map {
                DriveFile(
                    blobName = it.blobName,
                    bucketName = it.bucketName,
                    srcPhotoPath = it.srcPhotoPath,
                    destPhotoPath = it.destPhotoPath,
                    name = it.name,
                    folderId = it.folderId,
                    downloadUrl = it.downloadUrl,
                )
            }
        val deletedPhotos = photos
            .filter {
                // Deleted photos are included whatever their syncStatus and are identified to the
                // server only by blobName.
                it.deleted == 1
            }

        val deletedPhotoList = deletedPhotos.map { it.blobName }

        val syncRequest = SyncRequest(
            email = email,
            folders = driveFolders,
            files = uploadPhotos,
            deletedFiles = deletedPhotoList,
        )
        // If getBodyOrNull gives null, nothing is removed locally, so the deleted rows stay and
        // are sent again on the next run.
        val response = getBodyOrNull(ApiClient.getApi().syncOperations(encryptField(email), syncRequest))

        response?.let {
            if (it.ret == 0) {
                Logger.log("delete local photos ${it.serverDeletedList?.size}")
                // Local removal waits for ret 0 and is limited to deleted rows whose blobName was
                // in the request just sent. For example, if the request listed u/x.jpg, only the
                // deleted row with that blobName is removed; rows flagged after the pending query
                // ran survive until the next sync.
                DatabaseHolder.photoDao.getDeletedPhotos().filter {
                    photo ->
                    deletedPhotoList.contains(photo.blobName)
                }.forEach {
                    if (!it.destPhotoPath.isNullOrEmpty()) {
                        // The file at destPhotoPath is removed before its row. File.delete returns
                        // false instead of throwing when the file is already gone, and that result
                        // is ignored.
                        File(it.destPhotoPath!!).delete()
                    }
                    DatabaseHolder.photoDao.deletePhoto(it)
                    Logger.log("act delete ${it.blobName}")
                }
            } else {
                Logger.log("server fetch sync operation failed")
            }
        }
    }

    private fun syncVideoOperations() {
        Logger.log("sync video operations")
        val videoFolders = DatabaseHolder.videoFolderDao.getAll()
        val driveFolders = videoFolders.map { folder ->
            DriveFolder(folder.folderId, folder.folderName)
        }

        // Mirrors the photo operation pass in a separate request that holds only video folders and
        // videos, with the video paths mapped into DriveFile's srcPhotoPath and destPhotoPath.
        val videos = DatabaseHolder.videoDao.getPendingSyncVideos()
        val uploadVideos = videos
            .filter {
                it.syncStatus == 2 && it.deleted == 0
            }
            .map {
                DriveFile(
                    blobName = it.blobName,
                    bucketName = it.bucketName,
                    srcPhotoPath = it.srcVideoPath,
                    destPhotoPath = it.destVideoPath,
                    name = it.name,
                    folderId = it.folderId,
                    downloadUrl = it.downloadUrl,
                )
            }
        val deletedVideos = videos
            .filter {
                it.deleted == 1
            }

        val deletedVideoList = deletedVideos.map { it.blobName }

        val syncRequest = SyncRequest(
            email = email,
            folders = driveFolders,
            files = uploadVideos,
            deletedFiles = deletedVideoList,
        )
        val response = getBodyOrNull(ApiClient.getApi().syncOperations(encryptField(email), syncRequest))

        response?.let {
            if (it.ret == 0) {
                Logger.log("delete local photos ${it.serverDeletedList?.size}")
                DatabaseHolder.videoDao.getDeletedVideos().filter {
                    video ->
                    deletedVideoList.contains(video.blobName)
                }.forEach {
                    // Same order as for photos: the local video file is deleted first, then its
                    // database row.
                    if (!it.destVideoPath.isNullOrEmpty()) {
                        File(it.destVideoPath!!).delete()
                    }
                    DatabaseHolder.videoDao.deleteVideo(it)
                    Logger.log("act delete ${it.blobName}")
                }
            } else {
                Logger.log("server fetch sync operation failed")
            }
        }
    }

    private fun syncPhotoUpload(folder: Folder, photo: Photo) {
        var uploadSuccess = false
        // The status decides where to start: 0 needs the Storage upload, 1 means only the server
        // step is left, and any other value, such as 2, leaves uploadSuccess false so the photo is
        // skipped.
        if (photo.syncStatus == 0) {
            // only upload when not synced
            Logger.log("upload to firebase start")
            uploadSuccess = uploadPhotoToStorage(folder, photo)
            Logger.log("upload result: $uploadSuccess")
        } else if (photo.syncStatus == 1) {
            uploadSuccess = true
            Logger.log("firebase upload already")
        }

        if (uploadSuccess) {
            Logger.log("start sync upload status with brariria server")
            // Built after the upload, so it carries the blobName and downloadUrl that
            // uploadPhotoToStorage just stored on this same photo object.
            val driveFile = DriveFile(
                blobName = photo.blobName,
                bucketName = photo.bucketName,
                srcPhotoPath = photo.srcPhotoPath,
                destPhotoPath = photo.destPhotoPath,
                name = photo.name,
                folderId = photo.folderId,
                downloadUrl = photo.downloadUrl,
            )
            val driveFolder = DriveFolder(
                folderId = folder.folderId,
                folderName = folder.folderName,
            )
            val response = getBodyOrNull(
                ApiClient.getApi().syncUpload(
                    encryptField(email),
                    UploadRequest(
                        email = email,
                        file = driveFile,
                        folder = driveFolder,
                    ),
                ),
            )

            // Any other ret, or a null response, leaves status 1, so the next run skips the
            // Storage upload and repeats only this request.
            if (response?.ret == 0) {
                photo.syncStatus = 2
                Logger.log("sync brariria server success, update database")
                DatabaseHolder.photoDao.update(photo)
            }
        }
    }

    // uploads the file to Firebase Storage and marks it as uploaded
    private fun uploadPhotoToStorage(folder: Folder, photo: Photo): Boolean {
        // Without a local path there is nothing to upload; returning false keeps status 0.
        val photoPath = photo.destPhotoPath ?: return false
        // The last path segment becomes the blob name: destPhotoPath /data/vault/abc.jpg with
        // email u gives blob u/abc.jpg, so two files with the same name in one account map to the
        // same blob.
        val subName = photoPath.split(File.separatorChar).lastOrNull()
        subName?.let {
            val storageRef = FirebaseStorage.getInstance().reference
            val blobName = "$email/$subName"
            val photoRef = storageRef.child(blobName)
            // Folder name, folder id, both paths, bucket and display name travel as custom
            // metadata on the Storage object itself.
            val metadata = StorageMetadata.Builder().setCustomMetadata("folderName", folder.folderName).setCustomMetadata("folderId", photo.folderId).setCustomMetadata("srcPhotoPath", photo.srcPhotoPath).setCustomMetadata("destPhotoPath", photo.destPhotoPath).setCustomMetadata("bucketName", photo.bucketName).setCustomMetadata("name", photo.name).build()

            val uploadTask = photoRef.putFile(Uri.fromFile(File(photoPath)), metadata)

            // awaitResult blocks until the upload ends and gives null on failure, which makes the
            // function return false with the photo unchanged. The returns inside these lambdas
            // exit uploadPhotoToStorage itself.
            return uploadTask.awaitResult()?.let { snapshot ->
                Logger.log("download url ${snapshot.storage.downloadUrl.awaitResult()}")
                // Fetching the download URL is a second blocking request. If it fails, downloadUrl
                // is saved as null, yet status still becomes 1 and true is returned.
                photo.downloadUrl = snapshot.storage.downloadUrl.awaitResult()?.toString()
                photo.blobName = blobName
                photo.syncStatus = 1
                // Saving status 1 here, before the server call, means a later server failure never
                // causes a second Storage upload.
                DatabaseHolder.photoDao.update(photo)
                return true
            } ?: false
        } ?: run {
            return false
        }
    }

    private fun syncVideoUpload(videoFolder: VideoFolder, video: Video) {
        var uploadSuccess = false
        // Same status rules as syncPhotoUpload: 0 uploads, 1 skips straight to the server call,
        // and any other value does nothing.
        if (video.syncStatus == 0) {
            // only upload when not synced
            Logger.log("upload to firebase start")
            uploadSuccess = uploadVideoToStorage(videoFolder, video)
            Logger.log("upload result: $uploadSuccess")
        } else if (video.syncStatus == 1) {
            uploadSuccess = true
            Logger.log("firebase upload already")
        }

        if (uploadSuccess) {
            Logger.log("start sync upload status with brariria server")
            // Video paths go into DriveFile's photo-named fields, so the server receives one file
            // shape for both kinds.
            val driveFile = DriveFile(
                blobName = video.blobName,
                bucketName = video.bucketName,
                srcPhotoPath = video.srcVideoPath,
                destPhotoPath = video.destVideoPath,
                name = video.name,
                folderId = video.folderId,
                downloadUrl = video.downloadUrl,
            )
            val driveFolder = DriveFolder(
                folderId = videoFolder.folderId,
                folderName = videoFolder.folderName,
            )
            val response = getBodyOrNull(
                ApiClient.getApi().syncUpload(
                    encryptField(email),
                    UploadRequest(
                        email = email,
                        file = driveFile,
                        folder = driveFolder,
                    ),
                ),
            )

            // Status 2 is saved only on ret 0; otherwise the video stays at 1 and this request is
            // repeated on the next run.
            if (response?.ret == 0) {
                video.syncStatus = 2
                Logger.log("sync brariria server success, update database")
                DatabaseHolder.videoDao.update(video)
            }
        }
    }

    // uploads the file to Firebase Storage and marks it as uploaded
    private fun uploadVideoToStorage(videoFolder: VideoFolder, video: Video): Boolean {
        val videoPath = video.destVideoPath ?: return false
        // Blob naming matches photos: the last segment of destVideoPath under the email, e.g.
        // u/clip.mp4, so a photo and a video with the same file name share one blob path.
        val subName = videoPath.split(File.separatorChar).lastOrNull()
        subName?.let {
            val storageRef = FirebaseStorage.getInstance().reference
            val blobName = "$email/$subName"
            val videoRef = storageRef.child(blobName)
            // Uses the same metadata keys as photos, with the video paths stored under
            // srcPhotoPath and destPhotoPath.
            val metadata = StorageMetadata.Builder().setCustomMetadata("folderName", videoFolder.folderName).setCustomMetadata("folderId", video.folderId).setCustomMetadata("srcPhotoPath", video.srcVideoPath).setCustomMetadata("destPhotoPath", video.destVideoPath).setCustomMetadata("bucketName", video.bucketName).setCustomMetadata("name", video.name).build()

            val uploadTask = videoRef.putFile(Uri.fromFile(File(videoPath)), metadata)

            // A null result from the blocking upload yields false and leaves status 0; on success
            // the URL, blob name and status 1 are saved before true is returned.
            return uploadTask.awaitResult()?.let { snapshot ->
                Logger.log("download url ${snapshot.storage.downloadUrl.awaitResult()}")
                video.downloadUrl = snapshot.storage.downloadUrl.awaitResult()?.toString()
                video.blobName = blobName
                video.syncStatus = 1
                DatabaseHolder.videoDao.update(video)
                return true
            } ?: false
        } ?: run {
            return false
        }
    }
}
