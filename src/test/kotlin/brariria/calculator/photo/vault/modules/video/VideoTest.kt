/*
 * Tests the video side: importing from the device, playing back, the folder tab behind a purchase,
 * and moving and deleting in a folder list. readThrough reads a vault file through
 * DecryptingDataSource to its end, giving the plain bytes to compare with the originals.
 * vaultVideo builds a Video row shaped like an imported one: a file encoded by encryptVideo, a
 * one-byte cover and the given folder id. The import test uses the DeviceMedia fake, the folder
 * test unlocks through deliverPurchase, and the other tests write their rows straight into Room.
 */
package brariria.calculator.photo.vault.modules.video

import brariria.calculator.photo.vault.testing.deliverPurchase
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.encryptVideo
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.database.DatabaseHolder
import brariria.calculator.photo.vault.database.Video
import brariria.calculator.photo.vault.database.VideoFolder
import brariria.calculator.photo.vault.modules.main.VaultMainActivity
import brariria.calculator.photo.vault.modules.video.gallery.VideoListActivity
import brariria.calculator.photo.vault.modules.video.picker.VideoPickerActivity
import brariria.calculator.photo.vault.modules.video.player.DecryptingDataSource
import brariria.calculator.photo.vault.modules.video.player.ExoPlayerActivity
import brariria.calculator.photo.vault.testing.DeviceMedia
import brariria.calculator.photo.vault.testing.io
import brariria.calculator.photo.vault.testing.waitFor
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.util.MimeTypes
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class VideoTest {
    /**
     * A getter, so every read returns the current test's application.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    private fun readThrough(path: String): ByteArray {
        val source = DecryptingDataSource()
        // Opens the file by its file uri with a default DataSpec, so reading starts at offset 0
        // and covers the whole file.
        source.open(DataSpec(Uri.fromFile(File(path))))
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(1000)
        while (true) {
            // A read may return fewer than 1000 bytes, so only n bytes are copied from the buffer
            // each time.
            val n = source.read(buffer, 0, buffer.size)
            // The loop ends only on C.RESULT_END_OF_INPUT, so the output holds every byte the
            // source produces.
            if (n == C.RESULT_END_OF_INPUT) break
            out.write(buffer, 0, n)
        }
        source.close()
        return out.toByteArray()
    }

    /** A video in the vault as the import leaves it: encoded file, cover, row. */
    private fun vaultVideo(folderId: String, name: String) = Video(
        name, "Movies", null, encryptVideo(context, File(context.cacheDir, name).apply { writeBytes(Random.nextBytes(500)) }.path),
        File(context.cacheDir, "$name.cover").apply { writeBytes(byteArrayOf(1)) }.path, folderId
    )

    @Test
    fun importEncodesTheSelectedDeviceVideosAndCountsFailures() {
        val media = DeviceMedia.install()
        val dir = File(context.getExternalFilesDir(null), "Movies").apply { mkdirs() }
        // An 8 x 6 frame sized to match the width and height metadata given to each clip.
        val frame = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)
        val originals = (1..2).map { i ->
            File(dir, "clip$i.mp4").apply { writeBytes(Random.nextBytes(20_000)) }.also {
                // The shadow retriever answers only for registered paths. The width, height,
                // duration 0 and a frame at time 0 let each clip's cover be made on the host.
                ShadowMediaMetadataRetriever.addMetadata(it.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "8")
                ShadowMediaMetadataRetriever.addMetadata(it.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "6")
                ShadowMediaMetadataRetriever.addMetadata(it.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "0")
                ShadowMediaMetadataRetriever.addFrame(it.path, 0, frame)
                // All three entries share bucket 3, Movies. Dates 1 and 2 make clip2 the newest.
                media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, it, 3, "Movies", i.toLong())
            }
        }
        // a folder where a video should be: it can't be read, so its encoding fails
        media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, File(dir, "broken.mp4").apply { mkdirs() }, 3, "Movies", 0)

        val intent = Intent(context, VideoPickerActivity::class.java).putExtra("folder_id", "v1")
        val activity = Robolectric.buildActivity(VideoPickerActivity::class.java, intent).setup().get()
        val buckets = activity.findViewById<RecyclerView>(R.id.bucketRecyclerView)
        waitFor { buckets.childCount == 1 }
        // The bucket count includes the unreadable entry: two clips plus broken.mp4 gives 3.
        assertEquals("Movies (3)", buckets.getChildAt(0).findViewById<TextView>(R.id.bucketName).text.toString())
        buckets.getChildAt(0).performClick()
        // Waits until all three entries are laid out.
        waitFor { activity.findViewById<RecyclerView>(R.id.recyclerView)?.childCount == 3 }

        // Check-all selects all three entries, including the one that must fail.
        activity.findViewById<View>(R.id.btnCheckAll).performClick()
        activity.findViewById<View>(R.id.fabImport).performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // Two clips encode and the directory fails, so the toast reports 2 and 1.
        assertEquals("import success 2 fail 1", ShadowToast.getTextOfLatestToast())

        val rows = io { DatabaseHolder.videoDao.getVideosByFolder("v1") }
        assertEquals(setOf("clip1.mp4", "clip2.mp4"), rows.map { it.name }.toSet())
        rows.forEach { row ->
            assertArrayEquals(File(row.srcVideoPath!!).readBytes(), readThrough(row.destVideoPath!!))
            // Each imported clip got a non-empty cover file made from the registered frame.
            assertTrue(File(row.coverPath!!).length() > 0)
        }
        // Every row's source path points at one of the two real clips, so nothing was stored for
        // broken.mp4.
        assertEquals(originals.map { it.path }.toSet(), rows.map { it.srcVideoPath }.toSet())
        // delete the originals: whatever the system answers, the picker ends with the import's OK
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { media.deleteRequests.isNotEmpty() }
        // Answers the picker's confirmation request with RESULT_CANCELED, so the check below
        // covers the refused case.
        activity.activityResultRegistry.dispatchResult(shadowOf(activity).lastIntentSenderRequest.requestCode, Activity.RESULT_CANCELED, null)
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun playerReadsTheEncodedFileThroughDecryptingDataSource() {
        // 0.25 s of 8 kHz mono PCM: only its decoded bytes parse as WAV
        val pcm = ByteArray(4000) { (it % 64).toByte() }
        // A 44-byte WAV header. The RIFF size is 36 + 4000, the fmt chunk is 16 bytes, and the
        // format is PCM with 1 channel at 8000 Hz. The byte rate is 16000 (8000 × 2 bytes) with a
        // block align of 2 at 16 bits, so 4000 bytes last 0.25 s.
        val wav = ByteBuffer.allocate(44 + pcm.size).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()).putInt(36 + pcm.size).put("WAVEfmt ".toByteArray()).putInt(16)
            putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            put("data".toByteArray()).putInt(pcm.size).put(pcm)
        }.array()
        // The player gets only the encoded copy, never the plain WAV.
        val encoded = encryptVideo(context, File(context.cacheDir, "a.wav").apply { writeBytes(wav) }.path)!!

        // Counts live threads named ExoPlayer:Playback. The baseline taken first keeps threads
        // from elsewhere out of the comparison.
        val playbackThreads = { Thread.getAllStackTraces().keys.count { it.name == "ExoPlayer:Playback" } }
        val before = playbackThreads()
        val intent = Intent(context, ExoPlayerActivity::class.java).putExtra("path", encoded)
        val controller = Robolectric.buildActivity(ExoPlayerActivity::class.java, intent).setup()
        val player = controller.get().findViewById<PlayerView>(R.id.exoPlayerView).player!!
        // Waits for tracks or an error, so a failure shows up in the next assertion rather than as
        // a timeout.
        waitFor { player.currentTrackGroups.length > 0 || player.playerError != null }
        assertNull(player.playerError)
        // A raw audio track means the WAV parsed, which the encoded bytes alone would not allow.
        assertEquals(MimeTypes.AUDIO_RAW, player.currentTrackGroups[0].getFormat(0).sampleMimeType)
        // leaving the screen releases the player and its playback thread
        controller.pause().stop().destroy()
        // The thread count returning to the baseline shows the player was released on destroy.
        waitFor("the player's release") { playbackThreads() == before }
    }

    @Test
    fun folderTabShowsTheDefaultFolderAndItsCountOncePurchased() {
        val main = Robolectric.buildActivity(VaultMainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.radioVideo).performClick()
        // Opening the video tab creates the default folder in the background, so the test waits
        // until one folder exists.
        waitFor { io { DatabaseHolder.videoFolderDao.getAll() }.size == 1 }
        val folder = io { DatabaseHolder.videoFolderDao.getAll() }.single()
        assertEquals("video_default_folder", folder.folderId)
        assertEquals(context.getString(R.string.default_album), folder.folderName)
        // Two videos in the default folder give the folder row an expected count of 2.
        io { DatabaseHolder.videoDao.insert(vaultVideo(folder.folderId!!, "a"), vaultVideo(folder.folderId!!, "b")) }

        // locked until bought: the premium panel shows, the folders don't
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.layoutMoney).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.layoutVideoFolder).visibility)
        // Delivers a purchase for ad_free_new through the billing listener, as no store is
        // available here.
        deliverPurchase(main.billing, "ad_free_new")

        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until the list is visible and its first row shows the count 2.
        waitFor { list.isShown && list.getChildAt(0)?.findViewById<TextView>(R.id.textPhotoCount)?.text?.toString() == "2" }
        assertEquals(folder.folderName, list.getChildAt(0).findViewById<TextView>(R.id.textFolderName).text.toString())
    }

    @Test
    fun listMovesAndDeletesTheSelection() {
        io {
            // Two folders, A with id v1 and B with id v2. Both videos start in v1.
            DatabaseHolder.videoFolderDao.insert(VideoFolder("A", "v1", 0, 1), VideoFolder("B", "v2", 0, 2))
            DatabaseHolder.videoDao.insert(vaultVideo("v1", "first"), vaultVideo("v1", "second"))
        }
        val intent = Intent(context, VideoListActivity::class.java).putExtra("folder_id", "v1").putExtra("folder_name", "A")
        val activity = Robolectric.buildActivity(VideoListActivity::class.java, intent).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { grid.childCount == 2 }

        grid.getChildAt(0).performLongClick()
        // Takes the selected item's title, so the check can name it whatever order the list uses.
        val moved = grid.getChildAt(0).findViewById<TextView>(R.id.title).text.toString()
        activity.findViewById<View>(R.id.btnMove).performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // Clicks the first target in the move dialog. The check below expects the video in v2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        waitFor { grid.childCount == 1 }
        assertEquals(listOf(moved), io { DatabaseHolder.videoDao.getVideosByFolder("v2") }.map { it.name })

        grid.getChildAt(0).performLongClick()
        val kept = grid.getChildAt(0).findViewById<TextView>(R.id.title).text.toString()
        activity.findViewById<View>(R.id.btnDelete).performClick()
        // Deletion goes through the app's own confirm dialog, found by its OK button id.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_ok).performClick()
        waitFor { grid.childCount == 0 }
        // The video is marked deleted and not removed: it appears among the deleted videos, and
        // its file moves into the recycler_video directory.
        val deleted = io { DatabaseHolder.videoDao.getDeletedVideos() }.single()
        assertEquals(kept, deleted.name)
        assertTrue(File(context.getExternalFilesDir("recycler_video"), File(deleted.destVideoPath!!).name).exists())
    }
}
