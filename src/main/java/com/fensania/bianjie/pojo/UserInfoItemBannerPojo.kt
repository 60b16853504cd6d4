package com.fensania.bianjie.pojo

import io.realm.RealmObject

open class UserInfoItemBannerPojo : RealmObject() {

    /**
     * Defaults to an empty string so a stored banner never holds null here.
     */
    private var img_src: String = ""

    private var url: String = ""

    fun getImg_src(): String {
        return img_src
    }

    fun setImg_src(img_src: String) {
        this.img_src = img_src
    }

    fun getUrl(): String {
        return url
    }

    fun setUrl(url: String) {
        this.url = url
    }

    /**
     * Empty values print as two quotes, which tells them apart from absent ones.
     */
    override fun toString(): String {
        return "UserInfoItemBannerPojo(img_src='$img_src', url='$url')"
    }


}
