/*
 * Wraps a single user_id, which toString shows in quotes.
 */
package com.fensania.bianjie.pojo

data class WxBindPojoData(var user_id: String) {
    override fun toString(): String {
        return "WxBindPojoData(user_id='$user_id')"
    }
}
