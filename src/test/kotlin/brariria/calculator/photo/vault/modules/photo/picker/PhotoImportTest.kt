/*
 * Tests the photo picker's import under Robolectric against a fake media store. setUp installs
 * DeviceMedia and makes a Camera directory, and devicePhoto fills that directory and registers
 * each file in one bucket. openAlbum starts PhotoPickerActivity for folder f1, checks the single
 * bucket's label, opens it and waits until the grid has laid out every photo. import presses the
 * fab and returns the dialog that follows. The tests then check the database rows, decrypt the
 * stored copies and read the delete request the fake store recorded.
 */
package brariria.calculator.photo.vault.modules.photo.picker

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.decryptPhoto
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.database.DatabaseHolder
import brariria.calculator.photo.vault.testing.DeviceMedia
import brariria.calculator.photo.vault.testing.io
import brariria.calculator.photo.vault.testing.waitFor
import com.github.clans.fab.FloatingActionButton
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import kotlin.random.Random

/** GalleryFragment's fabPhoto path: device albums -> select -> encrypt into the folder -> keep/delete originals. */
@RunWith(RobolectricTestRunner::class)
class PhotoImportTest {
    /**
     * A getter rather than a stored value, so each read returns the application Robolectric set up
     * for the running test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private lateinit var media: DeviceMedia
    private lateinit var camera: File

    @Before
    fun setUp() {
        // Must run before devicePhoto: it registers the fake under MediaStore.AUTHORITY, which is
        // where the picker's queries and delete requests go.
        media = DeviceMedia.install()
        camera = File(context.getExternalFilesDir(null), "DCIM/Camera").apply { mkdirs() }
    }

    private fun devicePhoto(name: String, dateAdded: Long): File {
        val file = File(camera, name).apply { writeBytes(Random.nextBytes(3000)) }
        // Bucket 7 and name Camera put every test photo in one bucket, which openAlbum expects.
        // dateAdded sets the order, because the fake's query sorts newest first.
        media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, 7, "Camera", dateAdded)
        return file
    }

    /** Opens the picker for folder f1 and the Camera album; returns the photo grid. */
    private fun openAlbum(expectedLabel: String): Pair<PhotoPickerActivity, RecyclerView> {
        val intent = Intent(context, PhotoPickerActivity::class.java).putExtra("folder_id", "f1")
        val activity = Robolectric.buildActivity(PhotoPickerActivity::class.java, intent).setup().get()
        val buckets = activity.findViewById<RecyclerView>(R.id.bucketRecyclerView)
        // The bucket list fills after the activity is set up, so the test polls for it instead of
        // asserting straight away.
        waitFor { buckets.childCount == 1 }
        assertEquals(expectedLabel, buckets.getChildAt(0).findViewById<TextView>(R.id.bucketName).text.toString())
        buckets.getChildAt(0).performClick()
        // Waits until every adapter item is a laid-out child, so that looping over childCount
        // reaches every photo. The safe call covers the grid not being found yet.
        waitFor { activity.findViewById<RecyclerView>(R.id.recyclerView)?.let { it.childCount == it.adapter!!.itemCount } == true }
        return activity to activity.findViewById(R.id.recyclerView)
    }

    private fun import(activity: PhotoPickerActivity): AlertDialog {
        activity.findViewById<FloatingActionButton>(R.id.fabImport).performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /**
     * decryptPhoto writes the plaintext to cache/plain and returns that path. The !! makes a null
     * result fail the test.
     */
    private fun decrypted(path: String): ByteArray =
        File(decryptPhoto(path, File(context.cacheDir, "plain").absolutePath)!!).readBytes()

    @Test
    fun albumListImportEncryptsIntoFolderAndDeleteAsksForTheOriginals() {
        val older = devicePhoto("a.jpg", 1)
        val newer = devicePhoto("b.jpg", 2)
        // Dates 1 and 2 make b.jpg sort first in the grid.
        val (activity, grid) = openAlbum("Camera (2)")
        val fab = activity.findViewById<FloatingActionButton>(R.id.fabImport)
        // With nothing selected the import button stays hidden.
        assertTrue(fab.isHidden)
        for (i in 0 until grid.childCount) grid.getChildAt(i).performClick()
        waitFor { !fab.isHidden }

        import(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button asks to delete the originals, and the request appears in the fake
        // store's call(), which is what this waits on.
        waitFor { media.deleteRequests.isNotEmpty() }

        // The fake gave ids in insertion order, so a.jpg is 1 and b.jpg is 2. The expected delete
        // list [2, 1] therefore follows the grid's newest-first order.
        val rows = io { DatabaseHolder.photoDao.getPhotosInFolder("f1") }
        assertEquals(2, rows.size)
        assertEquals(setOf(older.path, newer.path), rows.map { it.srcPhotoPath }.toSet())
        // Each stored copy must decrypt to exactly the bytes of the file it came from.
        rows.forEach { assertArrayEquals(File(it.srcPhotoPath!!).readBytes(), decrypted(it.destPhotoPath!!)) }
        // Android R and later: the system is asked to delete exactly the imported originals.
        assertEquals(listOf(listOf(2L, 1L)), media.deleteRequests.map { r -> r.map { it.lastPathSegment!!.toLong() } })
    }

    @Test
    fun nothingSelectedLeavesImportHidden() {
        devicePhoto("a.jpg", 1)
        val (activity, grid) = openAlbum("Camera (1)")
        val fab = activity.findViewById<FloatingActionButton>(R.id.fabImport)
        grid.getChildAt(0).performClick()
        waitFor { !fab.isHidden }
        // A second tap deselects the photo, and the fab hides again once the selection is empty.
        grid.getChildAt(0).performClick()
        waitFor { fab.isHidden }
        // Selecting and deselecting must write no row to f1.
        assertEquals(0, io { DatabaseHolder.photoDao.getPhotosInFolder("f1") }.size)
    }
}
