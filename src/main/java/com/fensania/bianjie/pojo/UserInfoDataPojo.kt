/*
 * Realm-persisted wrapper holding a single nullable user_info record.
 */
package com.fensania.bianjie.pojo

import io.realm.RealmObject

open class UserInfoDataPojo : RealmObject() {

    var user_info: UserInfoItemPojo? = null

    override fun toString(): String {
        return "UserInfoDataPojo(user_info=$user_info)"
    }


}
