/*
 * Base holding errcode and msg, both starting as empty strings rather than null.
 */
package com.fensania.bianjie.pojo

open class BasePojo {
    var errcode: String = ""
    var msg: String = ""
}
