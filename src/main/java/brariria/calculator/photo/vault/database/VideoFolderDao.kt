/*
 * Declares Room access for video folders: full reads, a LiveData stream, a lookup by name, and
 * insert, update and delete matched by primary key.
 */
package brariria.calculator.photo.vault.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface VideoFolderDao {

    @Query("SELECT * FROM video_folders ORDER BY sortOrder ASC")
    fun getAll(): MutableList<VideoFolder>

    /**
     * REPLACE swaps out a folder whose id already exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg folders: VideoFolder)

    // 按名称查询单个文件夹
    @Query("SELECT * FROM video_folders WHERE folderName = :name LIMIT 1")
    fun getFoldersByName(name: String): MutableList<VideoFolder>

    // 获取所有文件夹的 LiveData 观察者
    @Query("SELECT * FROM video_folders ORDER BY sortOrder DESC")
    fun getFoldersLiveData(): LiveData<List<VideoFolder>>

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateFolders(vararg videoFolders: VideoFolder)

    @Delete
    fun deleteFolder(folder: VideoFolder)

}
