/*
 * Robolectric tests of the vault's photo-folder tab. Each test starts VaultMainActivity, takes
 * PhotoFolderFragment by its tag and reads the folder grid's attached rows as name-to-count pairs.
 * It then waits until the grid matches the folder and photo rows inserted or changed through the
 * DAOs, which are read through io. Popup menus and dialogs are driven through Robolectric's
 * shadows. The tests cover the default folder made at first start, adding, renaming and deleting
 * folders (with the photos moved to the recycle bin on disk and in the table), and opening an
 * album.
 */
package app.folder.ui

import brariria.calculator.photo.vault.testing.idle
import brariria.calculator.photo.vault.testing.io
import brariria.calculator.photo.vault.testing.waitFor
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.FileUtils
import app.databinding.ViewIds
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.database.DatabaseHolder
import brariria.calculator.photo.vault.database.Folder
import brariria.calculator.photo.vault.database.Photo
import brariria.calculator.photo.vault.modules.main.VaultMainActivity
import brariria.calculator.photo.vault.modules.photo.gallery.VaultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/** The vault's photo tab (PhotoFolderFragment) and the data-binding layouts it uses. */
@RunWith(RobolectricTestRunner::class)
class PhotoFolderTest {

    private val app: Context get() = RuntimeEnvironment.getApplication()

    /**
     * The first tab's fragment is registered under the tag "fragment_0"; the check makes a wrong
     * fragment fail here rather than at the view lookup.
     */
    private fun openPhotoTab(): RecyclerView {
        val activity = Robolectric.buildActivity(VaultMainActivity::class.java).setup().get()
        idle()
        val tab = activity.supportFragmentManager.findFragmentByTag("fragment_0")
        assertTrue(tab is PhotoFolderFragment)
        return tab!!.requireView().findViewById(ViewIds.recyclerView)
    }

    /** name -> shown count, as the grid's rows show them */
    private fun rows(grid: RecyclerView): Map<String, String> {
        // Only attached children are read, so a row scrolled out of view is missing; children
        // without a textFolderName are dropped, and if two rows share a name the last one wins.
        return (0 until grid.childCount).map { grid.getChildAt(it) }
            .filter { it.findViewById<View>(R.id.textFolderName) != null }
            .associate {
                it.findViewById<TextView>(R.id.textFolderName).text.toString() to
                    it.findViewById<TextView>(R.id.textPhotoCount).text.toString()
            }
    }

    /**
     * Throws NoSuchElementException when no attached row has this name, which ends the test at
     * once.
     */
    private fun row(grid: RecyclerView, name: String): View = (0 until grid.childCount).map { grid.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.textFolderName)?.text?.toString() == name }

    private fun folders() = io { DatabaseHolder.folderDao.getAll() }

    /**
     * The menu listener is called directly with the item, since the shadowed popup offers no item
     * views to click.
     */
    private fun clickMenu(grid: RecyclerView, name: String, itemId: Int) {
        row(grid, name).findViewById<View>(R.id.folderMenu).performClick()
        // Returns the popup shown most recently, which is the one the row's menu button just
        // opened.
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
    }

    /**
     * Serves both the add and the rename dialog, which share edit_folder_name and btn_ok.
     */
    private fun typeAndOk(dialog: Dialog, text: String) {
        dialog.findViewById<EditText>(R.id.edit_folder_name).setText(text)
        dialog.findViewById<View>(R.id.btn_ok).performClick()
    }

    @Test
    fun photoTabCreatesDefaultFolderOnceAndAddsFolders() {
        val grid = openPhotoTab()
        val defaultName = app.getString(R.string.default_album)
        waitFor("the default folder in the grid") { rows(grid) == mapOf(defaultName to "0") }
        // The default folder has the fixed id "default_folder", while its shown name comes from
        // the string resource.
        assertEquals(listOf("default_folder"), folders().map { it.folderId })

        // a second start of the tab finds the folder and creates no other
        val again = openPhotoTab()
        // A second, separate activity; the folder count must stay at 1 after it loads.
        waitFor("the grid of the second start") { rows(again).isNotEmpty() }
        assertEquals(1, folders().size)

        // an empty name adds nothing and leaves the dialog open; a name adds a folder with count 0
        grid.rootView.findViewById<ImageView>(ViewIds.btnAddPhotoFolder).performClick()
        // The add button is looked up from the window's root view, so it is found wherever it sits
        // in the activity layout.
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        typeAndOk(dialog, "")
        // With an empty name the dialog must stay open; the next call reuses it for a valid name.
        assertTrue(dialog.isShowing)
        typeAndOk(dialog, "Trips")
        assertFalse(dialog.isShowing)
        waitFor("the new folder in the grid") { rows(grid) == mapOf(defaultName to "0", "Trips" to "0") }
        val trips = folders().first { it.folderName == "Trips" }
        // Folders added by the user get generated ids starting with "folder_", unlike the fixed
        // default id.
        assertTrue(trips.folderId!!.startsWith("folder_"))
    }

    @Test
    fun renameThenDeleteMovesTheFolderPhotosToTheRecycleBin() {
        // A real 8 by 8 PNG gives encryptPhoto a file to read; each call returns the path stored
        // as one photo's destPhotoPath.
        val plain = File(app.cacheDir, "plain.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val photos = (1..2).map { Photo(destPhotoPath = FileUtils.encryptPhoto(app, plain.absolutePath), folderId = "f_trips") }
        io {
            DatabaseHolder.folderDao.insert(Folder("Trips", "f_trips", 0, 1L))
            DatabaseHolder.photoDao.insert(*photos.toTypedArray())
        }
        val grid = openPhotoTab()
        // The count shown is the text "2", matching the two photo rows inserted for f_trips.
        waitFor("the folder with its two photos") { rows(grid)["Trips"] == "2" }

        clickMenu(grid, "Trips", R.id.action_rename)
        val rename = ShadowDialog.getLatestDialog()
        // The rename dialog must open filled with the current name.
        assertEquals("Trips", rename.findViewById<EditText>(R.id.edit_folder_name).text.toString())
        typeAndOk(rename, "Holidays")
        waitFor("the renamed folder") { rows(grid)["Holidays"] == "2" }
        // Renaming keeps the folderId, so the photos' folderId still points at the folder.
        assertEquals("f_trips", folders().single { it.folderName == "Holidays" }.folderId)

        clickMenu(grid, "Holidays", R.id.action_delete)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_ok).performClick()
        // The table and the grid update separately, so the wait requires both before moving on.
        waitFor("the folder to be deleted") { folders().none { it.folderId == "f_trips" } && "Holidays" !in rows(grid) }
        assertTrue(io { DatabaseHolder.photoDao.getPhotosInFolder("f_trips") }.isEmpty())
        val binned = io { DatabaseHolder.photoDao.getDeletedPhotos() }
        // Only binned rows with folderId "f_trips" are compared, so any other deleted photos in
        // the table do not matter.
        assertEquals(photos.map { it.destPhotoPath }.toSet(), binned.filter { it.folderId == "f_trips" }.map { it.destPhotoPath }.toSet())
        val bin = FileUtils.getRecyclerPhotoDir(app)
        // Each encrypted file must be gone from its own path and present under the same file name
        // in the recycle-bin directory.
        for (photo in photos) {
            val name = File(photo.destPhotoPath!!).name
            assertFalse(File(photo.destPhotoPath!!).exists())
            assertTrue(File(bin, name).exists())
        }
    }

    @Test
    fun folderTapOpensItsAlbum() {
        io { DatabaseHolder.folderDao.insert(Folder("Trips", "f_trips", 0, 1L)) }
        val grid = openPhotoTab()
        waitFor("the folder") { "Trips" in rows(grid) }
        // The click goes to the row's image view, which is what opens the album.
        row(grid, "Trips").findViewById<View>(R.id.image).performClick()
        // nextStartedActivity takes the next intent the application started, here the album's.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(VaultActivity::class.java.name, started.component!!.className)
        assertEquals("f_trips", started.getStringExtra("folder_id"))
        assertEquals("Trips", started.getStringExtra("folder_name"))
        // -1 is the fallback, so a missing extra fails instead of reading as 0.
        assertEquals(0, started.getIntExtra("entry_count", -1))
    }
}
