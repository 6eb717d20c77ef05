/*
 * Drives a folder's album and the photo viewer under Robolectric with native graphics, so bitmaps
 * keep real pixels and each photo can be told apart by its solid color. `vaultPhoto` encrypts a
 * one-color PNG through the app's own FileUtils and inserts a row. Tests then compare colors read
 * from grid cells (`shownPixel`), from decrypted files (`decryptedPixel`) and from exported bytes
 * (`pixelOf`). `openAlbum` starts VaultActivity with folder extras and returns the gallery
 * fragment's view. `cells` lists the grid's images in adapter order, while `rows` and `binned`
 * read the database through `io`. Glide is torn down after each test so its state does not carry
 * over.
 */
package brariria.calculator.photo.vault.modules.photo.gallery

import brariria.calculator.photo.vault.testing.idle
import brariria.calculator.photo.vault.testing.io
import brariria.calculator.photo.vault.testing.waitFor
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ads.NativeAdWrapper
import app.common.FileUtils
import app.common.getPref
import app.databinding.ViewIds
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.database.DatabaseHolder
import brariria.calculator.photo.vault.database.Folder
import brariria.calculator.photo.vault.database.Photo
import brariria.calculator.photo.vault.glidehelper.DesStreamCipher
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.nativead.NativeAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File

/** A folder's album (VaultActivity + GalleryFragment) and the photo viewer. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryTest {

    private val app: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Glide keeps a process-wide instance, so tearing it down after each test stops cached images
     * and requests leaking into the next test.
     */
    @After
    fun tearDownGlide() = Glide.tearDown()

    /**
     * Writes a 32×32 bitmap filled with one color. PNG is lossless, so any pixel read back equals
     * `color` exactly.
     */
    private fun writePicture(file: File, color: Int): File = file.apply {
        outputStream().use {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }

    /** A photo stored as the app stores one: encrypted by its own function, then a row. */
    private fun vaultPhoto(folderId: String, color: Int): Photo {
        // The plain file is named after the color, so two photos of the same color in one test
        // would overwrite each other's source.
        val plain = writePicture(File(app.cacheDir, "plain_$color.png"), color)
        // The stored path is whatever `encryptPhoto` returns, and tests later read the encrypted
        // file from this path.
        val photo = Photo(destPhotoPath = FileUtils.encryptPhoto(app, plain.absolutePath), folderId = folderId)
        io { DatabaseHolder.photoDao.insert(photo) }
        return photo
    }

    /**
     * Any pixel works here because every picture is a single color.
     */
    private fun pixelOf(bytes: ByteArray): Int = BitmapFactory.decodeByteArray(bytes, 0, bytes.size).getPixel(4, 4)

    /**
     * Decrypts the stored file into memory with DesStreamCipher and returns one pixel. This proves
     * the encrypted file still holds the original picture.
     */
    private fun decryptedPixel(path: String): Int {
        val out = ByteArrayOutputStream()
        DesStreamCipher.decrypt("12345678", File(path).inputStream(), out)
        return pixelOf(out.toByteArray())
    }

    private fun shownPixel(view: ImageView): Int {
        // The bitmap is copied to ARGB_8888 so `getPixel` works whatever configuration the loader
        // decoded into. The pixel is read at the center.
        val bitmap = (view.drawable as BitmapDrawable).bitmap.copy(Bitmap.Config.ARGB_8888, false)
        return bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
    }

    private fun openAlbum(folderId: String, count: Int): Pair<VaultActivity, View> {
        val intent = Intent(app, VaultActivity::class.java).putExtra("entry_count", count)
            .putExtra("folder_id", folderId).putExtra("folder_name", "Trips")
        val activity = Robolectric.buildActivity(VaultActivity::class.java, intent).setup().get()
        idle()
        // The fragment is found by the tag "VaultFragment". `!!` and `requireView` throw if the
        // fragment or its view is missing.
        return activity to activity.supportFragmentManager.findFragmentByTag("VaultFragment")!!.requireView()
    }

    private fun cells(view: View): List<ImageView> {
        val grid = view.findViewById<RecyclerView>(ViewIds.recyclerView)
        // Only attached children are seen, sorted by adapter position because child order may
        // differ from it. Children without R.id.image are dropped by `mapNotNull`.
        return (0 until grid.childCount).map { grid.getChildAt(it) }.sortedBy { grid.getChildAdapterPosition(it) }
            .mapNotNull { it.findViewById<ImageView>(R.id.image) }
    }

    private fun rows(folderId: String) = io { DatabaseHolder.photoDao.getPhotosInFolder(folderId) }

    private fun binned() = io { DatabaseHolder.photoDao.getDeletedPhotos() }.map { it.destPhotoPath }

    @Test
    fun gridShowsDecryptedPhotosNewestFirstAndTheViewerOpensAtTheTappedOne() {
        vaultPhoto("f1", Color.RED)
        vaultPhoto("f1", Color.BLUE)
        // This row points at a file that does not exist. The grid and the "(2)" subtitle show it
        // is left out of the album.
        io { DatabaseHolder.photoDao.insert(Photo(destPhotoPath = File(app.filesDir, "gone").path, folderId = "f1")) }

        val (activity, view) = openAlbum("f1", 3)
        waitFor("two decrypted photos") { cells(view).size == 2 && cells(view).all { it.drawable is BitmapDrawable } }
        assertEquals("Trips", view.findViewById<TextView>(ViewIds.titleMain).text.toString())
        assertEquals("(2)", view.findViewById<TextView>(ViewIds.titleSub).text.toString())
        // Blue was inserted after red and appears first, so the grid is ordered newest first.
        assertEquals(listOf(Color.BLUE, Color.RED), cells(view).map { shownPixel(it) })

        // The second cell is red, so the viewer must open on page 1 and label it "2/2", counting
        // from one.
        cells(view)[1].performClick()
        val started = shadowOf(activity).nextStartedActivity
        val viewer = Robolectric.buildActivity(PhotoViewerActivity::class.java, started).setup().get()
        idle()
        assertEquals(1, viewer.findViewById<ViewPager2>(ViewIds.viewPager).currentItem)
        assertEquals("2/2", viewer.findViewById<TextView>(ViewIds.textIndex).text.toString())
        // a tap on the photo hides the title bar, the next one shows it again
        viewer.findViewById<View>(ViewIds.photoView).performClick()
        assertEquals(View.GONE, viewer.findViewById<View>(ViewIds.layoutTitleBar).visibility)
        viewer.findViewById<View>(ViewIds.photoView).performClick()
        assertEquals(View.VISIBLE, viewer.findViewById<View>(ViewIds.layoutTitleBar).visibility)
    }

    @Test
    fun cameraResultAddsOneEncryptedPhotoThenTheRecoveryMailPromptShowsOnce() {
        val (activity, view) = openAlbum("f1", 0)
        // An `entry_count` of 0 with no rows shows the empty view.
        waitFor("the empty view") { view.findViewById<View>(ViewIds.emptyView).visibility == View.VISIBLE }

        // a camera that answers OK without a picture: nothing is added and the encrypting dialog closes
        view.findViewById<View>(ViewIds.fabCamera).performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        waitFor("the dialog to close") { activity.supportFragmentManager.findFragmentByTag("EncryptingDialogFragment") == null }
        assertTrue(rows("f1").isEmpty())

        view.findViewById<View>(ViewIds.fabCamera).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
        // The camera intent offers an output URI, and the test writes its picture under that URI's
        // last segment in FileUtils.cameraCacheDir.
        val output = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // the camera app writes its picture to the offered file and answers OK
        val shot = writePicture(File(FileUtils.cameraCacheDir, output.lastPathSegment!!), Color.GREEN)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent())

        waitFor("one photo row") { rows("f1").size == 1 }
        val photo = rows("f1").single()
        // After encryption the camera file is deleted, and the stored copy decrypts back to green.
        assertFalse(shot.exists())
        assertEquals(Color.GREEN, decryptedPixel(photo.destPhotoPath!!))
        waitFor("the photo in the grid") { cells(view).size == 1 }

        // The recovery-mail dialog is recognised by the text of its OK button.
        val prompt = { d: Dialog -> d.findViewById<TextView>(R.id.btn_ok)?.text == app.getString(R.string.photo_recovery_mail_set) }
        waitFor("the recovery-mail prompt") { ShadowDialog.getShownDialogs().any(prompt) }
        assertTrue(app.getPref("is_setup_recovery_shown", false))
        // A second album built from the same intent must not show the prompt again, because
        // "is_setup_recovery_shown" is already stored.
        Robolectric.buildActivity(VaultActivity::class.java, activity.intent).setup()
        idle()
        assertEquals(1, ShadowDialog.getShownDialogs().count(prompt))
    }

    @Test
    fun recreatedAlbumKeepsOneGalleryFragment() {
        // There is no `entry_count` extra here, so recreation is checked on its own.
        val intent = Intent(app, VaultActivity::class.java).putExtra("folder_id", "f1").putExtra("folder_name", "Trips")
        val controller = Robolectric.buildActivity(VaultActivity::class.java, intent).setup()
        controller.recreate()
        idle()
        // Recreating the activity must reuse the restored GalleryFragment rather than add another
        // one.
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it is GalleryFragment })
    }

    @Test
    fun selectedPhotosMoveExportAndDelete() {
        val a = vaultPhoto("f1", Color.RED)
        val b = vaultPhoto("f1", Color.GREEN)
        val c = vaultPhoto("f1", Color.BLUE)
        // Item 0 of the folder choice later lands in "f2", so the choice list shows "Other" first.
        io { DatabaseHolder.folderDao.insert(Folder("Trips", "f1", 0, 2L), Folder("Other", "f2", 0, 1L)) }
        val (_, view) = openAlbum("f1", 3)
        waitFor("three photos") { cells(view).size == 3 }

        // long-press selects; move the newest photo to the other folder
        cells(view)[0].performLongClick()
        assertTrue(view.findViewById<TextView>(ViewIds.textSelected).text.startsWith("1/3 "))
        view.findViewById<View>(ViewIds.btnMove).performClick()
        waitFor("the folder choice") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val choice: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        shadowOf(choice).clickOnItem(0)
        // The test waits until "f2" holds exactly c and the grid has shrunk to two cells.
        waitFor("the move") { rows("f2").map { it.destPhotoPath } == listOf(c.destPhotoPath) && cells(view).size == 2 }

        // export the next one to the gallery and remove it from the vault
        val cachedFiles = { app.cacheDir.listFiles()!!.filter { it.isFile }.map { it.name }.toSet() }
        val cached = cachedFiles()
        val exported = ByteArrayOutputStream()
        // The exported bytes are captured by registering a stream for the media URI the insert is
        // expected to return.
        shadowOf(app.contentResolver).registerOutputStream(
            Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), exported)
        // `btnFileCheck` enters selection mode, and cell 0 is now b (green), because c has moved.
        view.findViewById<View>(ViewIds.btnFileCheck).performClick()
        cells(view)[0].performClick()
        view.findViewById<View>(ViewIds.btnExport).performClick()
        val export = ShadowDialog.getLatestDialog()
        // Ticking this box makes the export also send the original to the recycle bin, which is
        // why `binned()` then holds b.
        export.findViewById<CheckBox>(R.id.checkDeleteExportFile).isChecked = true
        export.findViewById<View>(R.id.dialog_btn_ok).performClick()
        waitFor("the export") { cells(view).size == 1 && exported.size() > 0 }
        assertEquals(Color.GREEN, pixelOf(exported.toByteArray()))
        val insert = shadowOf(app.contentResolver).insertStatements.single()
        // The inserted row declares image/jpeg even though the source was a PNG, and the exported
        // bytes still decode to green.
        assertEquals("image/jpeg", insert.contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertEquals(listOf(b.destPhotoPath), binned())
        assertEquals(cached, cachedFiles()) // the decrypted copy is gone

        // delete the last one to the recycle bin
        view.findViewById<View>(ViewIds.btnFileCheck).performClick()
        cells(view)[0].performClick()
        view.findViewById<View>(ViewIds.btnDelete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_ok).performClick()
        waitFor("the delete") { cells(view).isEmpty() }
        assertEquals(setOf(a.destPhotoPath, b.destPhotoPath), binned().toSet())
        assertTrue(rows("f1").isEmpty())
        val bin = FileUtils.getRecyclerPhotoDir(app)
        for (gone in listOf(a, b)) {
            assertFalse(File(gone.destPhotoPath!!).exists())
            // Each deleted photo leaves its path and reappears under the same file name in the
            // recycler directory. The moved photo c stays where it was.
            assertTrue(File(bin, File(gone.destPhotoPath!!).name).exists())
        }
        assertTrue(File(c.destPhotoPath!!).exists())
    }

    @Test
    fun viewerIndexCountsPhotosOnlyAroundTheAdPage() {
        // The adapter only counts and maps positions, so these paths need no files.
        val photos = List(3) { Photo(destPhotoPath = "p$it") }
        val ad = NativeAdWrapper {}.apply { nativeAd = NativeAd("ca-app-pub-3940256099942544/2247696110", object : AdListener() {}) }
        // The ad page sits at position 1, so 3 photos plus 1 ad give 4 pages.
        val adapter = PhotoViewerAdapter(photos, ad, 1)
        assertEquals(4, adapter.itemCount)
        // pages: photo 0, ad (still shows photo 0's number), photo 1, photo 2
        assertEquals(listOf(0, 0, 1, 2), (0 until 4).map { adapter.photoIndexOf(it) })
        // With no ad and position -1, every page maps to the photo with the same index.
        assertEquals(listOf(0, 1, 2), (0 until 3).map { PhotoViewerAdapter(photos, null, -1).photoIndexOf(it) })
    }
}
