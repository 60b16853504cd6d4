/*
 * Holds the member-ads response as one nullable data block whose ten fields are all lateinit
 * strings. Reading any field that the parser never set throws UninitializedPropertyAccessException
 * rather than returning null.
 */
package com.fensania.bianjie.pojo

/**
 * 介绍：会员广告的响应数据
 */
open class SvipAdsPojo : BasePojo() {

    /**
     * Stays null until filled, so callers must null-check it before reading the nested fields.
     */
    var data: SvipAdsData? = null

    class SvipAdsData {

        // 添加日期
        lateinit var add_date: String

        // 底部广告图片地址
        lateinit var bottom_ads_src: String

        // 底部广告跳转地址
        lateinit var bottom_ads_url: String

        // 广告id
        lateinit var id: String

        // 是否显示底部广告
        lateinit var is_show_bottom: String

        // 是否显示顶部广告
        lateinit var is_show_top: String

        // 是否认证
        lateinit var is_verify: String

        // 顶部广告图片地址
        lateinit var top_ads_src: String

        // 顶部广告跳转地址
        lateinit var top_ads_url: String

        // 用户的id
        lateinit var user_id: String

        /**
         * Reads every lateinit field, so calling it on a partly filled instance throws instead of
         * printing.
         */
        override fun toString(): String {
            return "SvipAdsData(add_date='$add_date', bottom_ads_src='$bottom_ads_src', bottom_ads_url='$bottom_ads_url', id='$id', is_show_bottom='$is_show_bottom', is_show_top='$is_show_top', is_verify='$is_verify', top_ads_src='$top_ads_src', top_ads_url='$top_ads_url', user_id='$user_id')"
        }


    }

    override fun toString(): String {
        return "SvipAdsPojo(data=$data)"
    }


}
