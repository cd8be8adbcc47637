package com.rendarix.mone.entity

/**
 * Reply shape {code, msg} of calls that return no data.
 */
class BaseModel {
    var code = 0
    var msg = ""
}
