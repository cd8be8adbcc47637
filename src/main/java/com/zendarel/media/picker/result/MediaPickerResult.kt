package com.zendarel.media.picker.result

import com.zendarel.media.picker.model.MediaModel

/**
 * The pictures picked, in the order they were chosen; empty when the user went back.
 */
class MediaPickerResult(val data: ArrayList<MediaModel>) {

    val isPicker: Boolean
        get() = data.isNotEmpty()

    val first: MediaModel
        get() = data[0]

    val firstPath: String
        get() = first.path
}
