/*
 * Room data access for the folder table; updates and deletes match rows by their _id key, and both
 * list queries sort newest first by create_time.
 */
package brariria.calculator.photo.vault.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface FolderDao {
    @Insert
    fun insert(vararg folders: Folder)

    @Update
    fun updateFolders(vararg folders: Folder)

    @Delete
    fun deleteFolder(folder: Folder)

    @Query("SELECT * FROM folder ORDER BY create_time DESC")
    fun getAll(): List<Folder>

    /**
     * Same query as getAll, but the LiveData re-emits whenever the folder table changes.
     */
    @Query("SELECT * FROM folder ORDER BY create_time DESC")
    fun observeFolders(): LiveData<List<Folder>>

    @Query("SELECT * FROM folder WHERE folder_name=:folderName")
    fun getFoldersByName(folderName: String): List<Folder>

}
