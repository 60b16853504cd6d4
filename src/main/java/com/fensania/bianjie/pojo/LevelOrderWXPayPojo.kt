/*
 * Models a level-order payment response, which holds the inherited base fields and an optional
 * nested request with the payment parameters as strings.
 */
package com.fensania.bianjie.pojo

open class LevelOrderWXPayPojo : BasePojo() {
    var data: LevelOrderWxPayReq? = null

    override fun toString(): String {
        return "LevelOrderWXPayPojo(data=$data)"
    }

    /**
     * All six fields are lateinit, so toString throws UninitializedPropertyAccessException until
     * every field is assigned.
     */
    class LevelOrderWxPayReq {
        lateinit var appid: String
        lateinit var noncestr: String
        lateinit var partnerid: String
        lateinit var prepayid: String
        lateinit var sign: String
        lateinit var timestamp: String

        override fun toString(): String {
            return "LevelOrderWxPayReq(appid='$appid', noncestr='$noncestr', partnerid='$partnerid', prepayid='$prepayid', sign='$sign', timestamp='$timestamp')"
        }
    }
}
