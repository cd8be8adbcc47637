/*
 * Holds a code, a message and an Int; object is backticked because it is a Kotlin keyword.
 */
package com.rendarix.mone.entity

data class WordFileCountModel(
    val code: Int,
    val msg: String,
    val `object`: Int
)
