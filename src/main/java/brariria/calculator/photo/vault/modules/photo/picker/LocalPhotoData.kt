/*
 * Describes one device photo by media id, display name, bucket name and file path, and can travel
 * in Intents and Bundles as a Parcelable. Equality and hashCode use only id, so two records with
 * the same id match even if their other fields differ. The parcel constructor reads the four
 * fields in the order writeToParcel writes them, so both orders must change together.
 */
package brariria.calculator.photo.vault.modules.photo.picker

import android.os.Parcel
import android.os.Parcelable

data class LocalPhotoData(val id: Long, val name: String?, val bucketName: String?, val path: String?) :
    Parcelable {
    override fun equals(other: Any?): Boolean {
        return other is LocalPhotoData && id == other.id
    }

    override fun hashCode(): Int {
        // Keeps only the low 32 bits of the Long id; equal ids still give equal hashes.
        return id.toInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeLong(id)
            writeString(name)
            writeString(bucketName)
            writeString(path)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LocalPhotoData> = object : Parcelable.Creator<LocalPhotoData> {
            override fun createFromParcel(source: Parcel): LocalPhotoData = LocalPhotoData(source)
            override fun newArray(size: Int): Array<LocalPhotoData?> = arrayOfNulls(size)
        }
    }

    constructor(source: Parcel) : this(
        source.readLong(),
        source.readString(),
        source.readString(),
        source.readString()
    )
}
