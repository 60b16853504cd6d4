/*
 * Holds the login payload; as a data class, its generated equals and copy cover all three
 * constructor properties.
 */
package com.fensania.bianjie.pojo

data class LoginPojoData(
    var is_binded: Int,// ---0：是未绑定用户    ---1：是已经绑定用户
    var user_id: String,
    var unionid: String
) {

    override fun toString(): String {
        return "LoginPojoData(is_binded=$is_binded, user_id='$user_id', unionid='$unionid')"
    }
}
