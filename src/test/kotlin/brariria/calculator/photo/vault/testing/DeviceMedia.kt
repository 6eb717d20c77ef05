/*
 * Keeps every inserted row in memory, tagged with the collection segment of its uri, and numbers
 * rows from a counter. Queries are filtered by that segment alone. Tests call install first and
 * add files, the app's queries and delete requests reach it through the ContentResolver, and tests
 * read deleteRequests to see what the app asked to delete.
 */
package brariria.calculator.photo.vault.testing

import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.app.PendingIntent
import org.robolectric.Robolectric
import java.io.File

/**
 * The device's media store for tests (the host has no MediaProvider): rows go in through
 * ContentResolver.insert and come back with the projection a query asks for, newest first.
 * MediaStore.createDeleteRequest's call is recorded and answered with a confirmation intent.
 */
class DeviceMedia : ContentProvider() {
    /**
     * Each entry pairs the collection segment with the row's values, including the _ID given on
     * insert.
     */
    private val rows = mutableListOf<Pair<String, ContentValues>>()
    /**
     * Only ever increases, so ids run 1, 2, 3 in insertion order across all collections and are
     * never reused.
     */
    private var nextId = 1L
    /**
     * One entry per call(), holding that request's uris in ClipData order.
     */
    val deleteRequests = mutableListOf<List<Uri>>()

    override fun onCreate() = true

    /**
     * For the external images uri the path is external/images/media, so segment 1 is images. Video
     * rows get video, which keeps images and videos apart.
     */
    private fun collection(uri: Uri) = uri.pathSegments[1]

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Copies the given values and adds the next id before incrementing the counter.
        val row = ContentValues(values).apply { put(MediaStore.MediaColumns._ID, nextId++) }
        rows += collection(uri) to row
        // The returned uri ends in the new id, so ContentUris.parseId reads it back, as delete
        // does.
        return ContentUris.withAppendedId(uri, row.getAsLong(MediaStore.MediaColumns._ID))
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        // With no projection, the cursor carries only _ID.
        val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID)
        val cursor = MatrixCursor(columns)
        // Selection, its arguments and the sort order are ignored. Rows sort by DATE_ADDED
        // descending, with a missing date taken as 0.
        rows.filter { it.first == collection(uri) }.map { it.second }
            .sortedByDescending { it.getAsLong(MediaStore.MediaColumns.DATE_ADDED) ?: 0L }
            .forEach { row -> cursor.addRow(columns.map { row.get(it) }) }
        return cursor
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        // Reads the uris from the ClipData under clip_data. A call without it throws.
        val clip = extras!!.getParcelable<ClipData>("clip_data")!!
        deleteRequests += (0 until clip.itemCount).map { clip.getItemAt(it).uri }
        // Hands back an immutable PendingIntent whose action is the method name, under the key
        // result.
        val confirm = PendingIntent.getActivity(context, 0, Intent(method), PendingIntent.FLAG_IMMUTABLE)
        return Bundle().apply { putParcelable("result", confirm) }
    }

    /**
     * Removes every row whose _ID equals the uri's id. It returns 1 if any row went and 0
     * otherwise, whatever the number removed.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int =
        if (rows.removeAll { ContentUris.parseId(uri) == it.second.getAsLong(MediaStore.MediaColumns._ID) }) 1 else 0

    /**
     * Updates change nothing and report 0 rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun getType(uri: Uri): String? = null

    /** Files [file] under [collection] in bucket [bucket] and returns its content uri. */
    fun add(collection: Uri, file: File, bucketId: Int, bucket: String, dateAdded: Long): Uri =
        insert(collection, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.DATA, file.absolutePath)
            put(MediaStore.MediaColumns.BUCKET_ID, bucketId)
            put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, bucket)
            put(MediaStore.MediaColumns.DATE_ADDED, dateAdded)
            put(MediaStore.MediaColumns.DURATION, 1000L)
        })

    companion object {
        // Registers the fake under MediaStore.AUTHORITY, so resolver calls for media uris reach
        // this instance.
        fun install(): DeviceMedia = Robolectric.setupContentProvider(DeviceMedia::class.java, MediaStore.AUTHORITY)
    }
}
