package brariria.calculator.photo.vault.database

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "photo")
data class Photo(
    var name: String? = null,
    @ColumnInfo(name = "bucket_name")
    var bucketName: String? = null,
    @ColumnInfo(name = "src_photo_path")
    var srcPhotoPath: String? = null,
    @ColumnInfo(name = "dest_photo_path")
    var destPhotoPath: String? = null,
    @ColumnInfo(name = "thumbnail_photo_path")
    var thumbnailPhotoPath: String? = null,
    @ColumnInfo(name = "folder_id")
    var folderId: String? = null,
    @ColumnInfo(name = "blob_name")
    var blobName: String? = null,
    @ColumnInfo(name = "download_url")
    var downloadUrl: String? = null,
    var deleted: Int? = 0,
    @ColumnInfo(name = "sync_status")
    var syncStatus: Int? = 0
) : Parcelable, Comparable<Photo> {
    /**
     * As a body property, order is outside the data class's equals, hashCode and copy.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var order = 0

    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?
    ) {
        // Must be read after the constructor fields, matching the last writeInt in writeToParcel.
        order = source.readInt()
    }

    override fun compareTo(other: Photo): Int {
        // Negated so larger ids sort first: order 5 comes before order 3, the same newest-first
        // order as PhotoDao's ORDER BY _id DESC.
        return -order.compareTo(other.order)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(bucketName)
        dest.writeString(srcPhotoPath)
        dest.writeString(destPhotoPath)
        dest.writeString(thumbnailPhotoPath)
        dest.writeString(folderId)
        dest.writeString(blobName)
        dest.writeString(downloadUrl)
        dest.writeValue(deleted)
        dest.writeValue(syncStatus)
        dest.writeInt(order)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Photo> {
        override fun createFromParcel(source: Parcel): Photo {
            return Photo(source)
        }

        override fun newArray(size: Int): Array<Photo?> {
            return arrayOfNulls(size)
        }
    }
}
