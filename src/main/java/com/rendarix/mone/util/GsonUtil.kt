package com.rendarix.mone.util

import com.google.gson.Gson

object GsonUtil {

    private val gson = Gson()

    /** The object as JSON text. */
    fun gsonString(any: Any?): String = gson.toJson(any)
}
