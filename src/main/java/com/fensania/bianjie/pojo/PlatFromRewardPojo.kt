/*
 * Models a platform reward response whose data is an optional list of records with id, log, reward
 * and reward_time strings.
 */
package com.fensania.bianjie.pojo

import java.util.ArrayList

open class PlatFromRewardPojo : BasePojo() {
    var data: ArrayList<PlatFromRewardItem>? = null

    override fun toString(): String {
        return "PlatFromRewardPojo(data=$data)"
    }

    /**
     * toString reads all four lateinit fields, so printing an item that is only partly filled
     * throws.
     */
    class PlatFromRewardItem {
        lateinit var id: String
        lateinit var log: String
        lateinit var reward: String
        lateinit var reward_time: String

        override fun toString(): String {
            return "PlatFromRewardItem(id='$id', log='$log', reward='$reward', reward_time='$reward_time')"
        }
    }
}
