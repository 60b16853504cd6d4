/*
 * Nests one order record under data.order_info, both nullable, next to the inherited errcode and
 * msg.
 */
package com.fensania.bianjie.pojo

open class LevelOrderDetailPojo : BasePojo() {
    override fun toString(): String {
        return "LevelOrderDetailPojo(data=$data)"
    }

    var data: LevelOrderDetailData? = null

    class LevelOrderDetailData {
        override fun toString(): String {
            return "LevelOrderDetailData(order_info=$order_info)"
        }

        var order_info: LevelOrderDetailDataInfo? = null
    }

    class LevelOrderDetailDataInfo {
        override fun toString(): String {
            return "LevelOrderDetailDataInfo(create_time='$create_time', imgs=$imgs, label='$label', order_sn='$order_sn', origin_needpay='$origin_needpay', pay_status='$pay_status', total_needpay='$total_needpay')"
        }

        /**
         * Unlike the lateinit items in the other classes, these strings default to empty, so
         * reading or printing an unset field never throws; only imgs stays nullable.
         */
        var create_time: String = "";
        var imgs: ArrayList<String>? = null;
        var label: String = ""
        var order_sn: String = "";
        /**
         * The amounts are plain strings, so any arithmetic on them needs parsing first.
         */
        var origin_needpay: String = ""
        var pay_status: String = ""
        var total_needpay: String = ""
    }
}
