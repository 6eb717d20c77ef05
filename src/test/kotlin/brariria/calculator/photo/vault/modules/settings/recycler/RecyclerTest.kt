/*
 * Tests the recycle bin screen: listing, opening, restoring and deleting for good. binnedPhoto
 * encrypts plain bytes with FileUtils, stores a Photo row in folder f1, moves that row to the bin
 * with the app's own function and returns where the bin file should now be. open starts
 * RecyclerActivity and waits for the expected count. selectFirstAnd long-presses the first item,
 * presses an action button and confirms the dialog. The tests then check files on disk, the rows
 * in the recycler folders, the count in the title and the last_recycler_bin_size preference.
 */
package brariria.calculator.photo.vault.modules.settings.recycler

import brariria.calculator.photo.vault.testing.io
import brariria.calculator.photo.vault.testing.waitFor
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.FileUtils
import app.common.getPref
import app.databinding.ViewIds
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.database.DatabaseHolder
import brariria.calculator.photo.vault.database.Photo
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The recycle bin lists, restores and deletes for good. */
@RunWith(RobolectricTestRunner::class)
class RecyclerTest {

    /**
     * A getter, so every read returns the application of the test that is running.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()

    /** A vault photo (encrypted by the app), moved to the bin by the app's own function. */
    private fun binnedPhoto(plain: ByteArray): File {
        val src = File(app.cacheDir, "plain.jpg").apply { writeBytes(plain) }
        // encryptPhoto returns the path of the encrypted copy, and the !! makes a null result fail
        // setup.
        val enc = FileUtils.encryptPhoto(app, src.path)!!
        io { DatabaseHolder.photoDao.insert(Photo(destPhotoPath = enc, folderId = "f1")) }
        // single() also asserts that f1 holds exactly this one row.
        val row = io { DatabaseHolder.photoDao.getPhotosInFolder("f1") }.single()
        // Runs on another thread through io, as the move touches Room.
        io { FileUtils.movePhotoToRecycler(app, row) }
        assertFalse(File(enc).exists())
        // The bin file keeps the encrypted file's name, so the expected location is built from
        // that name and the recycler photo directory.
        return File(FileUtils.getRecyclerPhotoDir(app), File(enc).name)
    }

    private fun open(count: Int): Pair<RecyclerActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(RecyclerActivity::class.java).setup().get()
        val grid = activity.findViewById<RecyclerView>(ViewIds.recyclerView)
        // Both counts must match: the adapter can report the count before its children are laid
        // out, and the tests click children.
        waitFor("$count items") { grid.adapter!!.itemCount == count && grid.childCount == count }
        return activity to grid
    }

    private fun selectFirstAnd(activity: RecyclerActivity, grid: RecyclerView, button: Int) {
        // The long press starts selection with the first item, so the button that follows acts on
        // that item only.
        grid.getChildAt(0).performLongClick()
        activity.findViewById<View>(button).performClick()
        // The confirmation is the app's own dialog, not an AlertDialog, so it is found through
        // ShadowDialog by its OK button id.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_ok).performClick()
    }

    @Test
    fun binnedPhotoIsListedAndRestoresDecryptedEqualIntoTheRecyclerAlbum() {
        // Fixed bytes give a known expected value. Each index times 7 is truncated to a byte, for
        // example 40 * 7 = 280 becomes 24.
        val plain = ByteArray(3000) { (it * 7).toByte() }
        val binned = binnedPhoto(plain)
        val (activity, grid) = open(1)
        assertEquals(app.getString(R.string.recycler_title) + " (1)",
            activity.findViewById<TextView>(ViewIds.titleText).text.toString())
        // Showing the bin stores its size, 1 here, in the preference.
        assertEquals(1, app.getPref<Int>("last_recycler_bin_size", -1))

        // a tap opens the bin's photo viewer on that file
        grid.getChildAt(0).performClick()
        // The tap only records an intent, so the viewer is built from the intent the activity
        // started.
        val viewer = Robolectric.buildActivity(RecyclerPhotoViewerActivity::class.java,
            shadowOf(activity).nextStartedActivity).setup().get()
        val shown = viewer.supportFragmentManager.findFragmentByTag("PhotoFragment")!!
        // The fragment receives the bin file's path and shows it in an ImageView.
        assertEquals(binned.path, shown.requireArguments().getString("path"))
        assertTrue(shown.requireView() is ImageView)

        selectFirstAnd(activity, grid, ViewIds.btnRestore)
        // The restore runs in the background, so the test waits for the list to empty before it
        // checks the files.
        waitFor("the restore") { grid.adapter!!.itemCount == 0 }
        assertFalse(binned.exists())
        // A restored photo gets a new row in recycler_folder, and single() asserts there is
        // exactly one.
        val restored = io { DatabaseHolder.photoDao.getPhotosInFolder("recycler_folder") }.single()
        val out = File(app.cacheDir, "out.jpg")
        FileUtils.decryptPhoto(restored.destPhotoPath, out.path)
        assertArrayEquals(plain, out.readBytes())
        // The restored file sits in the photo encrypt directory and decrypts back to the original
        // bytes.
        assertEquals(FileUtils.getPhotoEncryptDir(app), File(restored.destPhotoPath!!).parentFile)
        // The restore leaves exactly one folder named recycler_folder.
        assertEquals(1, io { DatabaseHolder.folderDao.getFoldersByName("recycler_folder") }.size)
        assertEquals(app.getString(R.string.recycler_title) + " (0)",
            activity.findViewById<TextView>(ViewIds.titleText).text.toString())
    }

    @Test
    fun binnedVideoWithoutACoverIsRestoredToo() {
        val bytes = ByteArray(100) { it.toByte() }
        // The video goes straight into the bin directory with no database row and no cover file,
        // and the bin still lists it as one item.
        val binned = File(FileUtils.getRecyclerVideoDir(app), "v1").apply { writeBytes(bytes) }
        val (activity, grid) = open(1)
        selectFirstAnd(activity, grid, ViewIds.btnRestore)
        waitFor("the restore") { grid.adapter!!.itemCount == 0 }
        assertFalse(binned.exists())
        val restored = io { DatabaseHolder.videoDao.getVideosByFolder("video_recycler_folder") }.single()
        // The restored row has no cover, and its file holds the same bytes that were put in the
        // bin.
        assertNull(restored.coverPath)
        assertArrayEquals(bytes, File(restored.destVideoPath!!).readBytes())
    }

    @Test
    fun deleteRemovesTheFileForGood() {
        val binned = binnedPhoto(ByteArray(100) { it.toByte() })
        val (activity, grid) = open(1)
        selectFirstAnd(activity, grid, ViewIds.btnDelete)
        waitFor("the delete") { grid.adapter!!.itemCount == 0 }
        // Deleting for good removes the bin file, adds no restored row and stores a bin size of 0.
        assertFalse(binned.exists())
        assertTrue(io { DatabaseHolder.photoDao.getPhotosInFolder("recycler_folder") }.isEmpty())
        assertEquals(0, app.getPref<Int>("last_recycler_bin_size", -1))
    }
}
