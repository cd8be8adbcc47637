package com.rendarix.mone.entity

/**
 * A word download order: the service's prices (data) and the document's page count (imageSize),
 * which WordDownNoticeView multiplies by the member or normal price.
 */
data class WordDownOrderModel(
    val data: Data,
    val imageSize: Int
)
