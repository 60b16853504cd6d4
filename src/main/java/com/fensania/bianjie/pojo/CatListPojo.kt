/*
 * Wraps a category list two levels down, data then list_info, and both are nullable, so readers
 * must check each level before iterating.
 */
package com.fensania.bianjie.pojo

open class CatListPojo : BasePojo() {

    override fun toString(): String {
        return "CatListPojo(data=$data)"
    }

    var data: CatListData? = null

    class CatListData {
        override fun toString(): String {
            return "CatListData(list_info=$list_info)"
        }

        var list_info: ArrayList<CatListItem>? = null
    }

    class CatListItem {
        override fun toString(): String {
            return "CatListItem(cat_id='$cat_id', category_name='$category_name', user_id='$user_id')"
        }

        /**
         * These lateinit fields throw on read, toString included, until assigned.
         */
        lateinit var cat_id: String;
        lateinit var category_name: String;
        lateinit var user_id: String;
    }
}
