/*
 * Models a payload whose data holds under_fetch_bao and bao as numbers, while coins and vips are
 * kept as strings.
 */
package com.fensania.bianjie.pojo

open class GetZzbaoPojo : BasePojo() {
    var data: GetZzbaoData? = null

    class GetZzbaoData {
        var under_fetch_bao: Double? = null
        var bao: Double? = null
        /**
         * These are strings, not numbers, so callers must parse them before any arithmetic.
         */
        var coins: String? = null
        var vips: String? = null
        override fun toString(): String {
            return "GetZzbaoData(under_fetch_bao=$under_fetch_bao, bao=$bao, coins=$coins, vips=$vips)"
        }
    }

    override fun toString(): String {
        return "GetZzbaoPojo(data=$data)"
    }
}
