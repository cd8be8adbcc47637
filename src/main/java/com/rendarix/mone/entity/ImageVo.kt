/*
 * Describes one image page by index, size, slide id and URL, plus a local path, file id and
 * decoded bitmap.
 */
package com.rendarix.mone.entity

import android.graphics.Bitmap

class ImageVo(pageIdx: String, size: Int, slideId: String, url: String) {
    var pageIdx = ""
    var size = 0
    var slideId = ""
    var url = ""
    var path = ""
    var fileId = ""
    /**
     * Transient keeps the bitmap out of Java serialization.
     */
    @Transient
    var bitmap: Bitmap? = null

    init {
        this.pageIdx = pageIdx
        this.size = size
        this.slideId = slideId
        this.url = url
    }
}
