/*
 * Gathers shared intent and bundle keys, file type and status codes, a short delay, and a palette
 * of sign colors used across the app.
 */
package com.rendarix.mone.entity

import android.graphics.Color

object Params {

    const val model = "model"

    const val update = "update"

    const val data = "data"

    const val type = "type"

    const val size = "size"

    const val delayMillis1s = 950L

    const val fileTypeImage = "image"

    const val fileTypeWord = "word"

    const val fileTypeScan = "scan"

    const val fileTypePdf = "pdf"

    const val fileTypeSign = "sign"

    /**
     * Comma-joined list of the four document types, giving image,word,scan,pdf, with sign and
     * stamp left out.
     */
    const val fileTypeAll = "$fileTypeImage,$fileTypeWord,$fileTypeScan,$fileTypePdf"

    const val fileStatusUnsign = "1"

    const val fileStatusSign = "2"

    const val url = "url"

    const val photoList = "photoList"

    const val flag = "flag"

    const val path = "path"

    const val payType = "PayType"

    const val orderUrl = "OrderUrl"

    const val fileTypeStamp = "stamp"

    const val pickerImage = "image"

    const val pickerWord = "word"

    const val pickerPdf = "pdf"

    /**
     * Eight colors with red first and black last, parsed once when Params is first used.
     */
    val signColor = arrayListOf(
        Color.RED, Color.parseColor("#2F6FF6"), Color.parseColor("#75FBFD"),
        Color.parseColor("#75FB4D"), Color.parseColor("#FDF651"), Color.parseColor("#F2A73B"),
        Color.parseColor("#1B2538"), Color.BLACK
    )

}
