/*
 * A Realm model for a user record keyed by unionid, with user_id, errcode, msg and a nested data
 * object.
 */
package com.fensania.bianjie.pojo

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class UserInfoPojo : RealmObject() {
    /**
     * Realm enforces that no two stored rows share the same unionid.
     */
    @PrimaryKey
    var unionid: String = ""

    var user_id: String = ""

    var errcode: String = ""

    var msg: String = ""

    var data: UserInfoDataPojo? = null

    override fun toString(): String {
        return "UserInfoPojo(unionid='$unionid', user_id='$user_id', errcode='$errcode', msg='$msg', data=$data)"
    }

}
