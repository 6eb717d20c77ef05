/*
 * Tests of the Room databases on Robolectric's SQLite: DatabaseHolder opening cal.db and
 * DatabaseProvider opening the legacy photo database file. The plain Application replaces CalApp,
 * so setUp registers the context with AppContextHolder before each test, and every test calls
 * DatabaseHolder.init itself. The tests cover DAO round trips and the recycle bin, the queries
 * drive sync relies on, and parcelled rows that keep their key. They also cover folder ordering
 * and replace on insert, and old database files built by hand and opened through the migrations.
 * DAO calls go through io.
 */
package brariria.calculator.photo.vault.database

import brariria.calculator.photo.vault.testing.io
import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import android.os.Parcelable
import app.common.FileUtils
import brariria.calculator.photo.vault.app.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/** cal.db and cal_new.db on real SQLite, opened by the app's own holders (Room refuses the main thread). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DatabaseTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = AppContextHolder.setAppContext(context)

    @Test
    fun folderAndPhotosRoundTripAndRecycleBinHidesPhoto() {
        DatabaseHolder.init(context)
        // A real file, so the move to the recycle bin has something to move; its name p1 is looked
        // for in the bin directory afterwards.
        val file = File(context.filesDir, "p1").apply { writeText("x") }
        io {
            DatabaseHolder.folderDao.insert(Folder("Album", "f1", 0, 1L))
            // getFoldersByName is given the folder id "f1", not the name "Album", and is expected
            // to return that row.
            val folder = DatabaseHolder.folderDao.getFoldersByName("f1").single()
            folder.folderName = "Renamed"
            // The row read back carries its primary key, so the update changes it instead of
            // adding a row.
            DatabaseHolder.folderDao.updateFolders(folder)
            assertEquals(listOf("Renamed"), DatabaseHolder.folderDao.getAll().map { it.folderName })
            DatabaseHolder.photoDao.insert(Photo("a", "b", "src", file.path, null, "f1"), Photo("c", null, null, "x", null, "f1"))
        }
        val photos = io { DatabaseHolder.photoDao.getPhotosInFolder("f1") }
        assertEquals(setOf("a", "c"), photos.map { it.name }.toSet())
        // order and deleted were not passed here, yet every stored photo must come back with a
        // positive order and deleted 0.
        assertTrue(photos.all { it.order > 0 && it.deleted == 0 })

        // Moves photo "a" and its file p1 into the recycle bin.
        io { FileUtils.movePhotoToRecycler(context, photos.first { it.name == "a" }) }
        assertEquals(listOf("c"), io { DatabaseHolder.photoDao.getPhotosInFolder("f1") }.map { it.name })
        // countPhotos is expected to count only photos not in the bin: "c" but not "a".
        assertEquals(1, io { DatabaseHolder.photoDao.countPhotos() })
        assertEquals(listOf("a"), io { DatabaseHolder.photoDao.getDeletedPhotos() }.map { it.name })
        // The file must exist in the recycle-bin directory under its old name and be gone from
        // filesDir.
        assertTrue(File(FileUtils.getRecyclerPhotoDir(context), "p1").exists() && !file.exists())
    }

    @Test
    fun syncAndLookupQueriesPickTheRowsDriveSyncExpects() {
        DatabaseHolder.init(context)
        // name = state: never uploaded, uploaded, uploaded then deleted, deleted before any upload
        fun photo(name: String, deleted: Int, sync: Int) = Photo(name, null, null, null, null, "f", "blob_$name", null, deleted, sync)
        // In both builders the last two arguments are the deleted flag and the sync status, and
        // the blob name is "blob_" plus the row's name.
        fun video(name: String, deleted: Int, sync: Int) = Video(name, null, null, "v", "cover_$name", "video_f", "blob_$name", null, deleted, sync)
        io {
            DatabaseHolder.photoDao.insert(photo("new", 0, 0), photo("up", 0, 2), photo("gone", 1, 2), photo("local", 1, 0))
            DatabaseHolder.videoDao.insert(video("new", 0, 0), video("up", 0, 2), video("gone", 1, 2))
            DatabaseHolder.folderDao.insert(Folder("photos", "same_id", 0, 1L))
            DatabaseHolder.videoFolderDao.insert(VideoFolder("videos", "video_f", 0, 1L))
        }
        // The pending-sync query must return exactly the rows with sync status 2, whether deleted
        // or not; "new" and "local" have status 0 and stay out.
        assertEquals(setOf("up", "gone"), io { DatabaseHolder.photoDao.getPendingSyncPhotos() }.map { it.name }.toSet())
        // The deleted query goes by the deleted flag alone, so "local", never uploaded, is
        // included.
        assertEquals(setOf("gone", "local"), io { DatabaseHolder.photoDao.getDeletedPhotos() }.map { it.name }.toSet())
        assertEquals(setOf("up", "gone"), io { DatabaseHolder.videoDao.getPendingSyncVideos() }.map { it.name }.toSet())
        // The blob lookup must return only the exactly matching row, here with its cover path.
        assertEquals(listOf("cover_up"), io { DatabaseHolder.videoDao.getVideosByBlobName("blob_up") }.map { it.coverPath })
        assertEquals(listOf("up"), io { DatabaseHolder.photoDao.getPhotosByBlobName("blob_up") }.map { it.name })
        // video folders are looked up in video_folder, not in the photo folder table
        assertEquals(listOf("videos"), io { DatabaseHolder.videoFolderDao.getFoldersByName("video_f") }.map { it.folderName })
        // "same_id" exists only in the photo folder table, so an empty result shows this lookup
        // does not reach that table.
        assertTrue(io { DatabaseHolder.videoFolderDao.getFoldersByName("same_id") }.isEmpty())
    }

    /**
     * Writes the row into a new Parcel, rewinds to the start and builds a new object with the
     * creator, so the caller gets a separate copy; the parcel is recycled after the read.
     */
    private fun <T : Parcelable> T.parcelled(creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun parcelledRowsKeepTheirKeyAndFolderListsFollowTheirOrder() {
        DatabaseHolder.init(context)
        io {
            DatabaseHolder.photoDao.insert(Photo("p", destPhotoPath = "x", folderId = "f"))
            DatabaseHolder.videoDao.insert(Video("v", destVideoPath = "y", folderId = "video_f"))
        }
        // a row handed on as a parcel and then updated changes that row
        val photo = io { DatabaseHolder.photoDao.getPhotosInFolder("f") }.single().parcelled(Photo.CREATOR)
        // The update reaches the stored row only if the parcel carried the primary key; otherwise
        // the next read would still show the old name.
        io { DatabaseHolder.photoDao.update(photo.apply { name = "renamed" }) }
        assertEquals(listOf("renamed"), io { DatabaseHolder.photoDao.getPhotosInFolder("f") }.map { it.name })
        val video = io { DatabaseHolder.videoDao.getVideosByFolder("video_f") }.single().parcelled(Video.CREATOR)
        io { DatabaseHolder.videoDao.update(video.apply { name = "renamed" }) }
        assertEquals(listOf("renamed"), io { DatabaseHolder.videoDao.getVideosByFolder("video_f") }.map { it.name })

        // photo folders come newest first; a video folder inserted under a known key replaces that row
        io {
            DatabaseHolder.folderDao.insert(Folder("old", "a", 0, 1L), Folder("new", "b", 0, 2L))
            DatabaseHolder.videoFolderDao.insert(VideoFolder("first", "video_a", 0, 1L), VideoFolder("second", "video_b", 0, 2L))
        }
        assertEquals(listOf("new", "old"), io { DatabaseHolder.folderDao.getAll() }.map { it.folderName })
        val first = io { DatabaseHolder.videoFolderDao.getAll() }.first()
        // The row read back carries its key, so inserting it again must overwrite that row; the
        // list still has two entries, in the same order.
        io { DatabaseHolder.videoFolderDao.insert(first.apply { folderName = "replaced" }) }
        assertEquals(listOf("replaced", "second"), io { DatabaseHolder.videoFolderDao.getAll() }.map { it.folderName })
    }

    @Test
    fun oldDatabaseFilesOpenThroughTheMigrations() {
        // a version-5 cal.db: the tables as DbMigrations leaves them
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("cal.db").apply { parentFile!!.mkdirs() }, null).use {
            // The tables are created with plain SQLite at the path Room opens, outside Room, so
            // DatabaseHolder.init finds an existing file.
            it.execSQL("CREATE TABLE `photo` (`name` TEXT, `bucket_name` TEXT, `src_photo_path` TEXT, `dest_photo_path` TEXT, `thumbnail_photo_path` TEXT, `folder_id` TEXT, `blob_name` TEXT, `download_url` TEXT, `deleted` INTEGER, `sync_status` INTEGER, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
            it.execSQL("CREATE TABLE `folder` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `folder_name` TEXT, `folder_id` TEXT, `photo_count` INTEGER NOT NULL, `create_time` INTEGER NOT NULL)")
            it.execSQL("CREATE TABLE `video` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `bucket_name` TEXT, `src_photo_path` TEXT, `dest_photo_path` TEXT, `cover_path` TEXT, `folder_id` TEXT, `blob_name` TEXT, `download_url` TEXT, `deleted` INTEGER, `sync_status` INTEGER)")
            it.execSQL("CREATE TABLE `video_folder` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `folder_name` TEXT, `folder_id` TEXT, `photo_count` INTEGER NOT NULL, `create_time` INTEGER NOT NULL)")
            it.execSQL("INSERT INTO photo (name, folder_id, deleted, sync_status) VALUES ('kept', 'f', 0, 0)")
            // Sets SQLite's user_version, which Room reads as the version the file is at.
            it.version = 5
        }
        DatabaseHolder.init(context)
        // The row written before the open must survive it unchanged.
        assertEquals(listOf("kept"), io { DatabaseHolder.photoDao.getAllPhotos() }.map { it.name })

        // a version-2 legacy photo.db (photo table before folder_id and the sync columns): the whole chain runs
        FileUtils.getPhotoDbFile().delete() // the vault dir is kept for the process: another test may have left one
        // The parent directory is created first, since openOrCreateDatabase does not create
        // missing directories.
        SQLiteDatabase.openOrCreateDatabase(FileUtils.getPhotoDbFile().apply { parentFile!!.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE `photo` (`name` TEXT, `bucket_name` TEXT, `src_photo_path` TEXT, `dest_photo_path` TEXT, `thumbnail_photo_path` TEXT, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
            it.execSQL("INSERT INTO photo (name) VALUES ('old')")
            // At version 2 every migration from 2 up runs when DatabaseProvider opens the file.
            it.version = 2
        }
        DatabaseProvider.init(context)
        val old = io { DatabaseProvider.getPhotoDao().getAllPhotos() }.single()
        // The migrations are expected to set folder_id to "default_folder" and deleted to 0 for
        // the old row.
        assertEquals(listOf("old", "default_folder", "0"), listOf(old.name, old.folderId, old.deleted.toString()))
        // The migrations must not create any folder rows.
        assertTrue(io { DatabaseProvider.getFolderDao().getAll() }.isEmpty())
    }
}
