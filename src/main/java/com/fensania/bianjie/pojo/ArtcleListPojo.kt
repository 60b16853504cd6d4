/*
 * Holds a list of article entries under a nullable data field, with errcode and msg inherited from
 * BasePojo; each entry stores every value as a String, counts and times included.
 */
package com.fensania.bianjie.pojo

open class ArtcleListPojo : BasePojo() {

    override fun toString(): String {
        return "ArtcleListPojo(data=$data)"
    }

    var data: ArrayList<ArtcleListItem>? = null

    class ArtcleListItem {
        /**
         * Every field below is lateinit, so this toString throws until all nine have been
         * assigned.
         */
        override fun toString(): String {
            return "ArtcleListItem(id='$id', title='$title', copy_edit_url='$copy_edit_url', view_url='$view_url', copy_url='$copy_url', cover='$cover', pub_time='$pub_time', viewed_times='$viewed_times', shared_times='$shared_times')"
        }

        lateinit var id: String
        lateinit var title: String
        lateinit var copy_edit_url: String
        lateinit var view_url: String
        lateinit var copy_url: String
        lateinit var cover: String
        lateinit var pub_time: String
        lateinit var viewed_times: String
        lateinit var shared_times: String
    }

}
