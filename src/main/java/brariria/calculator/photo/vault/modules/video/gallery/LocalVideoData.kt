/*
 * Holds one MediaStore video row (id, display name, bucket name, file path, duration) and lets it
 * travel through a Bundle as a Parcelable. The parcel constructor and writeToParcel handle the
 * fields in the same order, and CREATOR rebuilds instances through that constructor. Equality
 * looks only at id, so sets treat rows with equal ids as one.
 */
package brariria.calculator.photo.vault.modules.video.gallery

import android.os.Parcel
import android.os.Parcelable

class LocalVideoData(
    val id: Long,
    val name: String?,
    val bucketName: String?,
    val path: String?,
    val duration: Long?
) : Parcelable {

    /**
     * Reads must follow writeToParcel's order exactly, or fields land in the wrong properties;
     * duration uses readValue so a null written by writeValue comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as Long?
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(bucketName)
        parcel.writeString(path)
        parcel.writeValue(duration)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (other !is LocalVideoData) return false
        return this.id == other.id
    }

    override fun hashCode(): Int {
        // Equal ids always give equal hashes, which keeps HashSet lookups consistent with the
        // id-only equals.
        return this.id.toInt()
    }

    override fun toString(): String {
        return "LocalVideoData(id=$id, name=$name, bucketName=$bucketName, path=$path, duration=$duration)"
    }

    companion object CREATOR : Parcelable.Creator<LocalVideoData> {
        override fun createFromParcel(parcel: Parcel): LocalVideoData {
            return LocalVideoData(parcel)
        }

        override fun newArray(size: Int): Array<LocalVideoData?> {
            return arrayOfNulls(size)
        }
    }
}
