/*
 * Models a recommended article list response: an optional data wrapper holds an optional list of
 * article entries, each with URLs, cover, pub_time, viewed_times and shared_times as strings.
 * Callers must null-check both data and article_list before iterating.
 */
package com.fensania.bianjie.pojo

import java.util.ArrayList

open class RecommentArtcleListPojo : BasePojo() {
    var data: RecommentArtcleListData? = null

    override fun toString(): String {
        return "RecommentArtcleListPojo(data=$data)"
    }

    class RecommentArtcleListData {
        /**
         * A null list is distinct from an empty one, and toString then prints article_list=null.
         */
        var article_list: ArrayList<RecommentArtcleListItem>? = null

        override fun toString(): String {
            return "RecommentArtcleListData(article_list=$article_list)"
        }
    }

    /**
     * toString reads all nine lateinit fields, so any unassigned field makes it throw
     * UninitializedPropertyAccessException.
     */
    class RecommentArtcleListItem {
        lateinit var copy_edit_url: String
        lateinit var copy_url: String
        lateinit var cover: String
        lateinit var id: String
        lateinit var pub_time: String
        lateinit var shared_times: String
        lateinit var title: String
        lateinit var view_url: String
        lateinit var viewed_times: String

        override fun toString(): String {
            return "RecommentArtcleListItem(id='$id', title='$title', copy_edit_url='$copy_edit_url', view_url='$view_url', copy_url='$copy_url', cover='$cover', pub_time='$pub_time', viewed_times='$viewed_times', shared_times='$shared_times')"
        }
    }
}
