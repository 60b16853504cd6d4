/*
 * Pairs the inherited errcode and msg with a required login payload; the generated equals compares
 * only data.
 */
package com.fensania.bianjie.pojo

data class LoginPojo(
    var data: LoginPojoData
) : BasePojo() {


    override fun toString(): String {
        return "LoginPojo(errcode='$errcode', msg='$msg', data=$data)"
    }

}
