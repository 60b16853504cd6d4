/*
 * Models the relations list response as nested nullable classes. The top object holds data, data
 * holds users_list, and each list item may carry a member_type with label and years. Every field
 * defaults to null, so a missing key leaves null rather than failing, and readers must null-check
 * at each level.
 */
package com.fensania.bianjie.pojo

import java.util.ArrayList

/**
 * 介绍：我的-关系列表接口返回的实体类
 */
open class UserConnectionsListPojo : BasePojo() {

    var data: UserConnectionsListData? = null

    class UserConnectionsListData {

        /**
         * A null list here is distinct from an empty list.
         */
        var users_list: ArrayList<UserConnectionsListItem>? = null

        override fun toString(): String {
            return "UserConnectionsListData(users_list=$users_list)"
        }
    }

    class UserConnectionsListItem {

        var id: String? = null

        var create_at: String? = null

        var head_img: String? = null

        var member_type: UserConnectionsListItemMember? = null

        var phone: String? = null

        var user_name: String? = null

        var weixin: String? = null

        override fun toString(): String {
            // member_type prints through its own toString, and unset fields print as null.
            return "UserConnectionsListItem(create_at=$create_at, head_img=$head_img, id=$id, member_type=$member_type, phone=$phone, user_name=$user_name, weixin=$weixin)"
        }
    }

    class UserConnectionsListItemMember {

        var label: String? = null

        var years: String? = null

        override fun toString(): String {
            return "UserConnectionsListItemMember(label=$label, years=$years)"
        }
    }

    override fun toString(): String {
        return "UserConnectionsListPojo(data=$data)"
    }


}
