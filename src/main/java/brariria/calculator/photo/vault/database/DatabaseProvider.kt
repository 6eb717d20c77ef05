/*
 * Builds the photo database once in init and serves its photo and folder DAOs; init must run
 * before either getter, since reading the lateinit field earlier throws.
 */
package brariria.calculator.photo.vault.database

import android.content.Context
import androidx.room.Room
import app.common.DeviceInfo
import app.common.FileUtils

object DatabaseProvider {
    private lateinit var db: AppDatabase

    fun init(context: Context) {
        // Legacy devices keep a file named old_photo.db in the app's database directory, while
        // others use the absolute path from FileUtils. Both register the same migration chain from
        // 1 to 6, so Room fails when it opens a file from a version it cannot reach.
        db = if (DeviceInfo.isLegacyDevice()) {
            Room.databaseBuilder(context, AppDatabase::class.java, "old_photo.db")
                .addMigrations(
                    DbMigrations.getMigration1To2(),
                    DbMigrations.getMigration2To3(),
                    DbMigrations.getMigration3To4(),
                    DbMigrations.getMigration4To5(),
                    DbMigrations.getMigration5To6()
                )
                .build()
        } else {
            Room.databaseBuilder(context, AppDatabase::class.java, FileUtils.getPhotoDbFile().absolutePath)
                .addMigrations(
                    DbMigrations.getMigration1To2(),
                    DbMigrations.getMigration2To3(),
                    DbMigrations.getMigration3To4(),
                    DbMigrations.getMigration4To5(),
                    DbMigrations.getMigration5To6()
                )
                .build()
        }
    }

    fun getPhotoDao(): PhotoDao {
        return db.getPhotoDao()
    }

    fun getFolderDao(): FolderDao {
        return db.getFolderDao()
    }
}
