package com.zendarel.media.picker.model

/**
 * What the picker screen allows: at most maxCount pictures (1 unless max is called).
 */
class MediaPickerParameter {

    var maxCount = 1
        private set

    fun max(max: Int): MediaPickerParameter {
        maxCount = max
        return this
    }
}
