/*
 * Exercises the vault's main activity under Robolectric: tab switching, back handling, the rules
 * that gate the rate dialog, and the import of a legacy database. `open` builds the activity and
 * idles. `shown` reads the fragment in R.id.content, and `tab` checks a radio button and idles so
 * the fragment transaction has run before any assertion. Preferences written with PrefsStore
 * before `open` decide what the activity does, so each test seeds them first.
 */
package brariria.calculator.photo.vault.modules.main

import android.view.View
import brariria.calculator.photo.vault.testing.idle
import brariria.calculator.photo.vault.testing.io
import brariria.calculator.photo.vault.testing.waitFor
import android.content.Context
import android.os.Build
import android.widget.RadioGroup
import android.widget.RatingBar
import app.cloud.shop.CloudShopFragment
import app.common.FileUtils
import app.common.PrefsStore
import app.folder.ui.PhotoFolderFragment
import app.rate.RateDialog
import app.video.folder.VideoFolderFragment
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.database.DatabaseHolder
import brariria.calculator.photo.vault.database.DatabaseProvider
import brariria.calculator.photo.vault.database.Folder
import brariria.calculator.photo.vault.database.Photo
import brariria.calculator.photo.vault.widget.DotRadioButton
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
import org.robolectric.util.ReflectionHelpers
import vault.premium.SettingsFragment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VaultMainTest {
    private val app: Context get() = RuntimeEnvironment.getApplication()


    /**
     * `setup()` brings the activity to resumed, and `idle()` runs any work it posted while
     * starting.
     */
    private fun open(): VaultMainActivity =
        Robolectric.buildActivity(VaultMainActivity::class.java).setup().get().also { idle() }

    /**
     * Returns null when the container is empty, so every `is` check then fails.
     */
    private fun VaultMainActivity.shown() = supportFragmentManager.findFragmentById(R.id.content)

    /**
     * `check()` fires the group's change listener. `idle()` lets the resulting fragment
     * transaction commit before the caller looks.
     */
    private fun VaultMainActivity.tab(id: Int) {
        findViewById<RadioGroup>(R.id.radioGroupMain).check(id)
        idle()
    }

    @Test
    fun opensOnPhotosAndEachTabShowsItsFragment() {
        // The flag is stored true before opening, so the video tab must show its dot.
        PrefsStore.put(app, "red_show_video" to true)
        val activity = open()
        assertTrue(activity.shown() is PhotoFolderFragment)
        val video = activity.findViewById<DotRadioButton>(R.id.radioVideo)
        assertTrue(video.dotVisible)
        // no recovery e-mail stored yet: the settings tab keeps its dot
        assertTrue(activity.findViewById<DotRadioButton>(R.id.radioSettings).dotVisible)

        activity.tab(R.id.radioVideo)
        assertTrue(activity.shown() is VideoFolderFragment)
        assertFalse(video.dotVisible)
        // The default passed to `get` is true, so this passes only if opening the tab really
        // stored false.
        assertFalse(PrefsStore.get(app, "red_show_video", true))
        activity.tab(R.id.radioShop)
        assertTrue(activity.shown() is CloudShopFragment)
        activity.tab(R.id.radioSettings)
        assertTrue(activity.shown() is SettingsFragment)
        activity.tab(R.id.radioPhoto)
        assertTrue(activity.shown() is PhotoFolderFragment)
    }

    @Test
    fun backFromAnotherTabReturnsToPhotos() {
        val activity = open()
        activity.tab(R.id.radioShop)
        // Back on any tab other than photos switches to photos and re-checks its radio button
        // instead of finishing the activity.
        activity.onBackPressed()
        idle()
        assertTrue(activity.shown() is PhotoFolderFragment)
        assertEquals(R.id.radioPhoto, activity.findViewById<RadioGroup>(R.id.radioGroupMain).checkedRadioButtonId)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun rateDialogOnlyWhenItsRulesHold() {
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        val day = 24 * 3600 * 1000L
        // first run 2 days ago, but no photo imported yet
        PrefsStore.put(app, "first_run_time_ex" to System.currentTimeMillis() - 2 * day, "photo_imported" to false)
        var activity = open()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertFalse(ShadowDialog.getLatestDialog() is RateDialog)

        // first run too recent (FIRST_RATE_INTERVAL_HOUR is 24)
        PrefsStore.put(app, "first_run_time_ex" to System.currentTimeMillis() - 3600 * 1000L, "photo_imported" to true)
        activity = open()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        // all rules hold: the dialog shows instead of leaving, and stamps its time
        PrefsStore.put(app, "first_run_time_ex" to System.currentTimeMillis() - 2 * day)
        activity = open()
        activity.onBackPressed()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as RateDialog
        assertTrue(dialog.isShowing)
        assertFalse(activity.isFinishing)
        // Showing the dialog stamps a nonzero last-shown time, and the next open checks that time.
        assertTrue(PrefsStore.get(app, "last_rate_shown_time", 0L) > 0L)

        // five stars: rated, store page opened, dialog closed
        dialog.findViewById<RatingBar>(R.id.ratingBar).rating = 5f
        dialog.findViewById<View>(R.id.btnRate).performClick()
        idle()
        assertTrue(PrefsStore.get(app, "is_rated", false))
        // The market intent is read from the application's shadow, because the start from the
        // dialog is recorded there.
        assertEquals("market", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.data!!.scheme)
        assertFalse(dialog.isShowing)

        // shown just now (LAST_RATE_INTERVAL_HOUR) and rated: back leaves
        activity = open()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun legacyImportCopiesOldFoldersAndPhotosIntoCalDb() {
        // The import runs only below API 30; this host is API 35, so the branch is entered with
        // SDK_INT lowered while the code's own checkMigration runs.
        val activity = open()
        // The value is restored to 35 in `finally`, so later tests in the same JVM do not see API
        // 29.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 29)
        try {
            // A three-byte file in the old encrypt directory stands for a legacy photo. The import
            // must move it under the same name into the photo encrypt directory and remove the
            // original.
            val oldFile = File(FileUtils.getEncryptDir(), "old_1.enc").apply { writeBytes(byteArrayOf(1, 2, 3)) }
            DatabaseProvider.init(app)
            io {
                // Two folders, plus two photos in "f-trips": one with an encrypted path, and one
                // marked deleted with no encrypted path.
                DatabaseProvider.getFolderDao().insert(Folder("Trips", "f-trips", 2, 10L), Folder("Work", "f-work", 0, 20L))
                DatabaseProvider.getPhotoDao().insert(
                    Photo("a", "Camera", "/sdcard/a.jpg", oldFile.absolutePath, null, "f-trips"),
                    Photo("b", "Camera", "/sdcard/b.jpg", null, null, "f-trips", deleted = 1),
                )
            }
            // The old database file must exist on disk for the import to have a source.
            assertTrue(FileUtils.getPhotoDbFile().exists())

            // The activity already ran `checkMigration` at open while SDK_INT was still 35, so the
            // test calls the private method again by reflection with SDK_INT at 29.
            ReflectionHelpers.callInstanceMethod<Unit>(activity, "checkMigration")
            // The import signals completion by storing `is_migrate_done` as true, so the test
            // polls that preference.
            waitFor("the import") { PrefsStore.get(app, "is_migrate_done", false) }
            idle()

            val folders = io { DatabaseHolder.folderDao.getAll() }.map { it.folderId }
            assertTrue(folders.containsAll(listOf("f-trips", "f-work")))
            val photos = io { DatabaseHolder.photoDao.getAllPhotos() }.filter { it.folderId == "f-trips" }
            // Both rows arrive, including the one marked deleted.
            assertEquals(2, photos.size)
            val moved = photos.single { it.name == "a" }
            assertEquals(File(FileUtils.getPhotoEncryptDir(app), "old_1.enc").absolutePath, moved.destPhotoPath)
            assertTrue(File(moved.destPhotoPath!!).exists())
            assertFalse(oldFile.exists())

            // a rerun adds no second copy of the folders
            PrefsStore.put(app, "is_migrate_done" to false)
            // With the flag cleared the import runs again, and "f-work" must still appear exactly
            // once.
            ReflectionHelpers.callInstanceMethod<Unit>(activity, "checkMigration")
            waitFor("the rerun") { PrefsStore.get(app, "is_migrate_done", false) }
            assertEquals(1, io { DatabaseHolder.folderDao.getAll() }.count { it.folderId == "f-work" })
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }
}
