/*
 * Room entity for the folder table that can also travel in a Parcel; the parcel carries the four
 * constructor fields in a fixed order.
 */
package brariria.calculator.photo.vault.database

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "folder")
data class Folder(
    @ColumnInfo(name = "folder_name")
    var folderName: String? = null,
    @ColumnInfo(name = "folder_id")
    var folderId: String? = null,
    @ColumnInfo(name = "photo_count")
    var photoCount: Int = 0,
    @ColumnInfo(name = "create_time")
    var createTime: Long = 0,
) : Parcelable {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id: Int = 0

    /**
     * Reads fields in exactly the order writeToParcel writes them: folderName, folderId,
     * photoCount, createTime.
     */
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

    companion object CREATOR : Parcelable.Creator<Folder> {
        override fun createFromParcel(parcel: Parcel): Folder {
            return Folder(parcel)
        }

        override fun newArray(size: Int): Array<Folder?> {
            return arrayOfNulls(size)
        }
    }
}
