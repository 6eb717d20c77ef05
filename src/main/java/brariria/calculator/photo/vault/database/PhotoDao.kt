/*
 * Room data access for the photo table; list queries return rows newest first by _id, and updates
 * and deletes match rows by that key.
 */
package brariria.calculator.photo.vault.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface PhotoDao {

    @Insert
    fun insert(vararg photos: Photo)

    @Update
    fun update(vararg photos: Photo)

    @Delete
    fun deletePhoto(photo: Photo)

    @Query("SELECT * FROM photo ORDER BY _id DESC")
    fun getAllPhotos(): List<Photo>

    /**
     * Passing null gives an empty list, since folder_id=NULL is never true in SQL.
     */
    @Query("SELECT * FROM photo WHERE folder_id=:folderId ORDER BY _id DESC")
    fun getPhotosInFolder(folderId: String?): List<Photo>

    /**
     * Re-emits the folder's photos whenever the photo table changes.
     */
    @Query("SELECT * FROM photo WHERE folder_id=:folderId ORDER BY _id DESC")
    fun observePhotosInFolder(folderId: String?): LiveData<List<Photo>>

    @Query("SELECT * FROM photo WHERE deleted=0 AND sync_status<0 OR sync_status>0 ORDER BY _id DESC")
    fun getPendingSyncPhotos(): List<Photo>

    @Query("SELECT COUNT(*) FROM photo")
    fun countPhotos(): Int

    @Query("SELECT * FROM photo WHERE name=:name")
    fun getPhotosByName(name: String): List<Photo>

    /**
     * Matches only rows whose deleted is exactly 1; rows where deleted is null are excluded.
     */
    @Query("SELECT * FROM photo where deleted=1")
    fun getDeletedPhotos(): List<Photo>

    @Query("SELECT * FROM photo where blob_name=:blobName")
    fun getPhotosByBlobName(blobName: String): List<Photo>
}
