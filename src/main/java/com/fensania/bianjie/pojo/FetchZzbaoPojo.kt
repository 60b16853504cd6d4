/*
 * Models a payload whose data holds remain and bao amounts; both are nullable, so missing values
 * stay null and print as null.
 */
package com.fensania.bianjie.pojo

open class FetchZzbaoPojo : BasePojo() {

    var data : FetchZzbaoData? = null

    class FetchZzbaoData {
        var remain : Double? = null
        var bao : Double? = null

        override fun toString(): String {
            return "FetchZzbaoData(remain=$remain, bao=$bao)"
        }

    }

    override fun toString(): String {
        return "FetchZzbaoPojo(data=$data)"
    }

}
