/*
 * Nests a list of profit records under data.profit_list, both nullable, alongside the inherited
 * errcode and msg.
 */
package com.fensania.bianjie.pojo

open class HarvestListPojo : BasePojo() {
    override fun toString(): String {
        return "HarvestListPojo(data=$data)"
    }

    var data: HarvestListData? = null

    class HarvestListData {
        override fun toString(): String {
            return "HarvestListData(profit_list=$profit_list)"
        }

        var profit_list: ArrayList<HarvestListItem>? = null
    }

    class HarvestListItem {
        override fun toString(): String {
            return "HarvestListItem(create_time='$create_time', msg='$msg', profit_level='$profit_level', trans_id='$trans_id')"
        }

        /**
         * Lateinit fields throw when read before assignment, so toString fails on a partly filled
         * item.
         */
        lateinit var create_time: String;
        /**
         * This msg belongs to each item and is separate from BasePojo's msg on the outer object.
         */
        lateinit var msg: String;
        lateinit var profit_level: String;
        lateinit var trans_id: String;
    }
}
