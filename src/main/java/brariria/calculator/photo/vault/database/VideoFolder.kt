/*
 * Defines the Room row for video folders and lets it travel in a Parcel, writing and reading its
 * four constructor fields in one fixed order.
 */
package brariria.calculator.photo.vault.database

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

// File: brariria/calculator/photo/vault/database/VideoFolder.kt
@Entity(tableName = "video_folders")
data class VideoFolder(
    var folderName: String? = null,  // 分组名称

    var folderId: String? = null,
    var photoCount: Int = 0,                     // 视频数量
    var createTime: Long = 0
) : Parcelable {

    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it, and the parcel
     * does not carry it: an unparceled folder has id 0.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(folderName)
        parcel.writeString(folderId)
        parcel.writeInt(photoCount)
        parcel.writeLong(createTime)
    }

    override fun describeContents(): Int = 0

    /**
     * A companion named CREATOR gives Java callers the static CREATOR field that the platform
     * reads.
     */
    companion object CREATOR : Parcelable.Creator<VideoFolder> {
        override fun createFromParcel(parcel: Parcel): VideoFolder {
            return VideoFolder(parcel)
        }

        override fun newArray(size: Int): Array<VideoFolder?> {
            return arrayOfNulls(size)
        }

    }

}
