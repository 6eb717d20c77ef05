/*
 * Declares Room access for the videos table, where a row counts as live when deleted is null or 0
 * and only deleted = 1 counts as removed.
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
interface VideoDao {

    /**
     * In SQL, folderId = :folderId never matches a null argument, so passing null yields an empty
     * list; the LiveData emits again whenever the table changes.
     */
    @Query("SELECT * FROM videos WHERE (deleted IS NULL OR deleted = 0) AND folderId = :folderId ORDER BY sortOrder DESC")
    fun getVideosLiveData(folderId: String?): LiveData<List<Video>>

    /**
     * REPLACE overwrites a row with the same sortOrder key, while a Video whose sortOrder is still
     * 0 gets a generated key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg videos: Video)

    @Query("SELECT * FROM videos WHERE deleted IS NULL OR deleted = 0")
    fun getAllVideos(): MutableList<Video>

    @Query("SELECT * FROM videos WHERE (deleted IS NULL OR deleted = 0) AND folderId = :folderId")
    fun getVideosByFolder(folderId: String?): MutableList<Video>

    @Query("SELECT * FROM video where blob_name=:blobName")
    fun getVideosByBlobName(blobName: String): MutableList<Video>

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(vararg videos: Video)

    @Query("SELECT * FROM videos WHERE deleted = 1")
    fun getDeletedVideos(): MutableList<Video>

    /**
     * Removes the row by primary key outright, unlike the deleted flag, which only hides it from
     * the live queries.
     */
    @Delete
    fun deleteVideo(video: Video)

    @Query("SELECT * FROM video WHERE deleted=0 AND sync_status<0 OR sync_status>0 ORDER BY _id DESC")
    fun getPendingSyncVideos(): List<Video>
}
