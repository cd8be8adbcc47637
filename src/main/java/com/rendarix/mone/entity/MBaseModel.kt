package com.rendarix.mone.entity

/**
 * Reply shape {code, msg, data}; data may be missing.
 */
class MBaseModel<T> {
    var code = 0
    var msg = ""
    var data: T? = null
}
