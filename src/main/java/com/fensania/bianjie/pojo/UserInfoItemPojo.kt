/*
 * Holds one user's profile record as a Realm-persisted object. The init block sets every String
 * field to an empty string, while status defaults to 0 and member_type_years stays null until
 * assigned. The two banner lists are marked @Ignore, so Realm stores only the flat banners and
 * vipbanners strings, and the lists live in memory only. toString prints every field, including
 * the ignored lists.
 */
package com.fensania.bianjie.pojo

import io.realm.RealmObject
import io.realm.annotations.Ignore

import java.util.ArrayList

/**
 * The class is open because Realm generates a proxy subclass for each RealmObject model, and the
 * fields are plain var properties so that proxy can intercept their reads and writes.
 */
open class UserInfoItemPojo : RealmObject() {
    var user_name: String? = null

    var unionid: String? = null

    var user_id: String? = null

    var head_img: String? = null

    var sex: String? = null

    var status: Int = 0

    var remarks: String? = null

    var phone: String? = null

    var weixin: String? = null

    var school: String? = null

    var company: String? = null

    var profile: String? = null

    var resoure_advantage: String? = null

    var needs_information: String? = null

    var is_vip: String? = null

    var is_saleman: String? = null

    var invited_code: String? = null

    var qrcode_src: String? = null

    var promotionpic_with_qrcode: String? = null

    var upload_ads_img: String? = null

    var is_beggar_vip: String? = null

    /**
     * Realm stores this as a link to a UserInfoMenberType row rather than copying its values
     * inline; init leaves it null.
     */
    var member_type_years: UserInfoMenberType? = null

    var viewed_times: String? = null

    //分享次数
    var shared_times: String? = null

    var articles: String? = null

    var invited_vips: String? = null

    var invited_orders: String? = null

    var reward_count: String? = null

    var qq: String? = null

    var email: String? = null

    var banners: String? = null

    var vipbanners: String? = null

    @Ignore
    var scroll_banners: ArrayList<UserInfoItemBannerPojo>? = null

    @Ignore
    var vip_banners: ArrayList<UserInfoItemBannerPojo>? = null

    var full_user_id: String? = null

    /**
     * Runs after the property initializers and replaces their null defaults with empty strings, so
     * these fields can be read without null checks until real values are assigned.
     */
    init {
        user_name = ""
        unionid = ""
        user_id = ""
        head_img = ""
        sex = ""
        remarks = ""
        phone = ""
        weixin = ""
        school = ""
        company = ""
        profile = ""
        resoure_advantage = ""
        needs_information = ""
        is_vip = ""
        is_saleman = ""
        invited_code = ""
        qrcode_src = ""
        promotionpic_with_qrcode = ""
        upload_ads_img = ""
        is_beggar_vip = ""
        viewed_times = ""
        shared_times = ""
        articles = ""
        invited_vips = ""
        invited_orders = ""
        reward_count = ""
        qq = ""
        email = ""
        banners = ""
        vipbanners = ""
        full_user_id = ""
    }

    override fun toString(): String {
        return "UserInfoItemPojo(user_name=$user_name, unionid=$unionid, user_id=$user_id, head_img=$head_img, sex=$sex, status=$status, remarks=$remarks, phone=$phone, weixin=$weixin, school=$school, company=$company, profile=$profile, resoure_advantage=$resoure_advantage, needs_information=$needs_information, is_vip=$is_vip, is_saleman=$is_saleman, invited_code=$invited_code, qrcode_src=$qrcode_src, promotionpic_with_qrcode=$promotionpic_with_qrcode, upload_ads_img=$upload_ads_img, is_beggar_vip=$is_beggar_vip, member_type_years=$member_type_years, viewed_times=$viewed_times, shared_times=$shared_times, articles=$articles, invited_vips=$invited_vips, invited_orders=$invited_orders, reward_count=$reward_count, qq=$qq, email=$email, banners=$banners, vipbanners=$vipbanners, full_user_id=$full_user_id, scroll_banners=$scroll_banners, vip_banners=$vip_banners)"
    }


}
