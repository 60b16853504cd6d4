/*
 * A Realm model holding a label string and a years string, linked from
 * UserInfoItemPojo.member_type_years.
 */
package com.fensania.bianjie.pojo

import io.realm.RealmObject

open class UserInfoMenberType : RealmObject() {
    var label: String? = null

    var years: String? = null

    override fun toString(): String {
        return "UserInfoMenberType(label=$label, years=$years)"
    }
}
