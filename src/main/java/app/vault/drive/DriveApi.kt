/*
 * Gson shapes of the drive sync requests and replies, plus two helpers. One helper encodes the
 * account e-mail for a request path. The other runs a Retrofit call on the calling thread and
 * turns a failed reply or an I/O error into null, so callers check for null instead of catching.
 */
package app.vault.drive

import android.util.Base64
import app.common.Logger
import com.google.gson.annotations.SerializedName
import retrofit2.Call
import java.io.IOException

/** The account e-mail as it goes into a request path: URL-safe Base64 of its UTF-8 bytes, unpadded. */
fun encryptField(value: String): String = Base64.encodeToString(
    value.toByteArray(Charsets.UTF_8),
    Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING,
)

/** Runs the call here; the body of a successful reply, else null. */
fun <T> getBodyOrNull(call: Call<T>): T? = try {
    // execute blocks, so this must run off the main thread. A non-2xx status gives null, and so
    // does a 2xx reply with no body.
    call.execute().let { if (it.isSuccessful) it.body() else null }
} catch (e: IOException) {
    // Only IOException is caught; any other exception reaches the caller.
    Logger.log("request failed: $e")
    null
}

/**
 * Every field is nullable, so a reply that leaves out a key reads as null instead of breaking
 * Kotlin's non-null guarantees.
 */
data class DriveFolder(
    @SerializedName("folder_id") val folderId: String?,
    @SerializedName("folder_name") val folderName: String?,
)

data class DriveFile(
    @SerializedName("blob_name") val blobName: String?,
    @SerializedName("bucket_name") val bucketName: String?,
    @SerializedName("src_photo_path") val srcPhotoPath: String?,
    @SerializedName("dest_photo_path") val destPhotoPath: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("folder_id") val folderId: String?,
    @SerializedName("download_url") val downloadUrl: String?,
)

data class UploadRequest(
    @SerializedName("email") val email: String,
    @SerializedName("file") val file: DriveFile,
    @SerializedName("folder") val folder: DriveFolder,
)

data class SyncRequest(
    @SerializedName("email") val email: String,
    @SerializedName("folders") val folders: List<DriveFolder>,
    @SerializedName("files") val files: List<DriveFile>,
    @SerializedName("deleted_files") val deletedFiles: List<String?>,
)

data class SyncResponse(
    val ret: Int,
    val message: String?,
    @SerializedName("server_deleted_list") val serverDeletedList: List<String?>?,
)

data class DriveFilesResponse(
    val ret: Int,
    @SerializedName("drive_files") val driveFiles: List<DriveFile>?,
    @SerializedName("drive_folders") val driveFolders: List<DriveFolder>?,
)
