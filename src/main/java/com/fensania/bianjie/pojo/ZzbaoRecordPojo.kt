/*
 * Models a payload whose data is a list of records, each with a bao amount and an add_time kept as
 * text.
 */
package com.fensania.bianjie.pojo

import java.util.ArrayList

open class ZzbaoRecordPojo : BasePojo() {

    var data: ArrayList<ZzbaoRecordData>? = null

    class ZzbaoRecordData {
        var bao: Double? = null
        var add_time: String? = null

        override fun toString(): String {
            return "ZzbaoRecordData(bao=$bao, add_time=$add_time)"
        }
    }

    override fun toString(): String {
        // The list prints each record through ZzbaoRecordData's own toString.
        return "ZzbaoRecordPojo(data=$data)"
    }
}
