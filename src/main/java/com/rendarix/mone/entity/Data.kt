/*
 * Holds one service's record: key, prices, contact phone, name and type, with several fields left
 * as Any.
 */
package com.rendarix.mone.entity

data class Data(
    val appKey: String,
    val createTime: Any,
    val customServerPhone: String,
    val id: Any,
    val lastUpdateTime: Any,
    val memberPrice: String,
    val normalPrice: String,
    val serverName: String,
    val serverType: Int,
    val serverTypeName: Any,
    val status: Any
)
