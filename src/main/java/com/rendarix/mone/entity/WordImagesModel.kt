/*
 * Same code and message shape as WordFileCountModel, but object carries one full Object record.
 */
package com.rendarix.mone.entity

data class WordImagesModel(
    val code: Int,
    val msg: String,
    val `object`: Object
)
