/*
 * Realm-persisted banner image and link, both defaulting to empty strings rather than null.
 */
package com.fensania.bianjie.pojo

import io.realm.RealmObject

open class UserInfoItemBannerPojo : RealmObject() {

    var img_src: String = ""

    var url: String = ""

    override fun toString(): String {
        return "UserInfoItemBannerPojo(img_src='$img_src', url='$url')"
    }


}
