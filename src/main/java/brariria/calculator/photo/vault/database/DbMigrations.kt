/*
 * Defines the Room schema steps from version 1 to 6 and hands out one shared instance of each.
 * DatabaseProvider registers all five, so Room can chain them when it opens an older file. For
 * example, a version 3 database runs 3 to 4, 4 to 5 and then 5 to 6.
 */
package brariria.calculator.photo.vault.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.common.Logger

object DbMigrations {
    private val MIGRATION_1_2 = Migration1To2()
    private val MIGRATION_2_3 = Migration2To3()
    private val MIGRATION_3_4 = Migration3To4()
    private val MIGRATION_4_5 = Migration4To5()
    private val MIGRATION_5_6 = Migration5To6()

    fun getMigration1To2(): Migration1To2 {
        return MIGRATION_1_2
    }

    fun getMigration2To3(): Migration2To3 {
        return MIGRATION_2_3
    }

    fun getMigration3To4(): Migration3To4 {
        return MIGRATION_3_4
    }
    fun getMigration4To5(): Migration4To5 {
        return MIGRATION_4_5
    }
    fun getMigration5To6(): Migration5To6 {
        return MIGRATION_5_6
    }

    /**
     * Changes no schema, but Room needs a step for every version pair on the path, so without it
     * opening a version 1 file fails.
     */
    class Migration1To2 : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            //do nothing
        }
    }

    class Migration2To3 : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Logger.log("MIGRATE 2->3 START")
            // The column must be added before the UPDATE fills it, so every existing photo lands
            // in default_folder.
            val sqls = arrayOf(
                "CREATE TABLE IF NOT EXISTS `folder` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `folder_name` TEXT, `folder_id` TEXT, `photo_count` INTEGER NOT NULL, `create_time` INTEGER NOT NULL)",
                "ALTER TABLE photo ADD COLUMN folder_id TEXT",
                "UPDATE photo SET folder_id='default_folder'"
            )

            for (sql in sqls) {
                Logger.log("exeSQL $sql")
                database.execSQL(sql)
            }

            Logger.log("MIGRATE 2->3 FINISHED")
        }
    }

    class Migration3To4 : Migration(3, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // deleted and sync_status default to 0, so rows already present read as not deleted
            // with status 0, which matches the deleted=0 filters in PhotoDao.
            database.execSQL(
                "ALTER TABLE photo ADD COLUMN " +
                        "blob_name TEXT DEFAULT NULL"
            )
            database.execSQL(
                "ALTER TABLE photo ADD COLUMN " +
                        "deleted INTEGER DEFAULT 0"
            )
            database.execSQL(
                "ALTER TABLE photo ADD COLUMN " +
                        "sync_status INTEGER DEFAULT 0"
            )
            database.execSQL("ALTER TABLE photo ADD COLUMN download_url Text")
        }
    }
    class Migration4To5 : Migration(4, 5) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // video_folder has the same columns as folder.
            database.execSQL("CREATE TABLE IF NOT EXISTS `video` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `bucket_name` TEXT, `src_photo_path` TEXT, `dest_photo_path` TEXT, `cover_path` TEXT, `folder_id` TEXT, `blob_name` TEXT, `download_url` TEXT, `deleted` INTEGER, `sync_status` INTEGER)")
            database.execSQL("CREATE TABLE IF NOT EXISTS `video_folder` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `folder_name` TEXT, `folder_id` TEXT, `photo_count` INTEGER NOT NULL, `create_time` INTEGER NOT NULL)")
        }
    }

    /**
     * Same as 1 to 2: no schema change, only the step Room needs to reach version 6.
     */
    class Migration5To6 : Migration(5, 6) {
        override fun migrate(database: SupportSQLiteDatabase) {
            //do nothing
        }
    }

}
