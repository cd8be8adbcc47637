/*
 * Value-compared data class for one record, holding its images both as an ImageVo list and as a
 * string.
 */
package com.rendarix.mone.entity

/**
 * Only pdfTime and wordTime are var, so only those two can change after construction.
 */
data class Object(
    val appid: String,
    val cloudFileId: Int,
    val createTime: String,
    val fileId: String,
    val id: Long,
    val imageVoList: List<ImageVo>,
    val images: String,
    val imagesSign: Any,
    val imgCount: Int,
    val pdfFileUrl: Any,
    var pdfTime: String,
    val status: Int,
    val taskId: String,
    val updateTime: String,
    val userId: Int,
    val wordFileUrl: Any,
    var wordTime: String
)
