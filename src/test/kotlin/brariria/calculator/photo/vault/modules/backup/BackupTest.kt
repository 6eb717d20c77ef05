/*
 * Robolectric tests of cloud backup against a local BackendServer. Before each test the server
 * starts and ApiClient points at it. WorkManager is replaced by an instance whose workers run on
 * one background thread while its bookkeeping runs inline, and the network reports connected
 * Wi-Fi. Media is stored as the app stores it (encrypted files plus rows in cal.db), and a backup
 * starts with AdUtils.startBackup and is awaited through the unique work "BACKUP_PHOTO_WORK_TASK".
 * Results are read from the rows, the server's drive files keyed by e-mail, local broadcasts and
 * preferences. vaultMedia must run before backupRun, and "vip_cloud" must be set for any work to
 * be queued.
 */
package brariria.calculator.photo.vault.modules.backup

import android.net.Uri
import brariria.calculator.photo.vault.testing.io
import brariria.calculator.photo.vault.testing.waitFor
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.common.AdUtils
import app.common.FileUtils
import app.common.PrefsStore
import app.common.encryptVideo
import app.common.getPref
import app.databinding.ViewIds
import app.vault.network.ApiClient
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.database.DatabaseHolder
import brariria.calculator.photo.vault.database.Folder
import brariria.calculator.photo.vault.database.Photo
import brariria.calculator.photo.vault.database.Video
import brariria.calculator.photo.vault.database.VideoFolder
import brariria.calculator.photo.vault.modules.drive.DriveFileSyncer
import brariria.calculator.photo.vault.modules.settings.recycler.RecyclerActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import stubs.server.BackendServer
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Cloud backup (AdUtils.startBackup -> BackupWorker -> DriveSync / DriveFileSyncer). */
@RunWith(RobolectricTestRunner::class)
class BackupTest {
    private val app: Context get() = RuntimeEnvironment.getApplication()
    private val email = "owner@example.com"
    private lateinit var server: BackendServer
    /**
     * Fixed byte patterns stand in for the media, so decrypted copies can be compared byte for
     * byte with what was stored.
     */
    private val photoBytes = ByteArray(4000) { (it * 3).toByte() }
    private val videoBytes = ByteArray(6000) { (it * 5 + 1).toByte() }

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port; each test gets a new server with no stored
        // files.
        server = BackendServer.start(0)
        ApiClient.serverUrl = server.url()
        // work-testing's set-up, but workers on their own thread: Tasks.await refuses the main thread.
        // The process name is given, as the host leaves ApplicationInfo.processName empty.
        val direct = Executor { it.run() }
        // A single-thread executor runs one worker at a time, away from the test thread that waits
        // on the work.
        val config = Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).setTaskExecutor(direct)
            .setDefaultProcessName(app.packageName).build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor), true))
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Marks Wi-Fi as connected in the shadowed ConnectivityManager, so connectivity checks see
        // a network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    }

    @After
    fun tearDown() = server.stop()

    /** A photo and a video stored as the app stores them, each in its folder. */
    private fun vaultMedia() {
        // The plain files stay in the cache and are stored as the source paths; the destination
        // paths are the encrypted copies.
        val photo = File(app.cacheDir, "p.jpg").apply { writeBytes(photoBytes) }
        val video = File(app.cacheDir, "v.mp4").apply { writeBytes(videoBytes) }
        io {
            DatabaseHolder.folderDao.insert(Folder("Trips", "f1", 0, 1L))
            DatabaseHolder.photoDao.insert(Photo("p.jpg", "Camera", photo.path, FileUtils.encryptPhoto(app, photo.path), folderId = "f1"))
            DatabaseHolder.videoFolderDao.insert(VideoFolder("Clips", "video_clips", 0, 1L))
            DatabaseHolder.videoDao.insert(Video("v.mp4", "Camera", video.path, encryptVideo(app, video.path), folderId = "video_clips"))
        }
    }

    /** One backup as the app starts it; the unique work keeps earlier runs in its chain. */
    private fun backupRun() {
        AdUtils.startBackup()
        val work = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("BACKUP_PHOTO_WORK_TASK").get() }
        // isFinished covers succeeded, failed and cancelled, so the wait ends on any outcome and
        // the next assertion reports a failure.
        waitFor("the backup work") { work().isNotEmpty() && work().all { it.state.isFinished } }
        assertTrue(work().all { it.state == WorkInfo.State.SUCCEEDED })
    }

    /**
     * Blob names of the files stored on the server under the owner's e-mail, or an empty set if
     * none.
     */
    private fun serverBlobs() = server.driveFiles[email].orEmpty().keys

    @Test
    fun backupUploadsAndRegistersThenALocalDeleteLeavesTheServerThenFetchRestores() {
        // A cloud subscription plus a stored e-mail is the state in which startBackup queues work.
        PrefsStore.put(app, "vip_cloud" to true, "email" to email)
        vaultMedia()
        // Collects the sync broadcast actions in the order they arrive.
        val seen = mutableListOf<String>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { seen += i.action!! }
        }, IntentFilter().apply { addAction("action_sync_start"); addAction("action_sync_complete") })

        backupRun()
        val photo = io { DatabaseHolder.photoDao.getAllPhotos() }.single()
        val video = io { DatabaseHolder.videoDao.getAllVideos() }.single()
        // Both rows must be at sync status 2 after the upload.
        assertEquals(listOf(2, 2), listOf(photo.syncStatus, video.syncStatus))
        assertEquals(setOf(photo.blobName, video.blobName), serverBlobs())
        // Blob names are prefixed with the owner's e-mail and a slash.
        assertTrue(photo.blobName!!.startsWith("$email/"))
        // The download URL's path names a file holding the uploaded bytes; they must equal the
        // encrypted file at destPhotoPath, not the plain photo.
        assertTrue(File(Uri.parse(photo.downloadUrl).path!!).readBytes().contentEquals(File(photo.destPhotoPath!!).readBytes()))
        // Exactly one start and one complete, in that order.
        waitFor("the broadcasts") { seen == listOf("action_sync_start", "action_sync_complete") }
        assertTrue(app.getPref("last_sync_time", 0L) > 0L)

        // the photo goes to the recycle bin; the next run removes it from the server and the rows
        io { FileUtils.movePhotoToRecycler(app, photo) }
        // The bin move comes before this run, which must delete the photo's blob on the server.
        backupRun()
        assertEquals(setOf(video.blobName), serverBlobs())
        // The row itself is removed, not just left marked as deleted.
        assertTrue(io { DatabaseHolder.photoDao.getAllPhotos() }.isEmpty())

        // a fresh install: the folders and the video come back from the server and decrypt to the originals
        val photo2 = File(app.cacheDir, "p2.jpg").apply { writeBytes(photoBytes.reversedArray()) }
        // The reversed bytes make this photo differ from the first, so the restored content proves
        // which file came back.
        io { DatabaseHolder.photoDao.insert(Photo(destPhotoPath = FileUtils.encryptPhoto(app, photo2.path), folderId = "f1")) }
        backupRun()
        // Read before the database is deleted, to compare blob names after the restore.
        val kept = io { DatabaseHolder.photoDao.getAllPhotos() }.single()
        // Deleting cal.db and both encrypted folders leaves the device state of a fresh install.
        app.deleteDatabase("cal.db")
        DatabaseHolder.init(app)
        FileUtils.getPhotoEncryptDir(app).listFiles()!!.forEach { it.delete() }
        FileUtils.getVideoEncryptDir(app).listFiles()!!.forEach { it.delete() }
        // The cache file names before the fetch, compared afterwards.
        val cached = FileUtils.getAppCacheDir(app).list()!!.toSet()
        // fetchFiles is called directly, not through a worker, and downloads the registered files
        // for this e-mail.
        io { DriveFileSyncer(app, email).fetchFiles() }
        // the downloads and the decrypted video copy leave nothing behind in the cache
        assertEquals(cached, FileUtils.getAppCacheDir(app).list()!!.toSet())

        assertEquals(listOf("Trips"), io { DatabaseHolder.folderDao.getAll() }.map { it.folderName })
        assertEquals(listOf("Clips"), io { DatabaseHolder.videoFolderDao.getAll() }.map { it.folderName })
        val restoredPhoto = io { DatabaseHolder.photoDao.getPhotosInFolder("f1") }.single()
        // The restored photo must keep the server's blob name and come back at sync status 2.
        assertEquals(listOf(kept.blobName, 2), listOf(restoredPhoto.blobName, restoredPhoto.syncStatus))
        val out = File(app.cacheDir, "out.jpg")
        FileUtils.decryptPhoto(restoredPhoto.destPhotoPath, out.path)
        assertArrayEquals(photoBytes.reversedArray(), out.readBytes())
        val restoredVideo = io { DatabaseHolder.videoDao.getVideosByFolder("video_clips") }.single()
        // out.jpg is overwritten with the decrypted video.
        FileUtils.decryptVideo(restoredVideo.destVideoPath!!, out.path)
        assertArrayEquals(videoBytes, out.readBytes())
    }

    @Test
    fun aPhotoRestoredFromTheBinSurvivesTheNextBackup() {
        PrefsStore.put(app, "vip_cloud" to true, "email" to email)
        vaultMedia()
        // A first backup gives the photo a blob on the server before it goes to the bin.
        backupRun()
        io { FileUtils.movePhotoToRecycler(app, DatabaseHolder.photoDao.getAllPhotos().single()) }
        val bin = Robolectric.buildActivity(RecyclerActivity::class.java).setup().get()
        val grid = bin.findViewById<RecyclerView>(ViewIds.recyclerView)
        waitFor("the bin") { grid.childCount == 1 }
        // A long click selects the row; restore and the dialog's OK then put the photo back.
        grid.getChildAt(0).performLongClick()
        bin.findViewById<View>(ViewIds.btnRestore).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_ok).performClick()
        // The restore finishes asynchronously, so the wait holds until the adapter has no items.
        waitFor("the restore") { grid.adapter!!.itemCount == 0 }

        backupRun()
        // A photo restored from the bin is expected in "recycler_folder", not in its old folder
        // f1.
        val restored = io { DatabaseHolder.photoDao.getPhotosInFolder("recycler_folder") }.single()
        val out = File(app.cacheDir, "out.jpg")
        FileUtils.decryptPhoto(restored.destPhotoPath, out.path)
        assertArrayEquals(photoBytes, out.readBytes())
        // The backup after the restore must leave the photo's blob on the server.
        assertTrue(restored.blobName in serverBlobs())
    }

    @Test
    fun withoutTheCloudSubscriptionNothingRuns() {
        // An e-mail but no "vip_cloud" flag: signed in without the subscription.
        PrefsStore.put(app, "email" to email)
        vaultMedia()
        AdUtils.startBackup()
        // Checked right after the call: startBackup queued nothing at all.
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("BACKUP_PHOTO_WORK_TASK").get().isEmpty())

        // a backup work already queued finds no subscription and leaves everything alone
        val request = OneTimeWorkRequest.Builder(BackupWorker::class.java).build()
        // Enqueued directly, so the worker runs without the subscription check in startBackup.
        WorkManager.getInstance(app).enqueue(request)
        waitFor("the worker") { WorkManager.getInstance(app).getWorkInfoById(request.id).get()!!.state.isFinished }
        assertTrue(serverBlobs().isEmpty())
        // The photo row is untouched: sync status still 0.
        assertEquals(0, io { DatabaseHolder.photoDao.getAllPhotos() }.single().syncStatus)
        // last_sync_time must never have been written.
        assertFalse(app.getPref("last_sync_time", 0L) > 0L)
    }
}
