/*
 * Defines the Room row for the videos table, which also travels as a Parcelable and sorts by its
 * key in descending order. The parcel constructor and writeToParcel must list the fields in the
 * same order, with sortOrder last. CREATOR rebuilds instances through that constructor.
 */
package brariria.calculator.photo.vault.database

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "videos")
data class Video(
    var name: String? = null,

    var bucketName: String? = null,

    var srcVideoPath: String? = null,

    var destVideoPath: String? = null,

    var coverPath: String? = null,   // 视频缩略图本地路径

    var folderId: String? = null,

    var blobName: String? = null,

    var downloadUrl: String? = null,
    var deleted: Int? = 0,
    var syncStatus: Int? = 0

) : Parcelable,
    Comparable<Video> {

    /**
     * Primary key sits outside the constructor, so it is left out of equals, hashCode and copy.
     * The parcel carries it last, so an unparceled copy still updates its own row.
     */
    @PrimaryKey(autoGenerate = true)
    var sortOrder = 0

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving one field on either side
     * shifts every later string into the wrong property.
     */
    constructor(source: Parcel): this(
        source.readString(),   // name
        source.readString(),   // bucketName
        source.readString(),   // srcVideoPath
        source.readString(),   // destVideoPath
        source.readString(),   // coverPath
        source.readString(),   // folderId
        source.readString(),   // blobName
        source.readString(),   // downloadUrl
        source.readValue(Int::class.java.classLoader) as Int?,   // deleted
        source.readValue(Int::class.java.classLoader) as Int?    // syncStatus
    ) {
        // Read after the constructor delegation because sortOrder is not a constructor parameter.
        sortOrder = source.readInt()
    }



    /**
     * The negated comparison sorts descending, so sortOrder 7 comes before 3, the same order as
     * the DESC folder query.
     */
    override fun compareTo(other: Video): Int {
        return -sortOrder.compareTo(other.sortOrder)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(name)
            writeString(bucketName)
            writeString(srcVideoPath)
            writeString(destVideoPath)
            writeString(coverPath)
            writeString(folderId)
            writeString(blobName)
            writeString(downloadUrl)
            // writeValue keeps a null Int distinct from 0, and readValue restores it as null.
            writeValue(deleted)
            writeValue(syncStatus)
            writeInt(sortOrder)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * JvmField exposes CREATOR as the static field where the platform looks up a Parcelable's
         * creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Video> = object: Parcelable.Creator<Video> {
            override fun createFromParcel(source: Parcel): Video {
                return Video(source)
            }

            override fun newArray(size: Int): Array<Video?> {
                return arrayOfNulls(size)
            }

        }
    }
}
