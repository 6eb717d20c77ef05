/*
 * Declares the Room database at schema version 6 over four entity tables and exposes one DAO for
 * each; DbMigrations brings older files up to version 6.
 */
package brariria.calculator.photo.vault.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [Folder::class, Photo::class, Video::class, VideoFolder::class], version = 6)
abstract class AppDatabase : RoomDatabase() {
    abstract fun getFolderDao(): FolderDao
    abstract fun getPhotoDao(): PhotoDao
    abstract fun getVideoDao(): VideoDao
    abstract fun getVideoFolderDao(): VideoFolderDao
}
