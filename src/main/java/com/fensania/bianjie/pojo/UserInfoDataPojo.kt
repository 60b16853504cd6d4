package com.fensania.bianjie.pojo

import io.realm.RealmObject

open class UserInfoDataPojo : RealmObject() {

    /**
     * Kept private with explicit accessors so Realm reads and writes it through these methods.
     */
    private var user_info: UserInfoItemPojo? = null

    fun getUser_info(): UserInfoItemPojo? {
        return user_info
    }

    fun setUser_info(user_info: UserInfoItemPojo?) {
        this.user_info = user_info
    }

    override fun toString(): String {
        return "UserInfoDataPojo(user_info=$user_info)"
    }


}
