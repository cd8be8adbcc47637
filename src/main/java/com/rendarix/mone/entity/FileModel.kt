/*
 * Describes one file entry and carries it between Android components as a Parcelable. The parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so the two must
 * always change together. The select flag is left out of parcelling and copying, so it resets to
 * false on both paths. Equality and hashing rest on fileId alone, so two entries with the same
 * fileId count as one in collections.
 */
package com.rendarix.mone.entity

import android.os.Parcel
import android.os.Parcelable

class FileModel() : Parcelable {

    //"fileId": "",
    //        "fileName": "",
    //        "updateTime": "",
    //        "coverFileId": "",
    //        "filePath": "",
    //        "coverPath": "",
    //        "size": 0,
    //        "type": "",
    //        "status": ""

    var size = 0L

    var type: String = ""

    var status: String = ""

    var fileId = ""

    var fileName = ""

    var updateTime = ""

    var coverFileId = ""

    var filePath = ""

    var coverPath = ""

    /** Cloud record id, sent as cloudFileId. */
    var id = 0L

    /** Id of the Word page-image task, kept for saving stamped pages. */
    var wordToImageId = 0L

    /** Selection mark of the edit list; neither parcelled nor serialized. */
    @Transient
    var select = false

    /**
     * Reads the longs and strings back in write order, and a null string from the parcel becomes
     * empty, so no string field is null after unparcelling.
     */
    constructor(parcel: Parcel) : this() {
        size = parcel.readLong()
        type = parcel.readString().orEmpty()
        status = parcel.readString().orEmpty()
        fileId = parcel.readString().orEmpty()
        fileName = parcel.readString().orEmpty()
        updateTime = parcel.readString().orEmpty()
        coverFileId = parcel.readString().orEmpty()
        filePath = parcel.readString().orEmpty()
        coverPath = parcel.readString().orEmpty()
        id = parcel.readLong()
        wordToImageId = parcel.readLong()
    }

    /**
     * Compares only fileId, so lookups and removals in lists match an entry even when its name,
     * path, status or ids differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FileModel) return false
        if (this.fileId != other.fileId) return false
        return true
    }

    /**
     * Hashes only fileId to stay consistent with equals, which lets entries serve as keys in
     * hash-based sets and maps.
     */
    override fun hashCode(): Int {
        return fileId.hashCode()
    }

    /**
     * This write order is the contract read back by the parcel constructor, so any field added
     * here must be read there at the same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(size)
        parcel.writeString(type)
        parcel.writeString(status)
        parcel.writeString(fileId)
        parcel.writeString(fileName)
        parcel.writeString(updateTime)
        parcel.writeString(coverFileId)
        parcel.writeString(filePath)
        parcel.writeString(coverPath)
        parcel.writeLong(id)
        parcel.writeLong(wordToImageId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Builds a new instance with every parcelled field copied, while select keeps its default
     * false in the copy.
     */
    fun copy(): FileModel {
        return FileModel().apply {
            this.size = this@FileModel.size
            this.type = this@FileModel.type
            this.status = this@FileModel.status
            this.fileId = this@FileModel.fileId
            this.fileName = this@FileModel.fileName
            this.updateTime = this@FileModel.updateTime
            this.coverFileId = this@FileModel.coverFileId
            this.filePath = this@FileModel.filePath
            this.coverPath = this@FileModel.coverPath
            this.id = this@FileModel.id
            this.wordToImageId = this@FileModel.wordToImageId
        }
    }

    companion object CREATOR : Parcelable.Creator<FileModel> {
        override fun createFromParcel(parcel: Parcel): FileModel {
            return FileModel(parcel)
        }

        override fun newArray(size: Int): Array<FileModel?> {
            return arrayOfNulls(size)
        }
    }
}
