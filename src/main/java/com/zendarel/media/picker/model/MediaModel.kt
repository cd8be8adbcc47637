/*
 * Describes one picture by name, path, byte size and modification time, and passes it between
 * screens as a Parcelable; writeToParcel and createFromParcel must keep the same field order.
 */
package com.zendarel.media.picker.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Locale

/**
 * A picture on the device: file name, full path, size in bytes and last change in milliseconds.
 */
class MediaModel(val name: String, val path: String, val size: Long, val lastModifed: Long) : Parcelable {

    /** The size as text, e.g. "1.25MB". */
    val sizeTransform: String
        get() = when {
            // Binary units: 1L shl 30 is 1073741824, so 1610612736 bytes gives "1.50GB". Locale.US
            // keeps a dot as the decimal mark.
            size >= 1L shl 30 -> String.format(Locale.US, "%.2fGB", size / (1L shl 30).toDouble())
            size >= 1L shl 20 -> String.format(Locale.US, "%.2fMB", size / (1L shl 20).toDouble())
            size >= 1L shl 10 -> String.format(Locale.US, "%.2fKB", size / (1L shl 10).toDouble())
            else -> "${size}B"
        }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(path)
        parcel.writeLong(size)
        parcel.writeLong(lastModifed)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<MediaModel> {
        /**
         * Null strings read back turn into "" through orEmpty.
         */
        override fun createFromParcel(parcel: Parcel) =
            MediaModel(parcel.readString().orEmpty(), parcel.readString().orEmpty(), parcel.readLong(), parcel.readLong())

        override fun newArray(size: Int): Array<MediaModel?> = arrayOfNulls(size)
    }
}
