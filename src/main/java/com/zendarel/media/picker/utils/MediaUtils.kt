package com.zendarel.media.picker.utils

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.MediaStore
import com.zendarel.media.picker.model.MediaModel
import java.io.File
import kotlin.concurrent.thread

/**
 * The device's media through the MediaStore.
 */
@Suppress("DEPRECATION") // MediaColumns.DATA: the file path is what callers work with
object MediaUtils {

    private const val PAGE_SIZE = 60

    /**
     * Reads page pageIndex (PAGE_SIZE pictures, newest first) of the pictures under the folder
     * path, or of all pictures when path is empty, off the UI thread; cb gets them on the UI thread.
     */
    @JvmStatic
    fun loadImage(activity: Activity, path: String, pageIndex: Int, cb: (List<MediaModel>) -> Unit) {
        thread {
            val list = ArrayList<MediaModel>()
            try {
                val projection = arrayOf(
                    MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED
                )
                val selection = if (path.isEmpty()) null else "${MediaStore.Images.Media.DATA} LIKE ?"
                val args = if (path.isEmpty()) null else arrayOf(path.trimEnd('/') + "/%")
                activity.contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, args,
                    "${MediaStore.Images.Media.DATE_MODIFIED} DESC"
                )?.use { cursor ->
                    if (cursor.moveToPosition(pageIndex * PAGE_SIZE)) {
                        do {
                            val filePath = cursor.getString(1) ?: continue
                            // Entries whose file is gone are left out.
                            if (!File(filePath).exists()) continue
                            list.add(MediaModel(cursor.getString(0) ?: File(filePath).name, filePath, cursor.getLong(2), cursor.getLong(3) * 1000))
                        } while (list.size < PAGE_SIZE && cursor.moveToNext())
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            activity.runOnUiThread {
                if (!activity.isFinishing) cb(list)
            }
        }
    }

    /** Removes the picture's MediaStore entry (the file itself is the caller's). */
    @JvmStatic
    fun deleteImage(context: Context, path: String) {
        try {
            context.contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "${MediaStore.Images.Media.DATA}=?", arrayOf(path))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Has the media scanner (re)read the file, so galleries show it. */
    @JvmStatic
    fun refreshSystemMedia(context: Context, path: String) {
        MediaScannerConnection.scanFile(context.applicationContext, arrayOf(path), null, null)
    }

    @JvmStatic
    fun findImageUriByPath(context: Context, path: String): Uri? = findUriByPath(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path)

    @JvmStatic
    fun findVideoUriByPath(context: Context, path: String): Uri? = findUriByPath(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path)

    @JvmStatic
    fun findAudioUriByPath(context: Context, path: String): Uri? = findUriByPath(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, path)

    /** The content uri of the file at path in the table at uri, or null when it is not there. */
    private fun findUriByPath(context: Context, uri: Uri, path: String): Uri? {
        return try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns._ID), "${MediaStore.MediaColumns.DATA}=?", arrayOf(path), null)?.use {
                if (it.moveToFirst()) ContentUris.withAppendedId(uri, it.getLong(0)) else null
            }
        } catch (e: Exception) {
            null
        }
    }
}
