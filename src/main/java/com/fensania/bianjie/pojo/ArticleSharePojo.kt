/*
 * Carries one nullable share record under data, next to the inherited errcode and msg; every
 * record field is a nullable String defaulting to null, so toString prints null for unset values.
 */
package com.fensania.bianjie.pojo

open class ArticleSharePojo : BasePojo() {

    override fun toString(): String {
        return "ArticleSharePojo(data=$data)"
    }

    var data: ArticleShareData? = null

    class ArticleShareData {
        override fun toString(): String {
            return "ArticleShareData(content=$content, cover=$cover, id=$id, title=$title, url=$url)"
        }

        var content: String? = null
        var cover: String? = null
        var id: String? = null
        var title: String? = null
        var url: String? = null
    }
}
