package com.rendarix.mone.entity

/**
 * 用户云端和结余
 */
data class CloudModel(
    val freeCount: Int,
    val haveNumber: Int,
    val remainCount: Int,
    val useNumber: Int
)
