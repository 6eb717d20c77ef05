/*
 * Keeps one app-wide Room database and serves its four DAOs through getters that read it on each
 * access, so init must run before any getter or the lateinit field throws.
 */
package brariria.calculator.photo.vault.database

import android.content.Context
import androidx.room.Room

object DatabaseHolder {

    private lateinit var db: AppDatabase

    val folderDao: FolderDao
        get() = db.getFolderDao()

    /**
     * Only the 5-to-6 migration is registered; calling init again builds a new database and
     * replaces the field.
     */
    fun init(context: Context){
        db = Room.databaseBuilder(
            context,
            AppDatabase::class.java,
            "cal.db"
        )
            .addMigrations(DbMigrations.getMigration5To6())
            .build()
    }

    val photoDao: PhotoDao
        get() = db.getPhotoDao()

    val videoDao: VideoDao
        get() = db.getVideoDao()

    val videoFolderDao: VideoFolderDao
        get() = db.getVideoFolderDao()
}
