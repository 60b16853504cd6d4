/*
 * Holds two nullable string lists, save and succ, under a nullable data field, with errcode and
 * msg inherited from BasePojo.
 */
package com.fensania.bianjie.pojo

open class ImageUploadPojo : BasePojo() {
    var data: ImageUploadData? = null

    override fun toString(): String {
        return "ImageUploadPojo(data=$data)"
    }

    class ImageUploadData {
        override fun toString(): String {
            return "ImageUploadData(save=$save, succ=$succ)"
        }

        var save: List<String>? = null
        var succ: List<String>? = null
    }
}
