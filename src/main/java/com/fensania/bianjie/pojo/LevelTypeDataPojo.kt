/*
 * Models a response listing level packages: an optional data wrapper holds an optional list of
 * items, each with a label, prices and a pay id as strings.
 */
package com.fensania.bianjie.pojo

import java.util.ArrayList

open class LevelTypeDataPojo : BasePojo() {
    var data: LevelTypeData? = null

    override fun toString(): String {
        return "LevelTypeDataPojo(data=$data)"
    }

    class LevelTypeData {
        var package_info: ArrayList<LevelTypeItemPojo>? = null

        override fun toString(): String {
            return "LevelTypeData(package_info=$package_info)"
        }
    }

    class LevelTypeItemPojo {
        /**
         * Each field defaults to an empty string, so an item missing a field still prints without
         * throwing.
         */
        var label: String = ""
        var origin_price: String = ""
        var pay_id: String = ""
        var price: String = ""

        override fun toString(): String {
            return "LevelTypeLIstPojo(label='$label', origin_price='$origin_price', pay_id='$pay_id', price='$price')"
        }
    }
}
