/*
 * Holds a bind reply's data and unionid; toString prints errcode, msg and data only.
 */
package com.fensania.bianjie.pojo

data class WxBindPojo(var data: WxBindPojoData
        , var unionid: String) : BasePojo() {
    override fun toString(): String {
        return "WxBindPojo(errcode='$errcode', msg='$msg', data=$data)"
    }
}
